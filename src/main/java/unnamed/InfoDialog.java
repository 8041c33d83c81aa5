package unnamed;

import java.awt.Component;

import javax.swing.JLabel;

import org.igoweb.go.Rules;

/**
 * The count of a game's position at the current node of its tree: each side's score with its
 * parts (as the end-of-game message tells them), under the game's rules.
 */
public class InfoDialog extends BaseDialog {
    public InfoDialog(GameState game, Rules rules, NodeView tree, Component parent) {
        super(StringTable.getString(-1337055794), parent);
        // A fresh Game is loaded from the current node, so scoring leaves the shown game as it
        // was.
        Game position = new Game(rules);
        position.load(tree.getCurrentNode());
        position.score();
        // Colour 1 is listed first, then colour 0, each score formatted with ClockPanel's number
        // format.
        for (int colour = 1; colour >= 0; colour--)
            getContentPanel().add("x=0,xGrow=t", new JLabel(StringTable.getFormattedArray(-809883773,
                new Object[] { Integer.valueOf(colour), ClockPanel.NUMBER_FORMAT.format(position.getScore(colour)) })));
        addCloseButton(StringTable.getString(1436228518));
        centerOn(parent);
        setVisible(true);
    }
}
