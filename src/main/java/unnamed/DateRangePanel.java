/*
 * Lists the store's entries for one chosen calendar month and lets the user delete them. The year
 * and month boxes fix a half-open time range. updateRange asks the store to load that range, and
 * syncSelection makes the list model match the store's entries inside it. The store listener runs
 * syncSelection again on events of kind 112 or 113. Deletion goes through removeEntry, which
 * checks isEditable first. dispose removes the listener that the constructor added.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class DateRangePanel extends BaseDialog {
    private final AppContext store;
    private JComboBox yearBox = new JComboBox();
    private JComboBox monthBox = new JComboBox();
    /**
     * Orders entries by time, oldest first, by comparing instead of subtracting, so the sign stays
     * right for any two long values.
     */
    private SelectionModel selection = new SelectionModel(new Comparator() {
        public int compare(Object o1, Object o2) {
            Entry e1 = (Entry)o1;
            Entry e2 = (Entry)o2;
            return e1.time > e2.time
                 ? 1
                 : e1.time == e2.time
                 ? 0
                 : -1;

        }
    });
    private ListScrollPane eventList =
          new ListScrollPane(
                new DefaultListCellRenderer() {
                    // Each cell shows the entry title, a dash, and its short date and time. A null
                    // value gives an empty cell.
                    private DateFormat dateFormat = 
                            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                    private final int fontHeight = UIManager.getInt("org.igoweb.fontH");
                    public Component getListCellRendererComponent(
                            JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
                    {
                        Entry entry = (Entry) value;
                        
                        setText(entry == null ? ""
                                              : entry.title.getText(Messages.getInstance())
                                                      + " \u2014 "
                                                      + dateFormat.format(new Date(entry.time)));
                        setBackground(UIManager.getColor(
                                isSelected
                                ? "ComboBox.selectionBackground"
                                : "org.igoweb.inputBg"
                        ));
                        // Entries the user may not delete are drawn disabled. canEdit is false for
                        // null.
                        setEnabled(list.isEnabled() && canEdit(entry));
                        return this;
                    }
                    // Both minimum and preferred size are a square one font height on a side.
                    public Dimension getMinimumSize() {
                        return new Dimension(fontHeight, fontHeight);
                    }
                    public Dimension getPreferredSize() {
                        return getMinimumSize();
                    }
                },
                4,
                selection);
    /**
     * These map the formatted strings shown in the boxes back to Calendar year and month numbers.
     */
    private HashMap yearValues = new HashMap();
    private HashMap monthValues = new HashMap();
    /**
     * startTime is inclusive and endTime exclusive, matching TreeMap.subMap.
     */
    private long startTime, endTime;
    
    private GameListener refreshListener = new GameListener() {
        public void onEvent(GameEvent e) {
            if (e.kind == 112
             || e.kind == 113) {
                syncSelection();
            }
        }
    };
    
    public DateRangePanel(AppContext store, AppWindow parent) {
        super(StringTable.getString(-903340459), parent);
        
        this.store = store;
        // Set up the box of years
        Calendar c = Calendar.getInstance();
        // The year box holds one item for each year from the year of a fixed timestamp through the
        // current year. So an item's index is its year minus startYear, which the selection below
        // relies on.
        int thisYear = c.get(Calendar.YEAR);
        c.setTime(new Date(1101067253126L));
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        int startYear = c.get(Calendar.YEAR);
        for (int i = startYear; i <= thisYear; ++i) {
            c.set(Calendar.YEAR, i);
            String yearString = yearFormat.format(c.getTime());
            yearBox.addItem(yearString);
            yearValues.put(yearString, new Integer(i));
        }
        
        // Set up the box of months
        yearFormat.applyPattern("MMMMM");
        // Months are added contiguously from the calendar's minimum, so an item's index is its
        // month minus that minimum.
        for (int i = c.getMinimum(Calendar.MONTH);
             i <= c.getMaximum(Calendar.MONTH);
             ++i)
        {
            c.set(Calendar.MONTH, i);
            String monthString = yearFormat.format(c.getTime());
            monthBox.addItem(monthString);
            monthValues.put(monthString, new Integer(i));
        }
        
        // Set the year and month to the most recent event.
        TreeMap eTree = store.getEntries();
        // The map's keys are Long times, so lastKey is the newest entry. With no entries, both
        // boxes stay on the first item they were given.
        if (!eTree.isEmpty()) {
            Long lastKey = (Long)eTree.lastKey();
            c.setTime(new Date(lastKey.longValue()));
            // For example, a newest entry two years after startYear selects year index 2.
            yearBox.setSelectedIndex(c.get(Calendar.YEAR) - startYear);
            monthBox.setSelectedIndex(c.get(Calendar.MONTH) - c.getMinimum(Calendar.MONTH));
        }
        
        getContentPanel().add("xSpan=2,yGrow=f",
                new HeaderLabel(StringTable.getString(-903340685), 15));
        
        // Add the year/month boxes to the dialog
        getContentPanel().add("x=0,xSpan=1,xGrow=t", yearBox);
        getContentPanel().add(monthBox);
        store.addListener(refreshListener);
        getContentPanel().add("x=0,xSpan=2,yGrow=t", eventList);
        
        // When the selected year or month are changed, update the range.
        ActionListener updateListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateRange();
            }
        };
        // The listeners are attached after the initial setSelectedIndex calls, so those calls
        // trigger no update. The explicit updateRange call below loads the first range.
        yearBox.addActionListener(updateListener);
        monthBox.addActionListener(updateListener);
        
        // Set initial values
        updateRange();
        
        // Events from the list carry the Entry to delete in their detail field.
        eventList.addListener(new GameListener() {
            public void onEvent(GameEvent e) {
                removeEntry((Entry)e.detail);
            }
        });
        
        addButton(StringTable.getString(1436228514),
          new ActionListener() { public void actionPerformed(ActionEvent e) {
            dispose();
        }});
        centerOn(parent);
        setVisible(true);
    }
    
    /**
     * Makes the selection hold exactly the store's entries in [startTime, endTime). Every current
     * member starts as a candidate for removal. Each entry in range is struck off that list if
     * present and added otherwise. Whatever is left is removed, and listeners are told once, only
     * if something changed. For example, a selection of {A, B} with {B, C} in range adds C,
     * removes A, and fires once.
     */
    private void syncSelection() {
        ArrayList toRemove = new ArrayList(selection);
        boolean change = false;
        TreeMap eTree = store.getEntries();
        
        for (Iterator iter = eTree.subMap(
                    new Long(startTime),
                    new Long(endTime)).values().iterator();
                iter.hasNext();)
        {
            Entry e = (Entry) iter.next();
            // remove works by equals and returns false when the entry was not already selected.
            if (!toRemove.remove(e)) {
                change = true;
                selection.add(e);
            }
        }
        if (change || !toRemove.isEmpty()) {
            selection.removeAll(toRemove);
            selection.fireChanged();
        }
    }
    
    /**
     * Builds the first millisecond of the chosen month and the first millisecond of the next
     * month, then loads that range and syncs the list. Calendar.add rolls December forward to
     * January of the following year.
     */
    public void updateRange() {
        int year = ((Integer)yearValues.get(yearBox.getSelectedItem())).intValue();
        int month = ((Integer)monthValues.get(monthBox.getSelectedItem())).intValue();
        
        Calendar c = Calendar.getInstance();
        // Setting each field to its minimum gives day 1 at 00:00:00.000.
        c.set(year, month, c.getMinimum(Calendar.DATE));
        c.set(Calendar.HOUR_OF_DAY, c.getMinimum(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, c.getMinimum(Calendar.MINUTE));
        c.set(Calendar.SECOND, c.getMinimum(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, c.getMinimum(Calendar.MILLISECOND));
        startTime = c.getTime().getTime();
        c.add(Calendar.MONTH, 1);
        endTime = c.getTime().getTime();
        // After asking the store to load the range, the list is synced with what the store already
        // holds in it.
        store.loadRange(startTime, endTime);
        syncSelection();
    }
    
    /**
     * Removes the store listener so the store stops calling back into the closed dialog.
     */
    public void dispose() {
        store.removeListener(refreshListener);
        super.dispose();
    }
    
    public String getPersistKey() {
        return "i\"9}02NQ";
    }
    
    /**
     * An editable entry is deleted by its time key. Otherwise a warning dialog is shown that
     * includes the webHost setting.
     */
    private void removeEntry(Entry e) {
        if (canEdit(e)) {
            store.deleteEntry(e.time);
        } else {
            new MessageDialog(
                StringTable.getString(-903340547),
                StringTable.getFormattedValue(-903340630, Config.getText("webHost")),
                JOptionPane.WARNING_MESSAGE,
                this);
        }
    }

    /**
     * Returns <code>true</code> if the specified event is removable in this
     * store.
     * @param  entry  the entry to test
     * @return <code>true</code> if the specified event is removable in this
     *         store
     */
    public boolean canEdit(Entry entry) {
        return isEditable(entry, store);
    }

    /**
     * Returns <code>true</code> if the specified event is removable in the
     * specified store.
     * @param  entry  the entry to test
     * @param  store  the store in which to remove the entry
     * @return <code>true</code> if the specified event is removable in this
     *         store
     */
    public static boolean isEditable(Entry entry, AppContext store) {
        // True only for a non-null entry that is unrestricted, or whose user has an auth level of
        // 4 or more, or whose user is a member with the entry's time on the AccessList for the
        // store's account.
        return entry != null
            && (!entry.restricted
                || store.getUser().getAuthLevel() >= 4
                || (store.getUser().isMember()) && AccessList.contains(entry.time, store.getAccount()));
    }
}
