/*
 * Builds a playback panel with a save and export file menu, a toolbar and a comment view. Saving
 * and exporting read the game and current position through the GameMenuOwner given to the
 * constructor.
 */
package unnamed;

import java.awt.LayoutManager2;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class PlaybackMenu extends BasePanel
{
    public PlaybackMenu(GameMenuOwner owner, Delegate delegate,
        TimeSlider slider)
    {
        super(delegate, slider, null);
        this.owner = owner;
        setActive(true);
    }

    @Override
    public void initialize(Delegate delegate, LayoutManager2 l)
    {
        super.initialize(delegate, l);
        // Menu items
        boolean standalone = StringTable.isStandalone();
        ArrayList fileMenuItems = new ArrayList();
        // The primary item leads the menu, with a null after it, only when both it and its target
        // are set.
        if (primaryItem != null&& primaryTarget != null)
        {
            fileMenuItems.add(primaryItem);
            fileMenuItems.add(null);
        }
        fileMenuItems.add(saveItem = new JMenuItem(StringTable.getString
            (-903340612)));
        saveItem.addActionListener(this);
        // Save and export are enabled only in the standalone program.
        saveItem.setEnabled(standalone);
        fileMenuItems.add(exportItem = new JMenuItem(StringTable.getString
            (-903340570)));
        exportItem.addActionListener(this);
        exportItem.setEnabled(standalone);
        JMenuItem[] map = (JMenuItem[])fileMenuItems.toArray
            (new JMenuItem[0]);
        setMenuItems(map);

        // Toolbar
        new Toolbar(this).createComponent().setItemAction((ActionListener)null);
    }

    @Override
    public JComponent createContentPanel()
    {
        return new ViewPanel(getCommentDocument());
    }

    @Override
    public void addButtons(ArrayList items)
    {
        items.add(newButton);
        items.add(openButton);
        super.addButtons(items);
        items.add(helpButton);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == saveItem)
        {
            // Saves the controller's current position together with the game.
            GameListeners.forSession(GameMenuOwner.getContext(owner))
                .saveGame(this, GameMenuOwner.getController(owner).current,
                    GameMenuOwner.getGame(owner));
        }
        else if (e.getSource() == exportItem)
        {
            // Opens the game in an editor window as an SGF document.
            new GameFrame(1096335315, null,
                new EditorWindow(new SgfDocument(
                    new Delegate(GameMenuOwner.getGame(owner)))));
        }
        else
            super.actionPerformed(e);
    }

    @Override
    public String getHelpPage()
    { return "playback.xhtml"; }

    public void reloadView()
    { GameMenuOwner.getController(owner).refresh(); }

    /**
     * Returns false, so the panel does not allow itself to be closed.
     */
    @Override
    public boolean allowsClose()
    { return false; }

    private JMenuItem saveItem;
    private JMenuItem exportItem;
    private final GameMenuOwner owner;
}
