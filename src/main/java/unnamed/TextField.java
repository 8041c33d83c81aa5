/*
 * Each shorter constructor fills in what it lacks (empty text, zero columns, no listener) and
 * hands everything to the three-argument constructor.
 */
package unnamed;

import java.awt.event.ActionListener;

import javax.swing.JTextField;

/** A text field whose listener hears Enter. */
public class TextField extends JTextField {
	public TextField() {
		this("", 0, null);
	}

	public TextField(int columns) {
		this("", columns, null);
	}

	public TextField(ActionListener listener) {
		this("", 0, listener);
	}

	public TextField(String text, ActionListener listener) {
		this(text, 0, listener);
	}

	public TextField(String text, int columns) {
		this(text, columns, null);
	}

	public TextField(String text, int columns, ActionListener listener) {
		super(text, columns);
		// A null listener adds nothing, so Enter then reaches no listener set here.
		if (listener != null)
			addActionListener(listener);
	}
}
