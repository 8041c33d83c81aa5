package unnamed;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * The properties of a game: its kind, title and players, and its rules with the clock.
 */
public class PropertiesDialog extends BaseDialog {
    public PropertiesDialog(AppContext context, GameState game, Component parent) {
        super(StringTable.getString(-903340704), parent);
        // The kind's text key is offset by the type's index, so the type order must match the
        // string table's order.
        getContentPanel().add("x=0,xGrow=t", new JLabel(StringTable.getString(-1388380729 + game.type.index)));
        getContentPanel().add("x=0", new JLabel(GamePanel.buildTitle(game)));
        RulesPanel rules = new RulesPanel(game.getRules(), false);
        rules.setShowRules(true);
        getContentPanel().add("x=0,yGrow=t", rules);
        addCloseButton(StringTable.getString(1436228518));
        centerOn(parent);
        // Shown only once it is fully built.
        setVisible(true);
    }
}
