/*
 * Static helpers: one hands a URL to SWT's Program.launch, the other wraps the classpath resource
 * /icons/banner_logo.png as an ImageDescriptor.
 */
package net.fenbevo.signin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.program.Program;

public class FenbeVoNet {

    // Opens the page in the system's browser.
    public static void gotoURL(String url) {
        Program.launch(url);
    }

    public static ImageDescriptor getBannerLogoImage() {
        return ImageDescriptor.createFromURL(FenbeVoNet.class
                .getResource("/icons/banner_logo.png")); //$NON-NLS-1$
    }

}
