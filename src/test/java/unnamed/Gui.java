package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * What the GUI tests share: running code on the event thread, waiting (polling) for a condition or
 * for the display, clicking a board, and finding the components and showing windows they drive.
 */
class Gui {
    /** Runs the code on the event thread and returns its result; its exception is thrown here. */
    static <T> T onEdt(Callable<T> c) throws Exception {
        // invokeAndWait throws an Error when called on the event thread, so code already running
        // there is called directly.
        if (SwingUtilities.isEventDispatchThread())
            return c.call();
        // Arrays carry the result and the failure out of the lambda.
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (Exception e) {
                // A checked or runtime exception is rethrown on the caller's thread. An Error,
                // such as a failed assertion, reaches the caller wrapped by invokeAndWait instead.
                failure[0] = e;
            }
        });
        if (failure[0] != null)
            throw failure[0];
        return (T) result[0];
    }

    /** Waits up to ten seconds until the condition, checked on the event thread, holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 polls of 50 ms give the ten seconds. Each check runs on the event thread, so it sees
        // consistent Swing state.
        for (int i = 0; i < 200 && !onEdt(condition); i++)
            Thread.sleep(50);
        // Checked once more with an assertion, so a timeout fails the test instead of passing
        // silently.
        assertTrue(onEdt(condition));
    }

    /**
     * Waits until the display has handled every request made so far and the events it sent back
     * (a window's places and sizes among them) have been dispatched. Not on the event thread.
     */
    static void settle() throws Exception {
        // Robot needs a real display: it throws in a headless environment, and waitForIdle refuses
        // to run on the event thread.
        new Robot().waitForIdle();
    }

    static void play(BasePanel p, int x, int y) throws Exception {
        play(p, x, y, 0);
    }

    /** A press and release on the panel's board point, as the mouse gives them, with the keys held. */
    static void play(BasePanel p, int x, int y, int keys) throws Exception {
        onEdt(() -> {
            // The board view's children are laid out row by row, so the point x,y is child y*size
            // + x; 3,2 on 9x9 is child 21.
            Component b = p.getBoardView().getComponent(y * p.getBoard().size + x);
            int mods = InputEvent.BUTTON1_MASK | keys;
            // Entered before the press and exited after, as a real pointer does, so hover state is
            // set and then cleared.
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_ENTERED, 0, 0, 2, 2, 0, false));
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, mods, 2, 2, 1, false,
                MouseEvent.BUTTON1));
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, mods, 2, 2, 1, false,
                MouseEvent.BUTTON1));
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_EXITED, 0, 0, 2, 2, 0, false));
            return null;
        });
    }

    /** Adds the components of the type under c (c itself left out), in depth-first order. */
    static <T> List<T> findAll(Container c, Class<T> type, List<T> found) {
        // Children are added before their own descendants, which is the order that find and the
        // index-based lookups depend on.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                findAll((Container) child, type, found);
        }
        return found;
    }

    /** The first component of the type under c, or null. */
    static <T> T find(Container c, Class<T> type) {
        List<T> all = findAll(c, type, new ArrayList<>());
        return all.isEmpty() ? null : all.get(0);
    }

    /** The first button (or menu entry) with the text under c, or null. */
    static AbstractButton button(Container c, String text) {
        for (AbstractButton b : findAll(c, AbstractButton.class, new ArrayList<>()))
            if (text.equals(b.getText()))
                return b;
        return null;
    }

    /** The button (or menu entry) with the text of the id. */
    static AbstractButton button(Container c, int textId) {
        return button(c, StringTable.getString(textId));
    }

    /** Types the text into the field of the showing question (BasePanel.askNumber) and presses OK. */
    static void answer(String text) throws Exception {
        // Only a MessageDialog with a text field is a question; plain messages are skipped.
        waitFor(() -> showing(MessageDialog.class).stream().anyMatch(d -> find(d, javax.swing.JTextField.class) != null));
        onEdt(() -> {
            for (MessageDialog d : showing(MessageDialog.class))
                if (find(d, javax.swing.JTextField.class) != null) {
                    find(d, javax.swing.JTextField.class).setText(text);
                    button(d, 1436228518).doClick();
                }
            return null;
        });
    }

    /** The showing windows of the type. */
    static <T extends Window> List<T> showing(Class<T> type) {
        List<T> found = new ArrayList<>();
        // getWindows also returns hidden and disposed windows that are still referenced, so
        // isShowing filters them out.
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing())
                found.add(type.cast(w));
        return found;
    }

    /** The first showing window of the type, or null. */
    static <T extends Window> T shown(Class<T> type) {
        List<T> all = showing(type);
        return all.isEmpty() ? null : all.get(0);
    }
}
