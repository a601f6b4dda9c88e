/*
 * Bridges the workbench command to the sign-in flow: it finds the active window's shell and the
 * primary account from the command context, then hands both to the non-workbench sign-in handler.
 */
package net.fenbevo.signin.internal.handlers;

import net.fenbevo.core.IAccount;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class SignInHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
        if (window == null)
            return null;
        Shell shell = window.getShell();
        // With no usable shell there is nothing to parent the dialogs on, so the command ends
        // quietly without signing in.
        if (shell == null || shell.isDisposed())
            return null;
        // getVariableChecked throws ExecutionException when the context has no value for this
        // variable, so a missing account fails the command here.
        IAccount account = (IAccount) HandlerUtil.getVariableChecked(event,
                "net.fenbevo.ui.primaryAccount");
        // The result of the sign-in is ignored, and the command always returns null.
        new net.fenbevo.ui.internal.e4handlers.SignInHandler().execute(shell,
                account);
        return null;
    }

}
