/*
 * Shows a dialog with two labelled text fields and two buttons. On okButton it sends the entered
 * names to the FileItem; either button closes the dialog. The constructor lays the fields out with
 * constraint strings, centres the dialog on its parent and shows it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SettingsDialog
	extends BaseDialog
	implements ActionListener {
	private final FileItem listener;
	private JTextField nameField;
	private JTextField valueField;
	private JButton okButton;

	/**
	 * Creates a new SettingsDialog object.
	 * 
	 * @param l Receives the entered names.
	 * @param parent Parent window
	 */
	public SettingsDialog(
		FileItem l,
		JFrame parent) {
		super(StringTable.getString(-809883780), parent);
		listener = l;
		getContentPanel().add(
			"xSpan=2,xGrow=f,yGrow=t",
			new HeaderLabel(StringTable.getString(-809883779), 0x1E));
		getContentPanel().add("x=0,xSpan=1,yGrow=f", new JLabel(StringTable.getString(-478254137)));
		getContentPanel().add("xGrow=t", nameField = new JTextField());
		getContentPanel().add("x=0,xGrow=f", new JLabel(StringTable.getString(-478254174)));
		getContentPanel().add(valueField = new JTextField());
		addButton(StringTable.getString(1436228510), this);
		// Only this button's reference is kept, so actionPerformed can tell it apart; the other
		// button just disposes the dialog.
		okButton = addButton(StringTable.getString(1436228518), this);
		centerOn(parent);
		setVisible(true);
	}
	/**
	 * Sends out the new settings if the OK button was pressed, then closes.
	 */
	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == okButton) {
			String name = NameValidator.normalize(nameField.getText().trim());
			String value = NameValidator.normalize(valueField.getText().trim());
			// Both fields are trimmed and normalized first. Equal values go out as one SETUP slot;
			// otherwise name goes to primaryA and value to secondaryA.
			if (name.equals(value)) {
				listener.sendNamedSlot(name, MoveKind.SETUP);
			} else {
				String[] skv = new String[] { name, value };
				Move[] kinds =
					new Move[] { MoveKind.primaryA, MoveKind.secondaryA };
				listener.sendSlots(skv, kinds);
			}
		}
		dispose();
	}
}
