/*
 * Shows a modal sign-in dialog in which a CredentialsInput collects a user name and password,
 * credentials are built from the account, and the account authenticates on a ModalContext with a
 * ProgressMonitorPart as its monitor. Modify events from the input enable the sign-in button only
 * while both fields hold text, and they clear any error. While authentication runs, the input and
 * the sign-in button are disabled, Cancel is wired to the monitor, and the authenticating flag
 * blocks a normal cancel. On success the dialog closes with OK and on cancellation it closes with
 * Cancel; on failure it stays open and shows an error message.
 */
package net.fenbevo.ui.internal.auth;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import net.fenbevo.core.IAccount;
import net.fenbevo.core.internal.Account;
import net.fenbevo.signin.FenbeVoNet;
import net.fenbevo.signin.internal.Activator;
import net.fenbevo.signin.internal.Messages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.fenbevo.core.net.http.HttpException;
import org.fenbevo.ui.resources.ColorUtils;

public class AuthenticationDialog extends TitleAreaDialog {

    private IAccount account;
    private String message;

    private CredentialsInput credentialsInput;
    private ProgressMonitorPart progressPart;
    /**
     * Set only while okPressed runs authentication, so cancelPressed ignores Cancel then and the
     * button only cancels the progress monitor.
     */
    private boolean authenticating;
    /**
     * Created in createDialogArea, which JFace runs before createButtonBar, so createSignUpControl
     * can use it for the link colour; disposed with the dialog area.
     */
    private ResourceManager resources;

    public AuthenticationDialog(Shell parentShell, IAccount account,
            String message) {
        super(parentShell);
        // A null account is rejected up front, because create and okPressed read properties from
        // it and build credentials from it.
        Assert.isLegal(account != null);
        this.account = account;
        this.message = message;
        this.authenticating = false;
        setShellStyle(getShellStyle() | SWT.APPLICATION_MODAL);
        // Makes open() block until the dialog closes, so the caller can read the return code right
        // after it.
        setBlockOnOpen(true);
    }

    @Override
    public void create() {
        // super.create() builds the dialog area and the button bar, so credentialsInput and the
        // buttons exist for the steps below.
        super.create();

        getShell().setText(Messages.AuthenticationDialog_shell_title);

        ResourceManager resources = new LocalResourceManager(
                JFaceResources.getResources(), getShell());
        ImageDescriptor logoImage = FenbeVoNet.getBannerLogoImage();
        if (logoImage != null)
            setTitleImage(resources.get(logoImage));

        setTitle(Messages.AuthenticationDialog_title);
        if (message == null) {
            setMessage(Messages.AuthenticationDialog_message);
        } else {
            setMessage(message);
        }

        String userName = (String) account.getProperty("user"); //$NON-NLS-1$
        // For a user name starting with "_fenbevo_", a non-empty primary_email is prefilled instead.
        if (userName != null && userName.startsWith("_fenbevo_")) { //$NON-NLS-1$
            String email = (String) account
                    .getProperty("primary_email"); //$NON-NLS-1$
            // A primary_email that is null or "" keeps the raw name, so a user "_fenbevo_7" with
            // no email is prefilled as "_fenbevo_7".
            if (email != null && !email.equals("")) //$NON-NLS-1$
                userName = email;
        }
        if (userName != null)
            credentialsInput.setUserName(userName);
        // Needed when no name was set, since then no Modify event has run; the sign-in button
        // starts disabled until both fields hold text.
        updateButtons();

        // With a prefilled name the focus lands on the password field, otherwise on the name
        // field.
        credentialsInput.setFocus();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        this.resources = new LocalResourceManager(
                JFaceResources.getResources(), parent);
        Composite composite = (Composite) super.createDialogArea(parent);
        Control form = createForm(composite);
        form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return composite;
    }

