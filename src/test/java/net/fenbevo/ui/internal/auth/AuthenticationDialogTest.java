/*
 * Tests the sign-in dialog against the local service. A good sign-in closes it with OK and fills
 * the account. A wrong password or a stopped service shows the matching error and leaves fields
 * and button enabled. An empty password keeps Sign In disabled, and after sign-out the name field
 * is prefilled. Each test queues its actions with onShell, then opens the dialog, which blocks
 * until the queued action closes it.
 */
package net.fenbevo.ui.internal.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.fenbevo.ServiceTestCase;
import net.fenbevo.core.internal.Account;
import net.fenbevo.signin.internal.Messages;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class AuthenticationDialogTest extends ServiceTestCase {

    /**
     * JUnit 4 makes a new test instance per test, so each test starts with a fresh, signed-out
     * account.
     */
    private final Account account = new Account();

    // Opened as main opens it: no parent shell and no message.
    private AuthenticationDialog dialog() {
        return new AuthenticationDialog(null, account, null);
    }

    @Test
    public void goodSignInClosesTheDialogSignedIn() {
        onShell(Messages.AuthenticationDialog_shell_title,
                shell -> signIn(shell, "alice", "secret", true));
        assertEquals(Window.OK, dialog().open());
        assertTrue(account.isAuthenticated());
        assertEquals("alice@example.com", account.getProperty("primary_email"));
    }

    @Test
    public void wrongPasswordShowsTheRequestErrorAndEnablesTheFields() {
        // The service answers a wrong password with 401, which must show the request error.
        assertSignInError("wrong", Messages.SignInDialog_RequestError_message);
    }

    @Test
    public void stoppedServiceShowsTheNetworkError() {
        // With the service stopped the post gets no response, which must show as the network
        // error.
        service.stop(0);
        assertSignInError("secret", Messages.SignInDialog_NetworkError_message);
    }

    private void assertSignInError(String password, String error) {
        AuthenticationDialog dialog = dialog();
        onShell(Messages.AuthenticationDialog_shell_title, shell -> {
            signIn(shell, "alice", password, true);
            // Checked inside the action while the dialog is still open, since these are read from
            // live widgets.
            assertEquals(error, dialog.getErrorMessage());
            for (Text field : find(shell, Text.class))
                assertTrue(field.isEnabled());
            assertTrue(button(shell, Messages.SignInDialog_SignIn_text).isEnabled());
            // Closing here lets the blocked open call return so the test can go on.
            dialog.close();
        });
        dialog.open();
        assertFalse(account.isAuthenticated());
    }

    @Test
    public void emptyPasswordKeepsSignInDisabled() {
        AuthenticationDialog dialog = dialog();
        onShell(Messages.AuthenticationDialog_shell_title, shell -> {
            signIn(shell, "alice", "", false);
            assertFalse(button(shell, Messages.SignInDialog_SignIn_text).isEnabled());
            dialog.close();
        });
        dialog.open();
    }

    @Test
    public void dialogAfterSignOutIsPrefilled() throws Exception {
        // A "_fenbevo_" user gets the primary email instead of the name.
        String[][] cases = { { "alice", "secret", "alice" },
                { "bob@example.com", "pw", "bob@example.com" } };
        // Each case signs in, signs out, then checks the name field; unauthenticate keeps user and
        // primary_email, which the dialog prefills from.
        for (String[] c : cases) {
            authenticate(account, c[0], c[1]);
            account.unauthenticate(new NullProgressMonitor());
            assertFalse(account.isAuthenticated());
            AuthenticationDialog dialog = dialog();
            onShell(Messages.AuthenticationDialog_shell_title, shell -> {
                List<Text> fields = find(shell, Text.class);
                // Only the first Text, the name field, is checked.
                assertEquals(c[2], fields.get(0).getText());
                dialog.close();
            });
            dialog.open();
        }
    }

}
