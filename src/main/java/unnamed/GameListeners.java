package unnamed;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JFrame;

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
        int type = kind == 12 ? 2 : kind == 13 ? 1 : 0;
        return new MessageDialog(StringTable.getString(title), text, type, parent);
    }

    /** Shows the text of a notice event (kinds 12, 13, 14). */
    public static void dispatch(GameEvent event, Component parent) {
        createDialog((String) event.detail, event.kind, parent);
    }

    /**
     * Saves a copy of the game's tree as a record file that the user chooses, named after the
     * game's summary.
     */
    public void saveGame(Component parent, GameNode2 summary, Delegate tree) {
        File f = FileDialogs.chooseFile(parent, StringTable.getString(1096335309),
            summary.toText(Messages.getInstance()) + summary.getFileExtension(), true);
        if (f == null)
            return;
        try {
            new SgfDocument(new Delegate(tree)).saveAs(f);
        } catch (IOException e) {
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
