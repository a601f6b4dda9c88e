/*
 * Signs an account out in a background job: execute ignores a null account, then signOut schedules
 * a job that calls unauthenticate with the job's progress monitor and turns the outcome into the
 * job's status.
 */
package net.fenbevo.ui.internal.e4handlers;

import net.fenbevo.core.IAccount;
import net.fenbevo.signin.internal.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SignOutHandler {

    public void execute(IAccount account) {
        if (account == null)
            return;
        signOut(account);
    }

    public static final void signOut(IAccount account) {
        Job job = new Job(Messages.SignOutHandler_signOut_jobName) {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    account.unauthenticate(monitor);
                } catch (InterruptedException e) {
                    return Status.CANCEL_STATUS;
                } catch (OperationCanceledException e) {
                    return Status.CANCEL_STATUS;
                } catch (Exception e) {
                    return new Status(IStatus.WARNING, "net.fenbevo.signin", "Failed to sign out", e); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return Status.OK_STATUS;
            }
        };
        // Non-system and non-user, the job can appear in progress views but opens no progress
        // dialog.
        job.setSystem(false);
        job.setUser(false);
        job.schedule();
    }

}
