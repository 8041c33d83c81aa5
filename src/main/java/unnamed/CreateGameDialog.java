/*
 * Collects a title, a name, a description, a check-box option and a two-choice combo setting, then
 * asks the AppContext to create a room from them. After OK the dialog listens to the manager and
 * locks both buttons until an event of kind 123 or 124 arrives: 123 disables the parent component,
 * shows an information message and closes the dialog, while 124 unlocks the buttons and shows an
 * error message. The created and disposed flags decide whether closing or a kind-124 event
 * re-enables the parent component.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class CreateGameDialog
    extends BaseDialog
    implements ActionListener, GameListener
{
    private final TextField titleField = new TextField();
    private final TextField nameField = new TextField();
    private final TextArea descriptionArea = new TextArea();
    private final JComboBox comboBox =
        new JComboBox(
            new Object [] {
                StringTable.getString(-903340675),
                StringTable.getString(-903340711) });
    private final JCheckBox checkBox =
        new JCheckBox(StringTable.getString(-903340714));
    private final JComponent parentComponent;
    private final JButton okButton;
    private final JButton cancelButton;
    private final AppContext manager;
    private boolean created = false;
    private boolean disposed = false;

    public CreateGameDialog(AppWindow parentWindow, AppContext manager,
      JComponent parentComponent) {
        super(StringTable.getString(-903340627), parentWindow);
        this.manager = manager;
        this.parentComponent = parentComponent;

        JComponent panel = getContentPanel();

        panel.add("xGrow=f,yGrow=f,xSpan=2", new HeaderLabel(StringTable.getString(-903340631), 20));
        panel.add("x=0,xSpan=1", new JLabel(StringTable.getString(-903340634)));
        panel.add("xGrow=t", titleField);
        panel.add("x=0,xGrow=f", new JLabel(StringTable.getString(-903340747)));
        panel.add(nameField);
        panel.add("x=0,xSpan=2", checkBox);
        panel.add("x=0,xSpan=1", new JLabel(StringTable.getString(-903340607)));
        panel.add(comboBox);
        // Index 1 is preselected; actionPerformed passes true to createRoom exactly when index 1
        // is chosen.
        comboBox.setSelectedIndex(1);

        panel.add("x=0,xSpan=2", new JLabel(StringTable.getString(-903340672)));

        JComponent scrollable =
            new JScrollPane(descriptionArea,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        panel.add("x=0,yGrow=t", scrollable);

        okButton = addButton(StringTable.getString(1436228518), this);
        cancelButton = addButton(StringTable.getString(1436228510), this);

        centerOn(parentWindow);
        setVisible(true);
    }

    /**
     * Any source other than the cancel button counts as OK. Input that InputValidator.validate
     * rejects leaves the dialog as it was; otherwise the dialog starts listening before createRoom
     * runs.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == cancelButton) {
            dispose();
        } else {
            if (!InputValidator.validate(titleField.getText(),
                nameField.getText(), descriptionArea.getText(), false)) {
                return;
            }

            manager.addListener(this);
            // The name is trimmed, but the title and description are passed as typed.
            manager.createRoom(nameField.getText().trim(), titleField.getText(),
                descriptionArea.getText(), checkBox.isSelected(),
                (comboBox.getSelectedIndex() == 1));
            okButton.setEnabled(false);
            cancelButton.setEnabled(false);
            // While created is true, dispose does not re-enable the parent; a kind-124 event
            // resets it to false.
            created = true;
        }
    }

    public void onEvent(GameEvent evt) {
        if (evt.kind == 123) {
            parentComponent.setEnabled(false);
            manager.removeListener(this);
            new MessageDialog(StringTable.getString(-903340709),
                StringTable.getString(-903340810), JOptionPane.INFORMATION_MESSAGE,
                null);
            dispose();
        } else if (evt.kind == 124) {
            // If the dialog was closed while created was true, dispose skipped re-enabling the
            // parent, so it is done here instead.
            if (disposed) {
                parentComponent.setEnabled(true);            
            }
            okButton.setEnabled(true);
            cancelButton.setEnabled(true);
            manager.removeListener(this);
            created = false;
            new MessageDialog(StringTable.getString(1436228515),
                StringTable.getString(-903340800), JOptionPane.ERROR_MESSAGE,
                this);
        }
    }

    /**
     * Enlarges the layout's preferred size by half in each direction, e.g. 300x200 becomes
     * 450x300.
     */
    public Dimension getPreferredSize() {
        Dimension superSize = super.getPreferredSize();
        return new Dimension(superSize.width * 3 / 2, superSize.height * 3 / 2);
    }

    public void dispose() {
        disposed = true;
        if (!created) {
            parentComponent.setEnabled(true);            
        }
        super.dispose();
    }
}
