package unnamed;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.Predicate;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/** Opens game records in editor frames as the program does, and drives them as a user would. */
abstract class EditorTestBase extends Gui {
    EditorWindow editor;
    GameFrame frame;
    SgfDocument doc;

    @BeforeAll
    static void setUpSwing() {
        AppWindow.exitOnClose = false;
        StringTable.setBundle(new DefaultMessages(Locale.US));
        // Set before any window is built, as the editor's components read them.
        UIManager.put("org.igoweb.fontH", 14);
        UIManager.put("org.igoweb.stdBg", java.awt.Color.lightGray);
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Every window goes, so await in the next test finds only its own.
        run(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    static void run(Runnable r) throws Exception {
        // Blocks until r has run on the event thread; must not be called from it.
        SwingUtilities.invokeAndWait(r);
    }

    static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Opens the record file with WelcomeWindow.loadFile, as the program does. */
    void open(File f) throws Exception {
        run(() -> frame = WelcomeWindow.loadFile(f, null));
        // frame is set on the event thread; invokeAndWait makes it visible here.
        editor = find(frame, EditorWindow.class);
    }

    /** Opens the record in an editor frame, as the new-record job does. */
    void open(SgfDocument document) throws Exception {
        doc = document;
        run(() -> frame = new GameFrame(1096335315, null, editor = new EditorWindow(doc)));
    }

    static Point2 p(int x, int y) {
        return Point2.of(x, y);
    }

    GameNode current() {
        return editor.getTreeHolder().getCurrentNode();
    }

    /** A press and release on the board point, with the old-style modifier masks. */
    void click(int x, int y, int modifiers) throws Exception {
        play(editor, x, y, modifiers);
    }

    void click(int x, int y) throws Exception {
        click(x, y, 0);
    }

    /** Picks tool i (0 to 7) from the Tools menu. */
    void tool(int i) throws Exception {
        // Tool strings have consecutive ids; the menu text is the part before '|', which each must
        // hold.
        String name = StringTable.getString(1639062481 + i);
        item(name.substring(0, name.indexOf('|'))).doClick();
    }

    /** The menu item of the editor's menus with the text of the string id. */
    JMenuItem item(int id) throws Exception {
        return item(StringTable.getString(id));
    }

    JMenuItem item(String text) throws Exception {
        JMenuItem found = onEdt(() -> {
            for (int i = 0; i < editor.toolBarArea.getComponentCount(); i++) {
                // Every component of toolBarArea must be a menu bar.
                JMenuBar bar = (JMenuBar)editor.toolBarArea.getComponent(i);
                for (int j = 0; j < bar.getMenuCount(); j++) {
                    JMenuItem m = find(bar.getMenu(j), text);
                    if (m != null)
                        return m;
                }
            }
            return null;
        });
        if (found == null)
            fail("no menu item " + text);
        return found;
    }

    /**
     * Depth first through submenus; the first item whose text matches wins.
     */
    private static JMenuItem find(JMenuItem item, String text) {
        if (text.equals(item.getText()))
            return item;
        if (item instanceof JMenu)
            for (Component c : ((JMenu)item).getMenuComponents())
                if (c instanceof JMenuItem && find((JMenuItem)c, text) != null)
                    return find((JMenuItem)c, text);
        return null;
    }

    /** Waits for a showing window that passes the test. */
    static Window await(Predicate<Window> test) throws Exception {
        // 200 tries, 50 ms apart: about 10 seconds.
        for (int i = 0; i < 200; i++) {
            Window w = onEdt(() -> {
                for (Window each : Window.getWindows())
                    if (each.isShowing() && test.test(each))
                        return each;
                return null;
            });
            if (w != null)
                return w;
            Thread.sleep(50);
        }
        fail("window did not open");
        // fail throws, so this is never reached.
        return null;
    }

    /** Waits for a showing window holding a component of the class; returns that component. */
    static <T> T awaitComponent(Class<T> type) throws Exception {
        return find(await(w -> find(w, type) != null), type);
    }
}
