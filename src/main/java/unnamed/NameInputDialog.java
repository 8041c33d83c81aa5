/*
 * Shows a dialog whose text field starts with the current user's name followed by ": ". Any button
 * other than the cancel button passes the field's text to owner.announce. Every button closes the
 * dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

/** A dialog for the user to write an announcement, which the server sends to every user. **/
public class NameInputDialog extends BaseDialog implements ActionListener
{   private final JButton cancelButton;
    private final TextField nameField;
    private final AppContext owner;

    public NameInputDialog(AppContext owner, AppWindow view)
    {   super(StringTable.getString(-903340802), view);
        this.owner = owner;
        getContentPanel().add(new JLabel(
            StringTable.getString(-903340745)
        ) );
        nameField = new TextField(owner.getUser().name + ": ", 40, this);
        getContentPanel().add("x=0", nameField);
        cancelButton = addButton(StringTable.getString(1436228510), this);
        addButton(StringTable.getString(1436228518), this);
        pack();
        setVisible(true);
    }

    public void actionPerformed(ActionEvent evt)
    {   if(evt.getSource() != cancelButton) {
            String name = nameField.getText();
            // Text that is empty or still equals the untouched prefix is dropped, so only text the
            // user actually edited is announced.
            if(name.length() > 0
                && ! name.equals(owner.getUser().name + ": ") )
            {   owner.announce(name);
            }
        }
        dispose();
    }

    public void onShow()
    {   super.onShow();
        // Focus goes to the field once the dialog appears.
        nameField.requestFocus();
    }
}
