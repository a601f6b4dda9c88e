/*
 * Lays out a two-column form of bold labels beside a user name field and a masked password field,
 * with a forgot-password link below them. Modify events from either field are re-sent from the
 * composite itself, carrying DETAIL_USER_NAME or DETAIL_PASSWORD in event.detail, so a parent can
 * listen on this one widget. The grid layout is created once in the constructor and tuned
 * afterwards through setMargins, setSpacings and setInputWidth, while setFocus and setEnabled pass
 * on to the two fields.
 */
package net.fenbevo.ui.internal.auth;

import net.fenbevo.signin.FenbeVoNet;
import net.fenbevo.signin.internal.Activator;
import net.fenbevo.signin.internal.Messages;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.fenbevo.ui.resources.ColorUtils;

public class CredentialsInput extends Composite {

    /**
     * Values placed in event.detail of the re-sent Modify events to show which field changed.
     */
    public static final int DETAIL_USER_NAME = 1;
    public static final int DETAIL_PASSWORD = 2;

    private Text nameField;
    private Text passwordField;

    public CredentialsInput(Composite parent) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 12;
        layout.horizontalSpacing = 7;
        // Calls the superclass directly, because the overridden setLayout in this class ignores
        // its argument.
        super.setLayout(layout);

        fillContents(this);
    }

    // The layout is fixed in the constructor and cannot be replaced.
    @Override
    public void setLayout(Layout layout) {
    }

    /**
     * Edits the existing GridLayout in place; the new values take effect the next time the
     * composite is laid out.
     */
    public void setMargins(int top, int left, int bottom, int right) {
        GridLayout layout = (GridLayout) getLayout();
        layout.marginTop = top;
        layout.marginLeft = left;
        layout.marginBottom = bottom;
        layout.marginRight = right;
    }

    public void setSpacings(int vertical, int horizontal) {
        GridLayout layout = (GridLayout) getLayout();
        layout.verticalSpacing = vertical;
        layout.horizontalSpacing = horizontal;
    }

    /**
     * Both fields get the same width hint so they stay aligned in the second column; their
     * GridData objects always exist because the constructor fills the contents.
     */
    public void setInputWidth(int width) {
        ((GridData) nameField.getLayoutData()).widthHint = width;
        ((GridData) passwordField.getLayoutData()).widthHint = width;
    }

    private void fillContents(Composite parent) {
        // Tied to this composite, so the bold font and the link colour are released when it is
        // disposed.
        ResourceManager resources = new LocalResourceManager(
                JFaceResources.getResources(), parent);

        Label nameLabel = new Label(parent, SWT.NONE);
        nameLabel.setText(Messages.SignInDialog_NameField_text);
        nameLabel.setFont(resources.get(JFaceResources
                .getDefaultFontDescriptor().withStyle(SWT.BOLD)));
        nameLabel
                .setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

        nameField = new Text(parent, SWT.SINGLE | SWT.BORDER);
        nameField.addListener(SWT.Modify, new Listener() {
            public void handleEvent(Event event) {
                fireModifyEvent(event, DETAIL_USER_NAME);
            }
        });
        // Selecting all text on focus lets typing replace the old value at once.
        nameField.addListener(SWT.FocusIn, new Listener() {
            public void handleEvent(Event event) {
                nameField.selectAll();
            }
        });
        nameField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label passwordLabel = new Label(parent, SWT.NONE);
        passwordLabel.setText(Messages.SignInDialog_PasswordField_text);
        passwordLabel.setFont(resources.get(JFaceResources
                .getDefaultFontDescriptor().withStyle(SWT.BOLD)));
        passwordLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false,
                false));

        passwordField = new Text(parent, SWT.SINGLE | SWT.PASSWORD | SWT.BORDER);
        passwordField.addListener(SWT.Modify, new Listener() {
            public void handleEvent(Event event) {
                fireModifyEvent(event, DETAIL_PASSWORD);
            }
        });
        passwordField.addListener(SWT.FocusIn, new Listener() {
            public void handleEvent(Event event) {
                passwordField.selectAll();
            }
        });
        passwordField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false));

        // Fills the label column so the link falls in the second column under the fields.
        Label emptyPlaceholder = new Label(parent, SWT.NONE);
        emptyPlaceholder.setLayoutData(new GridData(SWT.END, SWT.CENTER,
                false, false));

        Hyperlink forgotPasswordLink = new Hyperlink(parent, SWT.NONE);
        forgotPasswordLink.setForeground(resources.get(ColorUtils
                .toDescriptor("#006CF9"))); //$NON-NLS-1$
        forgotPasswordLink.setUnderlined(true);
        forgotPasswordLink.setText(Messages.SignInDialog_ForgotPassword_text);
        forgotPasswordLink.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                FenbeVoNet.gotoURL(Activator.URL_FORGOT_PASSWORD);
            }
        });
        forgotPasswordLink.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
                false, false));
        // pulls the link up towards the password field
        ((GridData) forgotPasswordLink.getLayoutData()).verticalIndent = -10;
    }

    /**
     * A null name becomes "" because SWT Text.setText rejects null; setting the text fires Modify,
     * which reaches listeners on this composite.
     */
    public void setUserName(String userName) {
        if (userName == null)
            userName = ""; //$NON-NLS-1$
        nameField.setText(userName);
    }

    public String getUserName() {
        return nameField.getText();
    }

    public String getPassword() {
        return passwordField.getText();
    }

    /**
     * The copy keeps the source's display, time and data but names this composite as the widget,
     * so listeners never see the inner fields.
     */
    private void fireModifyEvent(Event source, int detail) {
        Event event = new Event();
        event.widget = this;
        event.display = source.display;
        event.time = source.time;
        event.data = source.data;
        event.detail = detail;
        notifyListeners(SWT.Modify, event);
    }

    @Override
    public boolean setFocus() {
        // Closing the dialog releases the fields one by one, and SWT then hands the focus of the
        // released password field to this composite.
        if (nameField.isDisposed() || passwordField.isDisposed())
            return false;
        // An empty name sends focus to the name field; any non-empty name sends it to the password
        // field.
        String name = nameField.getText();
        if (name == null || "".equals(name)) { //$NON-NLS-1$
            return nameField.setFocus();
        }
        return passwordField.setFocus();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The fields are disabled as well, not only the composite, so they look greyed out while
        // authentication runs.
        super.setEnabled(enabled);
        nameField.setEnabled(enabled);
        passwordField.setEnabled(enabled);
    }

}
