package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A prompt that edits one value: its label (component 0) and its field (component 1). Enter in a
 * text field applies the value (apply), then tells the handler, who the value is typed for.
 */
public abstract class PromptAction extends JPanel {
    public PromptAction(String label, Component field, GameSeat.Handler handler) {
        // A 4-pixel gap between label and field.
        super(new BorderLayout(4, 0));
        setOpaque(false);
        // Add order makes the label component 0 and the field component 1.
        add(new JLabel(label), BorderLayout.WEST);
        add(field);
        // Only a text field gets Enter handling. Other fields must call apply themselves.
        if (field instanceof JTextField)
            ((JTextField) field).addActionListener(e -> {
                // The value is applied first, so the handler sees it.
                apply();
                handler.nameEntered();
            });
    }

    /** Puts the value typed where it belongs. */
    public abstract void apply();
}
