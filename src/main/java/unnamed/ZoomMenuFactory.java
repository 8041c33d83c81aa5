/*
 * Builds the zoom menu as a group of radio items, one per percentage. Choosing one stores it under
 * editor.zoom, sets it on the panel's board view and repacks the window to the size the board now
 * asks for.
 */
package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/** The zoom menu: the board's size as a share of its normal size, kept in the preferences. */
public class ZoomMenuFactory {
    /**
     * Percentages of the normal board size, in menu order; 100 is also the value assumed when no
     * zoom is stored.
     */
    private static final int[] ZOOMS = {50, 75, 100, 150, 200};

    public static JMenuItem createMenu(final BasePanel panel) {
        JMenu menu = new JMenu(StringTable.getString(1096335343));
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < ZOOMS.length; i++) {
            final int zoom = ZOOMS[i];
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(
                StringTable.getFormattedValue(1096335344, new Integer(zoom)));
            // A stored zoom that is not in ZOOMS leaves every item unselected; the ButtonGroup
            // added below keeps at most one selected.
            item.setSelected(zoom == Preferences.get("editor.zoom", 100));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Preferences.set("editor.zoom", zoom);
                    panel.getBoardView().setZoom(zoom);
                    // The window takes the size the new zoom asks for.
                    Window window = (Window)panel.getTopLevelAncestor();
                    // A panel that is not inside a window yet gets the new zoom without any
                    // resize.
                    if (window != null)
                        window.pack();
                }
            });
            group.add(item);
            menu.add(item);
        }
        return menu;
    }
}
