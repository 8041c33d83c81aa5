package unnamed;

import java.awt.Component;

import javax.swing.JOptionPane;

/** Shows an error message at once, with one button that closes it. */
public class ErrorDialog extends MessageDialog {
	public ErrorDialog(String message) {
		this(message, null);
	}

	public ErrorDialog(String message, Component parent) {
		// The title comes from the string table; the one-argument form has no parent.
		super(StringTable.getString(1436228515), message, JOptionPane.ERROR_MESSAGE, parent);
	}
}