    private Control createForm(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 30;
        layout.marginTop = 15;
        layout.marginBottom = 5;
        layout.verticalSpacing = 7;
        layout.horizontalSpacing = 0;
        composite.setLayout(layout);

        credentialsInput = new CredentialsInput(composite);
        credentialsInput.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                true));
        // Each keystroke in either field re-checks the sign-in button and drops the error left by
        // a failed attempt.
        credentialsInput.addListener(SWT.Modify, new Listener() {
            public void handleEvent(Event event) {
                updateButtons();
                setErrorMessage(null);
            }
        });

        // Hidden and excluded from the grid so it takes no space, yet it still serves as the
        // monitor passed to ModalContext.run.
        progressPart = new ProgressMonitorPart(composite, null);
        progressPart.setVisible(false);
        progressPart.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false));
        ((GridData) progressPart.getLayoutData()).exclude = true;

        return composite;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Two columns: the sign-up link on the left and the standard button bar on the right.
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
                false));
        composite.setFont(parent.getFont());

        Control signUpControl = createSignUpControl(composite);
        ((GridData) signUpControl.getLayoutData()).horizontalIndent = convertHorizontalDLUsToPixels(7);

        // super.createButtonBar calls createButtonsForButtonBar; letting it grab the spare width
        // pushes the buttons to the right edge.
        Control buttonSection = super.createButtonBar(composite);
        ((GridData) buttonSection.getLayoutData()).grabExcessHorizontalSpace = true;

        return composite;
    }

    private Control createSignUpControl(Composite parent) {
        Hyperlink link = new Hyperlink(parent, SWT.NONE);
        link.setForeground(resources.get(ColorUtils
                .toDescriptor("#006CF9"))); //$NON-NLS-1$
        link.setUnderlined(true);
        link.setText(Messages.AuthenticationDialog_signUp_link);
        link.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                FenbeVoNet.gotoURL(Activator.URL_SIGN_UP);
            }
        });
        link.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        parent.setFocus();
        return link;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Marked as the default button, so Enter triggers okPressed.
        createButton(parent, IDialogConstants.OK_ID,
                Messages.SignInDialog_SignIn_text, true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        Shell shell = getShell();
        Control focusControl = shell.getDisplay().getFocusControl();
        if (focusControl != null && focusControl.getShell() != shell)
            focusControl = null;

        String userName = credentialsInput.getUserName();
        String password = credentialsInput.getPassword();

        // Credentials are built from the field text before the fields are disabled, so they hold
        // exactly what was typed.
        final Object credentials = account.newCredentialsBuilder()
                .withUserName(userName).withPassword(password)
                .buildCredentials();

        updateButton(IDialogConstants.OK_ID, false);
        Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
        credentialsInput.setEnabled(false);
        progressPart.attachToCancelComponent(cancelButton);
        // The flag goes up only after Cancel is attached to the monitor, so from here on Cancel
        // cancels the run and does not close the dialog.
        authenticating = true;

        boolean canceled = false;
        try {
            // With fork set, authenticate runs off the UI thread while events keep being
            // dispatched; HttpException is wrapped because run may only throw
            // InvocationTargetException or InterruptedException.
            ModalContext.run(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor)
                        throws InvocationTargetException, InterruptedException {
                    try {
                        account.authenticate(monitor, credentials);
                    } catch (HttpException e) {
                        throw new InvocationTargetException(e);
                    }
                }
            }, true, progressPart, shell.getDisplay());
            // A run can return normally after its monitor was canceled; that counts as a cancel,
            // not a sign-in.
            if (!progressPart.isCanceled()) {
                // Sign in succeeded
                super.okPressed();
                return;
            } else {
                canceled = true;
            }
        } catch (InvocationTargetException e) {
            handleError(e);
        } catch (InterruptedException e) {
            canceled = true;
        } catch (OperationCanceledException e) {
            canceled = true;
        } finally {
            authenticating = false;
        }

        // Detaches Cancel from the monitor so it goes back to its usual role.
        progressPart.removeFromCancelComponent(cancelButton);
        progressPart.done();

        if (canceled) {
            // The flag was cleared in the finally block, so this call really closes the dialog
            // with Cancel.
            cancelPressed();
        } else {
            // After a failure the fields become editable again and the button state is recomputed
            // from their text.
            credentialsInput.setEnabled(true);
            updateButtons();
        }
    }

    @Override
    protected void cancelPressed() {
        if (authenticating)
            return;

        super.cancelPressed();
    }

    /**
     * Unwraps nested InvocationTargetExceptions, then maps the cause to a message: HTTP code 0
     * gives the network error, 302 the application error, 404 the request error, 503 the server
     * error, and 700 the application error again.
     */
    private void handleError(Throwable e) {
        while (e instanceof InvocationTargetException) {
            e = ((InvocationTargetException) e).getTargetException();
        }
        String errorMessage;
        if (e instanceof HttpException) {
            int code = ((HttpException) e).getCode();
            if (code < 100) {
                errorMessage = Messages.SignInDialog_NetworkError_message;
            } else if (code < 400) {
                errorMessage = Messages.SignInDialog_ApplicationError_message;
            } else if (code < 500) {
                errorMessage = Messages.SignInDialog_RequestError_message;
            } else if (code < 600) {
                errorMessage = Messages.SignInDialog_ServerError_message;
            } else {
                errorMessage = Messages.SignInDialog_ApplicationError_message;
            }
        } else if (e instanceof IOException) {
            errorMessage = Messages.SignInDialog_NetworkError_message;
        } else {
            // Any other exception shows its own localized message, which may be null and then
            // clears the error area.
            errorMessage = e.getLocalizedMessage();
        }
        setErrorMessage(errorMessage);
    }

    private void updateButtons() {
        String userName = credentialsInput.getUserName();
        String password = credentialsInput.getPassword();
        // Sign-in is enabled only when both fields are non-null and non-empty, so a name with an
        // empty password keeps it disabled; Cancel is always re-enabled.
        updateButton(IDialogConstants.OK_ID,
                userName != null && !"".equals(userName) //$NON-NLS-1$
                        && password != null && !"".equals(password)); //$NON-NLS-1$
        updateButton(IDialogConstants.CANCEL_ID, true);
    }

    /**
     * getButton returns null before the button bar exists, and such calls do nothing.
     */
    private void updateButton(int buttonId, boolean enabled) {
        Button button = getButton(buttonId);
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Opens the dialog on its own with a new Account and the default message; open() blocks, so
     * the display is disposed only after the dialog closes.
     */
    public static void main(String[] args) {
        Display display = new Display();
        AuthenticationDialog dialog = new AuthenticationDialog(null,
                new Account(), null);
        dialog.open();
        display.dispose();
    }

}
