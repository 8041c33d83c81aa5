package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;

/**
 * A window that shows a message (a text or a component) with the icon of its JOptionPane message
 * type and a row of buttons, and shows itself at once. A click on a button closes the window and
 * tells the listener, with the button's text as the action command.
 */
public class MessageDialog extends AppWindow {
	public MessageDialog(String title, Object message, int type, Component parent) {
		this(title, message, type, parent, null, null);
	}

	/**
	 * @param buttons the button texts; null gives one OK button
	 * @param listener hears the button that closed the window; may be null
	 */
	public MessageDialog(String title, Object message, int type, Component parent,
			String[] buttons, final ActionListener listener) {
		super(title, parent);
		// The first button is the initial value. An empty array throws at buttons[0].
		if (buttons == null)
			buttons = new String[] { StringTable.getString(1436228518) };
		final JOptionPane pane = new JOptionPane(message, type, JOptionPane.DEFAULT_OPTION, null,
				buttons, buttons[0]);
		pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// VALUE_PROPERTY also fires for non-String values and for the reset to
				// UNINITIALIZED_VALUE, which is itself a String. Only a button text closes the
				// window.
				if (!(e.getNewValue() instanceof String) || e.getNewValue() == JOptionPane.UNINITIALIZED_VALUE)
					return;
				// The window is closed before the listener runs.
				dispose();
				if (listener != null)
					listener.actionPerformed(new ActionEvent(MessageDialog.this,
							ActionEvent.ACTION_PERFORMED, (String)e.getNewValue()));
			}
		});
		getContentPane().add(pane);
		// Sizes the window to the option pane and places it by the parent.
		packRelativeTo(parent);
		setVisible(true);
	}
}
