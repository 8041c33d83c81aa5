package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The window where the user sets the game server's host and port. OK stores them in the
 * preferences, where WelcomeWindow.defaultConnection reads them for the next connection.
 */
public class LoginDialog extends BaseDialog implements ActionListener {
	private final TextField hostField;
	private final JSpinner portField;
	private final JButton closeButton;

	public LoginDialog(AppWindow parent) {
		super(StringTable.getString(-382651069), parent);
		hostField = new TextField(Preferences.get("n0&FI uj", Config.getText("defaultHost")), 20, this);
		// The port is limited to 1 to 65535 in steps of 1. The stored value comes first, then the
		// configured default.
		portField = new JSpinner(new SpinnerNumberModel(
				Preferences.get("ia9sW4oV", Config.getInt("defaultPort")), 1, 65535, 1));
		// The "#" pattern shows the port without grouping separators: 6789, not 6,789.
		portField.setEditor(new JSpinner.NumberEditor(portField, "#"));
		getContentPanel().add(new JLabel(StringTable.getString(-382651073)));
		getContentPanel().add(hostField);
		getContentPanel().add("x=0", new JLabel(StringTable.getString(-382651072)));
		getContentPanel().add(portField);
		addButton(StringTable.getString(1436228518), this);
		// The close button is kept so that actionPerformed can tell it apart from OK and from
		// Enter in the host field.
		closeButton = addButton(StringTable.getString(1436228510), this);
		centerOn(parent);
		setResizable(false);
		setVisible(true);
	}

	/** OK, or Enter in the host field, stores the host and port; both buttons close the window. */
	public void actionPerformed(ActionEvent e) {
		// Every source but the close button stores: OK, and Enter in the host field.
		if (e.getSource() != closeButton) {
			try {
				// Takes a port that was typed but not yet confirmed.
				portField.commitEdit();
			} catch (ParseException ex) {
				// The port that was last valid stays.
			}
			Preferences.set("n0&FI uj", hostField.getText().trim());
			// The model was built from ints, so its value is an Integer.
			Preferences.set("ia9sW4oV", ((Integer)portField.getValue()).intValue());
		}
		dispose();
	}
}
