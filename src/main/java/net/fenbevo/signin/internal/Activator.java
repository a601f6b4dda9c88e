/*
 * Bundle activator that adds nothing to AbstractUIPlugin but two public web addresses, for sign-up
 * and password recovery.
 */
package net.fenbevo.signin.internal;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in's bundle activator.
 */
public class Activator extends AbstractUIPlugin {

    public static final String URL_SIGN_UP = "https://fenbevo.net/signup"; //$NON-NLS-1$

    public static final String URL_FORGOT_PASSWORD = "https://fenbevo.net/forgot-password"; //$NON-NLS-1$

}
