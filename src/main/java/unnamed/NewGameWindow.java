package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.igoweb.go.Rules;

/**
 * Asks for what a new game record starts with: board size, handicap, komi and rules. OK makes the
 * record's tree (getContent), with the handicap stones set up on the root; Cancel leaves it null.
 * The window closes either way.
 */
public class NewGameWindow extends BaseDialog implements ActionListener {
    /**
     * Board sizes run from 2 to 38, starting at 19. Handicap runs from 0 to 9.
     */
    private final JSpinner size = new JSpinner(new SpinnerNumberModel(19, 2, 38, 1));
    private final JSpinner handicap = new JSpinner(new SpinnerNumberModel(0, 0, 9, 1));
    /**
     * The default komi comes from 19x19 rules whatever size is chosen. Komi runs from -100 to 100
     * in half points.
     */
    private final JSpinner komi = new JSpinner(new SpinnerNumberModel(
        (double)new Rules(19).getDefaultKomi(), -100.0, 100.0, 0.5));
    private final JComboBox rules = new JComboBox(new String[] {
        StringTable.getString(1096335352), StringTable.getString(1096335353)});
    private Delegate content;

    public NewGameWindow() {
        super(StringTable.getString(-382651066));
        add(1096335348, size);
        add(1096335349, handicap);
        add(1096335350, komi);
        add(1096335351, rules);
        addButton(StringTable.getString(1436228518), this);
        addCloseButton(StringTable.getString(1436228510));
        centerOn(null);
        setVisible(true);
    }

    private void add(int label, java.awt.Component field) {
        getContentPanel().add("x=0,xGrow=f", new JLabel(StringTable.getString(label)));
        getContentPanel().add("xGrow=t", field);
    }

    /** The new record's tree, or null if the window was cancelled or is still open. */
    public Delegate getContent() {
        return content;
    }

    /** OK: makes the record and closes the window. */
    public void actionPerformed(ActionEvent e) {
        // What is typed in a spinner counts too, even if it was not yet confirmed.
        for (JSpinner s : new JSpinner[] { size, handicap, komi }) {
            try {
                s.commitEdit();
            } catch (java.text.ParseException ex) {
                // An unreadable entry keeps the spinner's last value.
            }
        }
        int n = ((Number)size.getValue()).intValue();
        // Index 0 of the combo box is Japanese and anything else is Chinese, so the order of the
        // two texts matters.
        Rules r = new Rules(n, rules.getSelectedIndex() == 0 ? Rules.JAPANESE : Rules.CHINESE);
        r.setKomi(((Number)komi.getValue()).floatValue());
        int stones = ((Number)handicap.getValue()).intValue();
        r.setHandicap(stones);
        Delegate tree = new Delegate(r);
        Point2[] points = handicapPoints(n, stones);
        for (int i = 0; i < points.length; i++)
            tree.root.addProperty(new NodeProperty(17, 0, points[i]));
        // Only OK sets content, so a cancelled window leaves it null.
        content = tree;
        dispose();
    }

    /**
     * The usual points of the handicap stones: the four corner star points first, then the sides
     * and the centre. A handicap of 1, or one the board has no room for, places none.
     */
    static Point2[] handicapPoints(int size, int stones) {
        // The star points sit 3 lines in from the edge from size 13 up, else 2. Size 19 gives e=3,
        // far=15, mid=9.
        int e = size >= 13 ? 3 : 2, far = size - 1 - e, mid = size / 2;
        // There are no stones for 0 or 1 stone, for boards under 7, or for more than 4 stones on
        // an even board, which has no centre point. Size 8 with 5 stones gives none.
        if (stones < 2 || size < 7 || (stones > 4 && size % 2 == 0))
            return new Point2[0];
        Point2[] corners = {Point2.of(far, e), Point2.of(e, far), Point2.of(far, far), Point2.of(e, e)};
        Point2[] sides = {Point2.of(e, mid), Point2.of(far, mid), Point2.of(mid, e), Point2.of(mid, far)};
        Point2[] points = new Point2[stones];
        int n = 0;
        // Two stones take the opposite corners (far,e) and (e,far).
        for (int i = 0; i < Math.min(stones, 4); i++)
            points[n++] = corners[i];
        // Odd counts from 5 put the last stone in the centre; the sides fill in pairs.
        for (int i = 0; n < stones - stones % 2 * (stones > 4 ? 1 : 0); i++)
            points[n++] = sides[i];
        // Five stones: 4 corners, the side limit is 4, then the centre. Six stones: corners and
        // two sides. Seven: six plus the centre. Nine: all eight plus the centre.
        if (n < stones)
            points[n++] = Point2.of(mid, mid);
        return points;
    }
}
