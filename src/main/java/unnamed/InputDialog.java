/*
 * Asks for one line of text in a dialog that the constructor builds, registers and shows. On any
 * action except the close button, the trimmed text is checked by NameValidator. A valid value goes
 * to the caller's listener as the command of a new ActionEvent, and the dialog is disposed. An
 * invalid value leaves the dialog open behind an error dialog that shows the value and
 * NameValidator.MAX_LENGTH.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class InputDialog extends BaseDialog implements ActionListener
{
	public InputDialog(int headerKey, Component parent, ActionListener listener, AppContext appContext)
	{
		this(headerKey, parent, "", listener, appContext);
	}

	public InputDialog(int headerKey, Component parent, String defaultValue, ActionListener listener,
			AppContext appContext)
	{
		super(StringTable.getString(-903340571), parent);
		actionListener = listener;
		getContentPanel().add(new HeaderLabel(StringTable.getString(headerKey), 15));
		getContentPanel().add("x=0", inputField = new TextField(defaultValue, this));
		addButton(StringTable.getString(1436228518), this);
		closeButton = addButton(StringTable.getString(1436228510), this);
		centerOn(parent);
		setResizable(false);
		GameListeners.register(appContext, this);
		// Shown last, so the field, buttons, position and listener registration are all in place
		// when the dialog appears.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == closeButton)
		{
			dispose();
			return;
		}
		String value = inputField.getText().trim();
		if (NameValidator.isValid(value))
		{
			actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, value));
			dispose();
		} else
		{
			new ErrorDialog(StringTable.getFormattedArray(-903340799, new Object[] { value, new Integer(NameValidator.MAX_LENGTH) }), this);
		}
	}

	public void onShow()
	{
		super.onShow();
		inputField.requestFocus();
	}

	private final JButton closeButton;
	private final TextField inputField;
	private final ActionListener actionListener;
}
