/*
 * Chat history pane tied to an optional Openable target. Its one InputListener renders the
 * target's chat events and also submits the input field's text. While the pane is attached, that
 * listener is also chained into the AppContext's properties, so the static deliver routes context
 * messages here. setTarget moves the listener between targets and enables or disables the pane and
 * its field.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class HistoryPanel extends ConsolePane {
    // Do NOT reorder these!!!
    private static final SimpleAttributeSet[] STYLES
        = new SimpleAttributeSet[3];
    static {
        for (int i = 0; i < STYLES.length; ++i)
            STYLES[i] = createAttributes(true);

        StyleConstants.setBold(STYLES[1], true);
        StyleConstants.setForeground(STYLES[2],
            UIManager.getColor("org.igoweb.stdBg").darker());
    }

    /**
     * This private identity key means only this class can store or read the listener chain in the
     * context properties.
     */
    private static final Object KEY = new Object();

    public final AppContext context;
    private Openable target;
    private boolean localized;
    private boolean attached = false;
    private final InputListener listener = new InputListener();

    private TextField inputField;

    public HistoryPanel(AppContext context, Openable target, int historySize) {
        super(STYLES, historySize);

        this.context = context;
        setTarget(target);
    }

    public void setLocalized(boolean l) {
        this.localized = l;
    }

    public void addNotify() {
        // The attached flag keeps repeated addNotify calls from registering the listener twice;
        // removeNotify undoes both registrations.
        if (!attached) {
            attached = true;
            putListener(ListenerSet.combine(getListener(), listener));
            if (target != null) target.addListener(listener);
        }
        super.addNotify();
    }

    public void removeNotify() {
        if (attached) {
            attached = false;
            putListener(ListenerSet.subtract(getListener(), listener));
            if (target != null) target.removeListener(listener);
        }
        super.removeNotify();
    }

    public void onEvent(GameEvent event) {
        if (event.kind == 17) display((ChatLine)event.detail);
    }

    public class InputListener implements ActionListener, GameListener {
        public void onEvent(GameEvent event) {
            // Events from the current target are chat lines; any other event, such as one sent
            // through deliver, must carry a String, which is shown bold with a newline added.
            if (event.source == getTarget())
                HistoryPanel.this.onEvent(event);
            else {
                String s = (String)event.detail;
                if (!s.endsWith("\n")) s = s + '\n';
                appendText(s, 1, true);
            }
        }

        public void actionPerformed(ActionEvent event) {
            submit((TextField)event.getSource());
        }
    }

    public void display(ChatLine a) { showMessage(a); }

    public void showMessage(ChatLine m) {
        if (m.user == null) {
            appendLine(" ");
        } else {
            // In localized mode, spaces in the name become non-breaking so that the name and its
            // colon never wrap apart.
            appendText(new StringBuffer().append(localized
                ? m.user.getName(Messages.getInstance()).replace(' ', '\u00a0')
                : m.user.name).append(":\u00a0").append(m.text).toString(),
                    m.important ? 1 : 0, true);
        }
    }

    private void putListener(GameListener l) {
        if (context != null) context.properties.put(KEY, l);
    }

    private GameListener getListener() {
        return context == null ? null : (GameListener)context.properties.get(KEY);
    }
    
    /**
     * When no panel in the context has registered a listener, the text is shown in an information
     * dialog instead.
     */
    public static void deliver(GameEvent e, AppWindow parent) {
        AppContext context = (AppContext)e.source;
        GameListener l = (GameListener)context.properties.get(KEY);
        if (l == null)
            new MessageDialog(StringTable.getString(-903340802),
                (String)e.detail, JOptionPane.INFORMATION_MESSAGE, parent);
        else
            l.onEvent(e);
    }

    public void setTarget(Openable target) {
        if (this.target != null) this.target.removeListener(listener);
        this.target = target;
        // The new target gets the listener only while the pane is attached; otherwise addNotify
        // registers it later.
        if (attached && target != null) target.addListener(listener);
        boolean enabled = target != null;
        setEnabled(enabled);
        if (inputField != null) inputField.setEnabled(enabled);
    }

    public Openable getTarget() { return target; }

    public TextField getInputField() {
        if (inputField == null) {
            inputField = new TextField(listener);
            inputField.setEnabled(isEnabled());
        }
        return inputField;
    }

    /**
     * Returns the text when it is sent as plain chat, otherwise null. Text over 1000 characters is
     * refused with an error. With rank 3 or more, or a privileged EventAction target, a leading
     * '!' sends the trimmed rest with the flag true: "! hi " sends "hi".
     */
    public String submit(TextField t) {
        if (target == null) return null;
        String s = t.getText();
        if (s.length() > 0) {
            if (s.length() > 1000) {
                new ErrorDialog(StringTable.getFormattedNumber(-903340583,
                    1000.0));
                return null;
            }
            if (s.charAt(0) == '!'
                    && (context.getUser().getRank() >= 3
                    || (target.isPrivileged() && target instanceof EventAction)))
            {
                s = s.substring(1).trim();
                if (s.length() > 0) target.sendText(s, true);
                s = null;
            } else {
                target.sendText(s, false);
            }
            t.setText("");
        } else
            s = null;
        return s;
    }
}
