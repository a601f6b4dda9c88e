/*
 * Tests the sign-in and sign-out command handlers the way the workbench runs them, through
 * WorkbenchExample, against the local service ServiceTestCase starts. Each test queues its dialog
 * actions with onShell before executing, so the timer can fill fields or press buttons while
 * execute waits. The account checked is the same instance the source provider hands to the
 * handlers.
 */
package net.fenbevo.signin.internal.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fenbevo.ServiceTestCase;
import net.fenbevo.core.IAccount;
import net.fenbevo.signin.WorkbenchExample;
import net.fenbevo.signin.internal.Messages;
import net.fenbevo.ui.internal.auth.UnauthenticationDialog;

import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Before;
import org.junit.Test;

public class HandlersTest extends ServiceTestCase {

    private static final String SIGN_IN = "net.fenbevo.signin.commands.signIn";
    private static final String SIGN_OUT = "net.fenbevo.signin.commands.signOut";

    private WorkbenchExample workbench;
    private IAccount account;
    /**
     * Texts of every label in the account info dialog, gathered on the UI thread during execute.
     */
    private final List<String> shown = new ArrayList<>();

    @Before
    public void openWorkbench() throws Exception {
        workbench = new WorkbenchExample(new Shell(display));
        // Taken before any command runs, so assertions read the account the handlers change.
        account = workbench.getPrimaryAccount();
    }

    // Records the account info dialog's text and presses OK.
    private void expectAccountInfo() {
        onShell(Messages.AccountInfoDialog_title, shell -> {
            for (Label label : find(shell, Label.class))
                shown.add(label.getText());
            press(button(shell, IDialogConstants.OK_LABEL));
        });
    }

    @Test
    public void signInOpensTheSignInDialogThenTheAccountInfo() throws Exception {
        onShell(Messages.AuthenticationDialog_shell_title,
                shell -> signIn(shell, "alice", "secret", true));
        expectAccountInfo();
        workbench.execute(SIGN_IN);
        assertTrue(account.isAuthenticated());
        // Expected text binds user alice and her email into the info message.
        assertTrue(shown.contains("You are signed in as alice (alice@example.com)."));
    }

    @Test
    public void signInWhenSignedInShowsTheAccountInfoAtOnce() throws Exception {
        // Signed in directly, so the handler starts from an authenticated account.
        authenticate(account, "alice", "secret");
        // A sign-in dialog opened first would keep the account info from showing, failing the test.
        expectAccountInfo();
        workbench.execute(SIGN_IN);
        assertFalse(shown.isEmpty());
    }

    @Test
    public void signOutEndsSignedOut() throws Exception {
        authenticate(account, "alice", "secret");
        workbench.execute(SIGN_OUT);
        assertFalse(account.isAuthenticated());
        // unauthenticate keeps the user and primary_email properties, so the name outlives
        // sign-out.
        assertEquals("alice", account.getProperty("user"));
    }

    @Test(expected = ExecutionException.class)
    public void eventWithoutThePrimaryAccountThrows() throws Exception {
        // The context has no primary account variable, which the handler must report as
        // ExecutionException.
        new SignOutHandler().execute(new ExecutionEvent(new CommandManager()
                .getCommand(SIGN_OUT), Map.of(), null, new EvaluationContext(null,
                new Object())));
    }

    @Test
    public void unauthenticationDialogSignsOutAndReturnsZero() throws Exception {
        authenticate(account, "alice", "secret");
        // Expects open to return 0 with no button pressed here, and the sign-out to run in a job
        // that joinJobs then awaits.
        assertEquals(0, new UnauthenticationDialog(null, account).open());
        WorkbenchExample.joinJobs();
        assertFalse(account.isAuthenticated());
    }

}
