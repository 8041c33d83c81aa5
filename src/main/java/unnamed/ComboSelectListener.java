/*
 * Locks the validator when the combo box's entry at index 1 is selected, and unlocks it for any
 * other index, including -1 when nothing is selected.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public final class ComboSelectListener implements ActionListener {
    public ComboSelectListener(final InputValidator validator) {
        this.innerThis = validator;
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        InputValidator.setLocked(this.innerThis, ((JComboBox)actionEvent.getSource()).getSelectedIndex() == 1);
    }

    private final InputValidator innerThis;
}
