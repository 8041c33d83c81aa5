package unnamed;

import java.awt.CardLayout;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.igoweb.go.Rules;

/**
 * The rules of a proposal: board size, rule set, handicap, komi and the clock (its kind, main
 * time, period and periods or stones). While enabled the fields edit them; otherwise, when shown,
 * a line tells them (greyed when disabled), or the panel is empty. With default settings the
 * handicap and komi are the server's choice and cannot be edited. The labels of the values that
 * differ from the base rules (those of the proposal answered) are bold.
 */
public class RulesPanel extends JPanel {
    private final boolean editable;
    /**
     * Board sizes 2 to 19, starting at 19.
     */
    private final JSpinner size = new JSpinner(new SpinnerNumberModel(19, 2, 19, 1));
    private final JComboBox ruleSet = new JComboBox(new String[] {
        StringTable.getString(1096335352), StringTable.getString(1096335353)});
    private final JSpinner handicap = new JSpinner(new SpinnerNumberModel(0, 0, 9, 1));
    /**
     * Half-point steps; values compares komi doubled, so 6.5 counts as 13.
     */
    private final JSpinner komi = new JSpinner(new SpinnerNumberModel(6.5, -100.0, 100.0, 0.5));
    private final JComboBox timeSystem = new JComboBox(new String[] {
        StringTable.getString(2031923706), StringTable.getString(2031923707),
        StringTable.getString(2031923708), StringTable.getString(2031923709)});
    /**
     * Minutes: getRules multiplies by 60 (10 gives 600 seconds), and setRules divides, dropping
     * leftover seconds (90 s shows as 1).
     */
    private final JSpinner mainTime = new JSpinner(new SpinnerNumberModel(10, 0, 600, 1));
    private final JSpinner periodTime = new JSpinner(new SpinnerNumberModel(30, 1, 3600, 1));
    private final JSpinner periods = new JSpinner(new SpinnerNumberModel(5, 1, 100, 1));
    /**
     * The order must match the texts array in the constructor and the array from values, since the
     * label at i is bolded by comparing value i.
     */
    private final JComponent[] fields = { size, ruleSet, handicap, komi, timeSystem, mainTime, periodTime, periods };
    private final JLabel[] labels = new JLabel[fields.length];
    private final JLabel summary = new JLabel();
    private final JPanel edit = new JPanel(new CellGridLayout());
    private Rules rules;
    private Rules base;
    private boolean defaulted;
    private boolean show;
    private boolean disabled;
    private boolean enabled;

    public RulesPanel(Rules rules, boolean editable) {
        super(new CardLayout());
        this.editable = editable;
        // String ids of the labels, in the order of fields.
        int[] texts = { 1096335348, 1096335351, 1096335349, 1096335350, 2031923705, 2031923710, 2031923711,
            2031923712 };
        for (int i = 0; i < fields.length; i++) {
            labels[i] = new JLabel(StringTable.getString(texts[i]));
            // Label in column 0; the field beside it takes the spare width.
            edit.add("x=0,xGrow=f", labels[i]);
            edit.add("xGrow=t", fields[i]);
        }
        add(edit, "edit");
        add(summary, "show");
        // Empty card shown when the panel is neither edited nor shown.
        add(new JPanel(), "none");
        setRules(rules);
        update();
    }

    /** The rules as the fields set them. */
    public Rules getRules() {
        // Index 0 is Japanese; any other index gives Chinese.
        Rules r = new Rules(((Number) size.getValue()).intValue(),
            ruleSet.getSelectedIndex() == 0 ? Rules.JAPANESE : Rules.CHINESE);
        r.setHandicap(((Number) handicap.getValue()).intValue());
        r.setKomi(((Number) komi.getValue()).floatValue());
        r.setTimeSystem(timeSystem.getSelectedIndex());
        r.setMainTime(((Number) mainTime.getValue()).intValue() * 60);
        r.setPeriodTime(((Number) periodTime.getValue()).intValue());
        r.setPeriods(((Number) periods.getValue()).intValue());
        return r;
    }

