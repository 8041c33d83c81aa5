package unnamed;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * A panel for logging in with a user name and an optional password.
 */
public class LoginPanel extends JPanel {
    /**
     * Starts true to match the buttons, which are created enabled; setFormEnabled only acts when
     * the state actually changes.
     */
    private boolean enabled;
    private final TextField userField = new TextField(10);
    private final JPasswordField passwordField = new JPasswordField(10);
    private final JButton passwordLoginButton;
    private final JButton guestLoginButton;
    private final JButton cancelButton;
    private final SpinnerPanel statusPanel;
    private ActionListener listener;
    private String user = null;
    private String password = null;
    
    /**
     * Creates a new <code>LoginPanel</code>.
     * @param listener the listener whose
     *      {@link ActionListener#actionPerformed(ActionEvent)} method is
     *      called when the user logs in or cancels
     */
    public LoginPanel(final ActionListener listener) {
        super(new CellGridLayout());
        setOpaque(false);
        enabled = true;
        this.listener = listener;
        statusPanel = new SpinnerPanel();
        add("xGrow=t,yGrow=t", statusPanel);
        JPanel loginPanel = AppWindow.createPanel(new CellGridLayout());
        add("x=0,yGrow=f", loginPanel);
        loginPanel.add("xSpan=2",
                       new HeaderLabel(StringTable.getString(-903340698), 25));
        loginPanel.add("x=0,xSpan=1",
                       new JLabel(StringTable.getString(-903340680)));
        loginPanel.add("xGrow=t", userField);
        // Fills in the user name saved by the last valid login, which login() writes under the
        // same key.
        userField.setText(Preferences.get(".Zu`kdP&", ""));
        loginPanel.add("x=0,xGrow=f",
                       new JLabel(StringTable.getString(-903340650)));
        loginPanel.add(passwordField);
        // Pressing Enter in the password field with an empty password logs in as a guest, so
        // login() gets null rather than an empty string.
        passwordField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (passwordField.getPassword().length == 0) {
                    loginWithoutPassword();
                } else {
                    loginWithPassword();
                }
            }
        });
        // The saved password is restored only while this flag is set; the same flag decides
        // whether login() saves one.
        if (Preferences.get("m'~8UDTe", false)) {
            passwordField.setText(Preferences.get("W'*Diq8", ""));
        }
        loginPanel = new JPanel(new CellGridLayout());
        loginPanel.setOpaque(false);
        add("x=0", loginPanel);
        loginPanel.add("xGrow=t",
                      passwordLoginButton =
                        new JButton(new AbstractAction(StringTable.getString(1436228518)) {
                            public void actionPerformed(ActionEvent e) {
                                loginWithPassword();
                            }
                        }));
        loginPanel.add(guestLoginButton =
            new JButton(new AbstractAction(StringTable.getString(-903340715)) {
                public void actionPerformed(ActionEvent e) {
                    loginWithoutPassword();
                }
            })
        );
        // The cancel button exists only when standalone; otherwise cancelButton stays null, which
        // setFormEnabled checks for.
        if (StringTable.isStandalone()) {
            cancelButton =
                new JButton(new AbstractAction(StringTable.getString(1436228510)) {
                    public void actionPerformed(ActionEvent e) {
                        // This uses the constructor's final parameter, not the field, so
                        // setListener never redirects Cancel.
                        listener.actionPerformed(new ActionEvent(LoginPanel.this,
                                                                 ActionEvent.ACTION_PERFORMED,
                                                                 "Cancel"));
                    }
                });
            loginPanel.add(cancelButton);
        } else {
            cancelButton = null;
        }
    }
    
    /**
     * Sets the current listener for this <code>LoginPanel</code>.
     * The current listener will have it's
     * {@link ActionListener#actionPerformed(ActionEvent)} method
     * called when the user successfully logs in.
     * @see ActionListener
     */
    public void setListener(ActionListener l) {
        // Only login events go to this listener; Cancel still goes to the one given to the
        // constructor.
        listener = l;
    }
    
    /**
     * Starts a login with the user name and password in the 
     * user and password fields.
     */
    private void loginWithPassword() {
        // The user name is trimmed but the password is not. An empty field here still passes ""
        // rather than null.
        login(userField.getText().trim(), new String(passwordField.getPassword()));
    }
    
    /**
     * Starts a login with the user name in the user name
     * field and no password.
     */
    private void loginWithoutPassword() {
        login(userField.getText().trim(), null);
    }
    
    /**
     * Called to start the login process.
     */
    private void login(String user, String password) {
        // An invalid name stores nothing, leaves the form enabled and shows an error built from
        // the name and the number 10.
        if (NameValidator.isValid(user)) {
            this.user = user;
            this.password = password;
            Preferences.set(".Zu`kdP&", user);
            if (password != null
             && Preferences.get("m'~8UDTe", false))
            {
                Preferences.set("W'*Diq8", password);
            }
            Preferences.set(".Zu`kdP&", user);
            // The form is disabled before the listener runs, so no further login can start until
            // someone calls setFormEnabled(true).
            setFormEnabled(false);
            // The command string "Login" or "Cancel" is what tells the listener which action
            // happened.
            listener.actionPerformed(new ActionEvent(this,
                                                     ActionEvent.ACTION_PERFORMED,
                                                     "Login"));
        } else {
            new ErrorDialog(StringTable.getFormattedArray(-903340799,
                            new Object[] { user, new Integer(NameValidator.MAX_LENGTH)}));
        }
    }
    
    /**
     * Sets whether the login form is enabled.
     * If the form is disabled, a status message is displayed (unless
     * running standalone) and the buttons are disabled.
     * @param enable <code>true</code> if the form should be enabled
     */
    public void setFormEnabled(boolean enable) {
        // Repeated calls with the same value do nothing, so the status message is not shown again.
        if (enable != enabled) {
            enabled = enable;
            if (enabled) {
                statusPanel.clear();
            } else {
                if (!StringTable.isStandalone()) {
                    statusPanel.showMessage(StringTable.getString(-903340759));
                }
            }
            passwordLoginButton.setEnabled(enabled);
            guestLoginButton.setEnabled(enabled);
            if (cancelButton != null) cancelButton.setEnabled(enabled);
        }
    }
    
    /**
     * <code>true</code> once the initial focus request has been made.
     */
    private boolean focusRequested = false;
    
    /**
     * Paints the panel and, the first time, requests focus for the
     * user name field.
     */
    public void paint(Graphics g) {
        super.paint(g);
        // Focus is requested only on the first paint. invokeLater defers it until the panel is on
        // screen and painting has finished.
        if (!focusRequested) {
            focusRequested = true;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    userField.requestFocus();
                }
            });
        }
    }
    
    /**
     * Returns the user name entered in this <code>LoginPanel</code>.
     * @return the user name that the user blessed us with
     */
    public String getUser() {
        // Stays null until a login with a valid name.
        return user;
    }
    
    /**
     * Returns the password entered in this <code>LoginPanel</code>.
     * @return the password that the user blessed us with
     */
    public String getPassword() {
        // Null after a login without a password; "" after the password button is used with an
        // empty field.
        return password;
    }
}
