/*
 * Converts a hex color string to a JFace ColorDescriptor.
 */
package org.fenbevo.ui.resources;

import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.swt.graphics.RGB;

public class ColorUtils {

    // Takes a color written as #RRGGBB.
    public static ColorDescriptor toDescriptor(String color) {
        int rgb = Integer.parseInt(color.substring(1), 16);
        // "#1E90FF" parses to 0x1E90FF, giving red 30, green 144, blue 255.
        return ColorDescriptor.createFrom(new RGB((rgb >> 16) & 0xFF,
                (rgb >> 8) & 0xFF, rgb & 0xFF));
    }

}