    /**
     * Rules a game can be played by: the handicap fits the board and an absolute clock has time.
     * (This is also Swing's test of a laid-out component, so the panel lays itself out whenever
     * it is placed: see setBounds.)
     */
    public boolean isValid() {
        // rules stays null until the constructor reaches setRules, and Swing may ask before then.
        if (rules == null)
            return false;
        Rules r = getRules();
        // A handicap with no stone points for this board size cannot be played.
        if (r.getHandicap() > 0 && NewGameWindow.handicapPoints(r.size, r.getHandicap()).length == 0)
            return false;
        // An absolute clock needs main time; the other systems may start at 0.
        return r.getTimeSystem() != Rules.TIME_ABSOLUTE || r.getMainTime() > 0;
    }

    public void setRules(Rules rules) {
        // A copy, so the caller's later changes to its object do not alter the comparison with
        // base.
        this.rules = new Rules(rules);
        size.setValue(Integer.valueOf(rules.size));
        ruleSet.setSelectedIndex(rules.getType() == Rules.CHINESE ? 1 : 0);
        handicap.setValue(Integer.valueOf(rules.getHandicap()));
        komi.setValue(Double.valueOf(rules.getKomi()));
        timeSystem.setSelectedIndex(rules.getTimeSystem());
        mainTime.setValue(Integer.valueOf(rules.getMainTime() / 60));
        // The spinners' minimum is 1, so a 0 period time or count comes back from getRules as 1.
        periodTime.setValue(Integer.valueOf(Math.max(1, rules.getPeriodTime())));
        periods.setValue(Integer.valueOf(Math.max(1, rules.getPeriods())));
        update();
    }

    /** The rules of the proposal answered, or null. */
    public void setBaseRules(Rules base) {
        this.base = base;
        update();
    }

    public void showDefaulted(boolean defaulted) {
        this.defaulted = defaulted;
        update();
    }

    public void setShowRules(boolean show) {
        this.show = show;
        update();
    }

    public void setRulesDisabled(boolean disabled) {
        this.disabled = disabled;
        update();
    }

    public void setRulesEnabled(boolean enabled) {
        this.enabled = enabled;
        update();
    }

    private void update() {
        // Fields are editable only when the panel is both editable and enabled.
        boolean editing = enabled && editable;
        for (int i = 0; i < fields.length; i++)
            fields[i].setEnabled(editing && !(defaulted && (fields[i] == handicap || fields[i] == komi)));
        // The stored rules are compared, not the fields' edits; with no base nothing is bold.
        int[] now = values(rules), then = base == null ? now : values(base);
        for (int i = 0; i < labels.length; i++)
            labels[i].setFont(labels[i].getFont().deriveFont(now[i] != then[i] ? Font.BOLD : Font.PLAIN));
        StringBuffer text = new StringBuffer("<html>");
        for (int i = 0; i < labels.length; i++)
            text.append(i == 0 ? "" : i % 4 == 0 ? "<br>" : ", ").append(labels[i].getText()).append(' ')
                .append(fields[i] instanceof JComboBox ? ((JComboBox) fields[i]).getSelectedItem()
                    : ((JSpinner) fields[i]).getValue());
        summary.setText(text.append("</html>").toString());
        // The summary is greyed, not hidden, while the rules are disabled.
        summary.setEnabled(!disabled);
        ((CardLayout) getLayout()).show(this, editing ? "edit" : show ? "show" : "none");
    }

    /** Lays out the cards and their fields, which validation, asking isValid, leaves alone. */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // Layout is done here because the isValid override can stop Swing's validation from laying
        // out.
        doLayout();
        for (int i = 0; i < getComponentCount(); i++)
            getComponent(i).validate();
    }

    private static int[] values(Rules r) {
        // Komi is doubled and rounded so half points compare as integers.
        return new int[] { r.size, r.getType(), r.getHandicap(), Math.round(r.getKomi() * 2), r.getTimeSystem(),
            r.getMainTime(), r.getPeriodTime(), r.getPeriods() };
    }
}
