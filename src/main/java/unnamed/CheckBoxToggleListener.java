package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public final class CheckBoxToggleListener implements ActionListener {

    public CheckBoxToggleListener(final InputValidator ownerValidator, final JCheckBox toggle, final AppContext context, final int optionIndex, final NameValidator optionKey) {
        owner = ownerValidator;
        checkBox = toggle;
        target = context;
        index = optionIndex;
        key = optionKey;
    }

    /**
     * Mirrors the check box into the context: selected sets the option at this index for the key's
     * name, unselected clears it.
     */
    public void actionPerformed(final ActionEvent actionEvent) {
        if (checkBox.isSelected()) {
            target.setOption(index, key.name);
            return;
        } else {
            target.clearOption(index, key.name);
            return;
        }
    }

    private final InputValidator owner;
    private final JCheckBox checkBox;
    private final AppContext target;
    private final int index;
    private final NameValidator key;
}
