/*
 * Builds an information dialog with a single OK button, binding the account's user property to {0}
 * and its primary_email to {1} of the message pattern. Both values are read once, when the dialog
 * is constructed.
 */
package net.fenbevo.ui.internal.auth;

import net.fenbevo.core.IAccount;
import net.fenbevo.signin.internal.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows who is signed in: the user name and the primary email.
 */
public class AccountInfoDialog extends MessageDialog {

    public AccountInfoDialog(Shell parentShell, IAccount account) {
        super(parentShell, Messages.AccountInfoDialog_title, null, NLS.bind(
                Messages.AccountInfoDialog_message,
                account.getProperty("user"), //$NON-NLS-1$
                account.getProperty("primary_email")), //$NON-NLS-1$
                INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0);
    }

}
