/*
 * A deprecated JFace warning dialog for signing an account out. Its open override never shows the
 * dialog: it calls SignOutHandler.signOut directly and reports the first button as chosen.
 * startJob wraps account.unauthenticate in a background job that turns cancellation into a cancel
 * status and other failures into a warning.
 */
package net.fenbevo.ui.internal.auth;

import net.fenbevo.core.IAccount;
import net.fenbevo.signin.internal.Messages;
import net.fenbevo.ui.internal.e4handlers.SignOutHandler;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

@Deprecated
public class UnauthenticationDialog extends MessageDialog {

    private IAccount account;

    public UnauthenticationDialog(Shell parentShell, IAccount account) {
        // Button index 0 is sign-out and index 1 is Cancel; the final argument 1 makes Cancel the
        // default button.
        super(
                parentShell,
                Messages.UnauthenticationDialog_title,
                null,
                Messages.UnauthenticationDialog_description,
                WARNING,
                new String[] { Messages.UnauthenticationDialog_signOut_button,
                        IDialogConstants.CANCEL_LABEL }, 1);
        this.account = account;
        // Adds application modality to the inherited style bits, so input to the application's
        // other windows is blocked while it is open.
        setShellStyle(getShellStyle() | SWT.APPLICATION_MODAL);
    }

    private void startJob() {
        Job job = new Job(Messages.UnauthenticationDialog_signOut_jobName) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    account.unauthenticate(monitor);
                } catch (InterruptedException e) {
                    // Interruption and cancellation both end the job as cancelled rather than
                    // failed.
                    return Status.CANCEL_STATUS;
                } catch (OperationCanceledException e) {
                    return Status.CANCEL_STATUS;
                } catch (Exception e) {
                    // Any other failure becomes a WARNING status that carries the exception.
                    return new Status(Status.WARNING, "net.fenbevo.signin", //$NON-NLS-1$
                            "Failed to sign out", //$NON-NLS-1$
                            e);
                }
                return Status.OK_STATUS;
            }
        };
        job.setSystem(false);
        // Neither a system job nor a user job, so no progress dialog is forced on the user.
        job.setUser(false);
        job.schedule();
    }

    // Signs out directly instead of showing the dialog.
    public int open() {
        SignOutHandler.signOut(account);
        // 0 is the index of the sign-out button, so callers read this as the user choosing
        // sign-out.
        return 0;
    }

}
