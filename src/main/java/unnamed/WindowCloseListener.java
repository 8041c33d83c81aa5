/*
 * Runs the validator's handleClose when a close of the window is requested, before the window has
 * closed.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class WindowCloseListener extends WindowAdapter {
    public WindowCloseListener(final InputValidator validator) {
        this.innerThis = validator;
    }

    public void windowClosing(final WindowEvent windowEvent) {
        InputValidator.handleClose(this.innerThis);
    }

    private final InputValidator innerThis;
}
