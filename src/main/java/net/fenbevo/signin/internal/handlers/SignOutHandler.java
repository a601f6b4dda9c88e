/*
 * Reads the primary account from the command context and passes it to the non-workbench sign-out
 * handler, so the command does no work of its own.
 */
package net.fenbevo.signin.internal.handlers;

import net.fenbevo.core.IAccount;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class SignOutHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Fails the command with ExecutionException if the context has no primary account
        // variable.
        IAccount account = (IAccount) HandlerUtil.getVariableChecked(event,
                "net.fenbevo.ui.primaryAccount");
        new net.fenbevo.ui.internal.e4handlers.SignOutHandler().execute(account);
        return null;
    }

}
