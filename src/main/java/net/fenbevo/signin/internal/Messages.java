/*
 * Loads the plug-in's translatable UI strings through Eclipse NLS. The static initializer fills
 * each public static String field from the bundle entry whose key is exactly the field's name, and
 * dialogs, handlers and tests read these fields directly.
 */
package net.fenbevo.signin.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * NLS resolves this to a messages properties file in the same package.
     */
    private static final String BUNDLE_NAME = "net.fenbevo.signin.internal.messages"; //$NON-NLS-1$

    public static String AccountInfoDialog_title;
    public static String AccountInfoDialog_message;
    public static String AuthenticationDialog_message;
    public static String AuthenticationDialog_shell_title;
    public static String AuthenticationDialog_signUp_link;
    public static String AuthenticationDialog_title;
    public static String SignInDialog_ApplicationError_message;
    public static String SignInDialog_ForgotPassword_text;
    public static String SignInDialog_NameField_text;
    public static String SignInDialog_NetworkError_message;
    public static String SignInDialog_PasswordField_text;
    public static String SignInDialog_RequestError_message;
    public static String SignInDialog_ServerError_message;
    public static String SignInDialog_SignIn_text;
    public static String SignOutHandler_signOut_jobName;
    public static String UnauthenticationDialog_description;
    public static String UnauthenticationDialog_signOut_button;
    public static String UnauthenticationDialog_signOut_jobName;
    public static String UnauthenticationDialog_title;

    static {
        // Runs once, when the class is first used; a renamed field no longer matches its key.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, as the class only holds static fields.
     */
    private Messages() {
    }

}
