package net.fenbevo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fenbevo.core.IAccount;
import net.fenbevo.core.internal.Account;
import net.fenbevo.signin.internal.Messages;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.fenbevo.core.net.http.HttpException;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import com.sun.net.httpserver.HttpServer;

import signin.SignInService;

/**
 * Runs the sign-in service stand-in on a free loopback port, points the account at it, and drives
 * dialogs from the display thread.
 */
public abstract class ServiceTestCase {

    protected static Display display;
    protected HttpServer service;

    @BeforeClass
    public static void setUpDisplay() {
        display = Display.getDefault();
        // A failed assertion inside a dialog's event loop fails the test instead of being logged.
        Window.setExceptionHandler(t -> {
            if (t instanceof Error)
                throw (Error) t;
            throw new RuntimeException(t);
        });
    }

    @Before
    public void startService() throws Exception {
        service = SignInService.start(0, "alice:secret:alice@example.com",
                "_fenbevo_7f3a:pw:bob@example.com");
        System.setProperty(Account.SERVICE_URL_PROPERTY,
                "http://127.0.0.1:" + service.getAddress().getPort());
    }

    @After
    public void stopService() {
        service.stop(0);
        for (Shell shell : display.getShells())
            shell.dispose();
    }

    /**
     * Runs the action on the first visible shell with this title, once one is open. After ten
     * seconds without it, closes the open shells and fails.
     */
    protected static void onShell(String title, Consumer<Shell> action) {
        display.timerExec(50, new Runnable() {
            private int tries = 200;

            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.isVisible() && title.equals(shell.getText())) {
                        action.accept(shell);
                        return;
                    }
                }
                if (--tries > 0) {
                    display.timerExec(50, this);
                    return;
                }
                for (Shell shell : display.getShells())
                    shell.close();
                throw new AssertionError("No shell " + title);
            }
        });
    }

    protected static <T extends Control> List<T> find(Control control,
            Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(control))
            found.add(type.cast(control));
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren())
                found.addAll(find(child, type));
        return found;
    }

    protected static Button button(Shell shell, String text) {
        for (Button button : find(shell, Button.class))
            if (text.equals(button.getText()))
                return button;
        throw new AssertionError("No button " + text);
    }

    protected static void press(Button button) {
        button.notifyListeners(SWT.Selection, new Event());
    }

    /** Signs the account in at the service, with no dialog. */
    protected static void authenticate(IAccount account, String name,
            String password) throws HttpException {
        account.authenticate(new NullProgressMonitor(), account
                .newCredentialsBuilder().withUserName(name)
                .withPassword(password).buildCredentials());
    }

    /** Types the name and password into the sign-in dialog's fields and, if set, presses Sign In. */
    protected static void signIn(Shell shell, String name, String password,
            boolean press) {
        List<Text> fields = find(shell, Text.class);
        fields.get(0).setText(name);
        fields.get(1).setText(password);
        if (press)
            press(button(shell, Messages.SignInDialog_SignIn_text));
    }

}
