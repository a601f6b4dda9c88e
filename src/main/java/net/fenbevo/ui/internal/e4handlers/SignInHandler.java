/*
 * Runs sign-in outside the workbench command layer. execute shows account info at once for an
 * authenticated account; otherwise it opens the authentication dialog and shows account info only
 * after that succeeds.
 */
package net.fenbevo.ui.internal.e4handlers;

import net.fenbevo.core.IAccount;
import net.fenbevo.ui.internal.auth.AccountInfoDialog;
import net.fenbevo.ui.internal.auth.AuthenticationDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SignInHandler {

    /**
     * Returns true only when account info ends up shown, and false for a null account or a failed
     * sign-in.
     */
    public boolean execute(Shell parentShell, IAccount account) {
        if (account == null)
            return false;
        if (account.isAuthenticated()) {
            showAccountInfo(parentShell, account);
            return true;
        } else {
            boolean authenticated = signIn(parentShell, account);
            if (authenticated) { // Show account info if successful
                showAccountInfo(parentShell, account);
                return true;
            } else {
                return false;
            }
        }
    }

    private void showAccountInfo(Shell parentShell, IAccount account) {
        new AccountInfoDialog(parentShell, account).open();
    }

    /**
     * Needs both OK from the dialog and an authenticated account afterwards, so a cancel, or OK
     * without authentication, returns false.
     */
    public boolean signIn(Shell parentShell, IAccount account) {
        AuthenticationDialog dialog = new AuthenticationDialog(parentShell,
                account, null);
        int retCode = dialog.open();
        if (retCode == Window.OK && account.isAuthenticated())
            return true;
        else
            return false;
    }

}
