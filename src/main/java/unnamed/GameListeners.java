package unnamed;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The session's window helper: notice dialogs by severity (12 warning, 13 information, 14 error)
 * and the registry of the session's windows, which are disabled when the session ends.
 */
public class GameListeners {
    /** The session's windows. */
    public final Frames frames = new Frames();
    public final AppContext context;

    public GameListeners(AppContext context) {
        this.context = context;
        context.helper = this;
    }

    public static GameListeners forSession(AppContext context) {
        return context.helper;
    }

    /** Adds a window to the session's windows until it closes. */
    public static void register(AppContext context, JFrame window) {
        forSession(context).frames.add(window);
    }

    /** Shows a notice of severity kind (12, 13 or 14) near the parent. */
    public static MessageDialog createDialog(String text, int kind, Component parent) {
        int title = kind == 12 ? -903340547 : kind == 13 ? -903340709 : 1436228515;
        int type = kind == 12 ? JOptionPane.WARNING_MESSAGE
            : kind == 13 ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE;
        return new MessageDialog(StringTable.getString(title), text, type, parent);
    }

    /** Shows the text of a notice event (kinds 12, 13, 14). */
    public static void dispatch(GameEvent event, Component parent) {
        createDialog((String) event.detail, event.kind, parent);
    }

    /** Saves a game's tree to a record file the user picks; the summary names the file. */
    public void saveGame(Component parent, PacketSink summary, Delegate tree) {
        java.io.File f = FileDialogs.chooseFile(parent, StringTable.getString(-903340612),
            summary == null ? null : summary.toText(Messages.getInstance()) + ".sgf", true);
        if (f == null)
            return;
        try {
            new SgfDocument(tree).saveAs(f);
        } catch (java.io.IOException e) {
            new ErrorDialog(StringTable.getFormattedArray(1096335306, new Object[] {f, e.toString()}), parent);
        }
    }

    /** The windows of a session that are still open. */
    public static class Frames extends WindowAdapter {
        private final ArrayList list = new ArrayList();

        public void add(JFrame frame) {
            if (!list.contains(frame)) {
                list.add(frame);
                frame.addWindowListener(this);
            }
        }

        public Collection getFrames() {
            return new ArrayList(list);
        }

        public void windowClosed(WindowEvent e) {
            list.remove(e.getSource());
        }
    }
}
