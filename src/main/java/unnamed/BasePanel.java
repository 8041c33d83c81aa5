package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.IntConsumer;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.Document;
import java.awt.LayoutManager2;

/**
 * The content of a GameFrame: a board (Game and BoardView) following the current node of a game
 * tree (Delegate), with a header for the menus, a status line, a column of buttons and a side
 * panel (the node's comment, or what createContentPanel makes). The editor, the live game panel
 * and the playback window extend it.
 *
 * Events to the frame (addListener): kind 0 asks for a new title (detail: the title text), kind 2
 * says the panel is closed (source: the panel). Node listeners (addNodeListener) hear kind 1 when
 * the panel becomes editable or read-only.
 */
public abstract class BasePanel extends JPanel implements ActionListener {
    /** The header: the panel's menu bar in the centre; Toolbar puts its tool menu "Before" it. */
    public final JPanel toolBarArea = new JPanel(new BorderLayout());
    public final JButton newButton = new JButton(StringTable.getString(-382651066));
    public final JButton openButton = new JButton(StringTable.getString(-382651065));
    public final JButton helpButton = new JButton(StringTable.getString(1436228516));
    /** Closes the panel; subclasses may relabel it. */
    public final JMenuItem closeMenuItem = new JMenuItem(StringTable.getString(1436228514));
    /** Saves the board as a picture. */
    public final JMenuItem exportMenuItem = new JMenuItem(StringTable.getString(1096335354));
    /** Asks for the move number of the current node (setNumber). */
    public final JMenuItem numberMenuItem = new JMenuItem(StringTable.getString(1096335362));
    /** A menu item that a subclass puts first in its menu when it has a target for it (none here). */
    protected JMenuItem primaryItem;
    protected Object primaryTarget;

    private final JMenu menu = new JMenu(StringTable.getString(1096335342));
    private final JPanel topPanel = new JPanel(new BorderLayout());
    private final JPanel buttonPanel = new JPanel(new CellGridLayout());
    private final JPanel sidePanel = new JPanel(new BorderLayout());
    private final JLabel statusLabel = new JLabel(" ");
    private final AdRegistry events = new AdRegistry();
    private final AdRegistry nodeEvents = new AdRegistry();
    private final Action[] actions = new Action[2];
    private final InfoPanel[] playerPanels = new InfoPanel[2];
    private Controls controls;
    private CommentArea comment;
    private JComponent centerArea;
    private TimeSlider slider;
    private Delegate tree;
    private Game board;
    private ArrayList buttons;
    private BoardView boardView;
    private boolean editable;
    private boolean modeSet;
    private int updates;
    private boolean changed;

    /** Builds the widgets; initialize then joins the panel to its tree. */
    public BasePanel() {
        // The panel has no layout until initialize sets one.
        super(null);
        setOpaque(false);
        JMenuBar bar = new JMenuBar();
        bar.setBorder(null);
        bar.add(menu);
        toolBarArea.add(bar);
        toolBarArea.setOpaque(false);
        topPanel.setOpaque(false);
        topPanel.add(toolBarArea, BorderLayout.NORTH);
        topPanel.add(statusLabel, BorderLayout.SOUTH);
        buttonPanel.setOpaque(false);
        sidePanel.setOpaque(false);
        JButton[] buttons = {newButton, openButton, helpButton};
        for (int i = 0; i < buttons.length; i++)
            buttons[i].addActionListener(this);
        closeMenuItem.addActionListener(this);
        exportMenuItem.addActionListener(this);
        numberMenuItem.addActionListener(this);
        // getAction hands these out and Controls makes buttons from them, so they must exist
        // before initialize.
        actions[0] = new AbstractAction(StringTable.getString(1096335355)) {
            public void actionPerformed(ActionEvent e) {
                clearLabels(true);
            }
        };
        actions[1] = new AbstractAction(StringTable.getString(1096335356)) {
            public void actionPerformed(ActionEvent e) {
                // Recounting changes the score, so the status line is shown again.
                clearLabels(false);
                updateStatus();
            }
        };
    }

    /** A panel that shows the slider among its controls and is joined to the tree at once. */
    public BasePanel(Delegate tree, TimeSlider slider, LayoutManager2 layout) {
        this();
        // The slider must be set before initialize, since Controls and addButtons read it.
        this.slider = slider;
        initialize(tree, layout == null ? new TreeLayout(this) : layout);
    }

    /**
     * Joins the panel to its tree: makes the board, the controls, the side panel and the buttons
     * (addButtons), and lays them out with the layout.
     */
    public void initialize(Delegate tree, LayoutManager2 layout) {
        // The tree is set first because the board and rootText below read it.
        this.tree = tree;
        board = new Game(tree.root.getRules());
        boardView = new BoardView(board, tree);
        boardView.setZoom(Preferences.get("editor.zoom", 100));
        controls = new Controls();
        // The default content panel creates the comment area. A subclass that makes its own leaves
        // comment null, and every use of comment checks for that.
        centerArea = createContentPanel();
        sidePanel.add(centerArea);
        JPanel players = new JPanel(new java.awt.GridLayout(1, 2, 2, 0));
        players.setOpaque(false);
        for (int i = 0; i < playerPanels.length; i++) {
            // Panel 0 is given the record's black player and panel 1 the white.
            playerPanels[i] = createPlayerPanel(i, rootText(i == 0 ? "PB" : "PW"));
            if (playerPanels[i] != null)
                players.add(playerPanels[i].asComponent());
        }
        // The player row is added only when at least one panel exists.
        if (players.getComponentCount() > 0)
            sidePanel.add(players, BorderLayout.NORTH);
        configureLoader(null, null);
        buttons = new ArrayList();
        addButtons(buttons);
        // The buttons are laid out read-only at first; setEditable lays them out again.
        layoutPanel(buttonPanel, buttons, false);
        setLayout(layout);
        add(topPanel);
        add(buttonPanel);
        add(boardView);
        add(sidePanel);
        // refresh and updateTitle come last, once the board, controls and status label they use
        // exist.
        tree.addListener(new GameListener() {
            public void onEvent(GameEvent e) {
                onEventReceived(e);
            }
        });
        refresh();
        updateTitle();
    }

    /** The panel of the player of the colour (0 black, 1 white), or null; the base has none. */
    public InfoPanel createPlayerPanel(int player, String name) {
        return null;
    }

    public InfoPanel getPlayerPanel(int player) {
        return playerPanels[player];
    }

    /** Hands the panel what replays a stored game (none for a record or a live game) and its record. */
    public void configureLoader(DataLoader loader, GameConfig config) {
    }

    /** The panel in the side panel under the board's column; by default the node's comment. */
    public JComponent createContentPanel() {
        // This is called for its side effect of making the comment area.
        getCommentDocument();
        return new JScrollPane(comment);
    }

    /** The text of the current node's comment, which the panel keeps up to date. */
    public Document getCommentDocument() {
        if (comment == null)
            comment = new CommentArea();
        return comment.getDocument();
    }

    /**
     * Subclasses add their buttons (null for none) to the list and call this, which adds the
     * base's: the controls of a panel that has a slider. The list is laid out after.
     */
    public void addButtons(ArrayList buttons) {
        // Without a slider, the controls are not among the buttons.
        if (slider != null)
            buttons.add(controls.panel);
    }

    /** Puts the components one under the other in the panel; the base never shows branches. */
    public void layoutPanel(JPanel panel, ArrayList components, boolean showBranches) {
        panel.removeAll();
        for (int i = 0; i < components.size(); i++)
            if (components.get(i) != null)
                panel.add("x=0,y=" + i + ",xGrow=t", (JComponent)components.get(i));
    }

    /** Fills the panel's menu; null stands for a separator. Close is left out unless allowsClose. */
    public void setMenuItems(JMenuItem[] items) {
        menu.removeAll();
        for (int i = 0; i < items.length; i++) {
            // Checked before the null test, so allowsClose alone decides whether close appears.
            if (items[i] == closeMenuItem && !allowsClose())
                continue;
            if (items[i] == null)
                menu.addSeparator();
            else
                menu.add(items[i]);
        }
    }

    public Delegate getTreeHolder() {
        return tree;
    }

    public Game getBoard() {
        return board;
    }

    public BoardView getBoardView() {
        return boardView;
    }

    public JComponent getTopPanel() {
        return topPanel;
    }

    public JComponent getButtonPanel() {
        return buttonPanel;
    }

    public JComponent getSidePanel() {
        return sidePanel;
    }

    /** What createContentPanel made. */
    public JComponent getCenterArea() {
        return centerArea;
    }

    public Controls getControls() {
        return controls;
    }

    /** The node's comment, whose typing reaches the tree when committed. */
    public EditableView getView() {
        return comment;
    }

    /** 0 clears the scoring marks of the node, 1 counts the score again; on while scoring. */
    public Action getAction(int which) {
        return actions[which];
    }

    public void addListener(GameListener l) {
        events.addListener(l);
    }

    public void removeListener(GameListener l) {
        events.removeListener(l);
    }

    public void addNodeListener(GameListener l) {
        nodeEvents.addListener(l);
    }

    /** An active panel takes the user's input on its board and controls. */
    public void setActive(boolean active) {
        boardView.setEnabled(active);
        controls.panel.setEnabled(active);
    }

    /** Whether the panel's menu may offer to close it; the playback window's doesn't. */
    public boolean allowsClose() {
        return true;
    }

    /** Tells the frame: kind 0 retitle, kind 1 wants attention, kind 2 the panel is closed. */
    public void notifyFrame(int kind) {
        // Only kind 0 carries a detail, the current title.
        events.dispatch(new GameEvent(this, kind, kind == 0 ? getTitleText() : null));
    }

    /** The frame's close button asks this; by default the panel closes at once. */
    public void requestClose() {
        notifyFrame(2);
    }

    /** The title: the record's game name, else its players. */
    public String getTitleText() {
        String name = rootText("GN");
        if (name != null)
            return name;
        String black = rootText("PB"), white = rootText("PW");
        // With neither player the title is empty rather than "? – ?".
        if (black == null && white == null)
            return "";
        // With only PB set to X, this gives "X – ?".
        return (black == null ? "?" : black) + " \u2013 " + (white == null ? "?" : white);
    }

    /** The value of a record property of the root (kept as its text), or null. */
    private String rootText(String id) {
        for (Iterator i = tree.root.properties(); i.hasNext(); ) {
            NodeProperty p = (NodeProperty)i.next();
            // The "[" after the id keeps an id from matching a longer one that starts the same.
            // For example, "GN[Final]" gives "Final". The text must hold a "]", or lastIndexOf
            // gives -1 and substring throws.
            if (p.type == 27 && p.getText().startsWith(id + "["))
                return p.getText().substring(id.length() + 1, p.getText().lastIndexOf(']'));
        }
        return null;
    }

    public void updateTitle() {
        notifyFrame(0);
    }

    /** The status line: move number, side to move and captures; while scoring, the score. */
    public String getStatusText() {
        if (board.isScoring())
            return StringTable.getFormattedArray(1096335361, new Object[] {
                new Double(board.getScore(0)), new Double(board.getScore(1))});
        return StringTable.getFormattedArray(1096335358, new Object[] {
            new Integer(board.getMoveNumber()), new Integer(board.getToMove()),
            new Integer(board.getCaptures(0)), new Integer(board.getCaptures(1))});
    }

    /** Shows the status again; a panel that needs attention tells its frame (kind 1). */
    public void updateStatus() {
        statusLabel.setText(getStatusText());
        if (needsAttention())
            events.dispatch(new GameEvent(this, 1, this));
    }

    /** True while the user has something to do in this panel. */
    public boolean needsAttention() {
        return false;
    }

    /** The class-path help page of the panel, opened by the help button. */
    public String getHelpPage() {
        return "app/editor.html";
    }

    public boolean isEditable() {
        return editable;
    }

    /** Sets the mode; the first call always tells onModeChanged, so the panel gets its first mode. */
    public void setEditable(boolean editable) {
        // modeSet lets the first call through even when it asks for the starting value, false.
        if (modeSet && this.editable == editable)
            return;
        modeSet = true;
        this.editable = editable;
        onModeChanged(editable);
        // An editable panel shows its branches beside the buttons.
        if (buttons != null) {
            layoutPanel(buttonPanel, buttons, editable);
            buttonPanel.revalidate();
        }
        // Node listeners hear kind 1 with the new mode, after the buttons are laid out again.
        nodeEvents.fire(1, Boolean.valueOf(editable));
    }

    /** Called when the panel becomes editable or read-only. */
    public void onModeChanged(boolean editing) {
        if (comment != null)
            comment.setEditable(editing);
    }

    /** True if clicks may look up moves and marks. */
    public boolean isMarkupEnabled() {
        return editable;
    }

    /** True shows the stones marked dead as taken off. */
    public void setFlattened(boolean flattened) {
        boardView.setFlattened(flattened);
    }

    /** 0 normal; any other state shows the busy cursor. */
    public void setBusyState(int state) {
        // Any state other than 0 shows the busy cursor.
        setCursor(Cursor.getPredefinedCursor(state == 0 ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
    }

    /** Holds back the board's refresh until the matching endUpdate, so edits show as one. */
    public void beginUpdate() {
        // Calls nest, and only the outermost endUpdate refreshes.
        updates++;
    }

    public void endUpdate() {
        // It refreshes only if an event arrived while held; otherwise the board stays as it is.
        if (--updates == 0 && changed)
            refresh();
    }

    /** Adds a property to the node (null: the current node). */
    public void addProperty(GameNode node, NodeProperty prop) {
        (node == null ? tree.getCurrentNode() : node).addProperty(prop);
    }

    /**
     * Unlike addProperty, the node here must not be null.
     */
    public void removeProperty(GameNode node, NodeProperty prop) {
        node.removeProperty(prop);
    }

    /** Adds a property to the current node. */
    public void addProperty(NodeProperty prop) {
        addProperty(null, prop);
    }

    /** Removes a property from the current node. */
    public void removeProperty(NodeProperty prop) {
        removeProperty(tree.getCurrentNode(), prop);
    }

    /** Goes to the node. */
    public void showNode(GameNode node) {
        tree.setCurrentNode(node);
    }

    /** Goes to the move played at the point (the next one on the line for an empty point). */
    public void jumpToMove(Point2 p) {
        GameNode node = tree.findMoveNode(p, board.getColor(p) == 2);
        // When no move is found, the bell rings and the current node stays.
        if (node == null)
            StringTable.playBell();
        else
            showNode(node);
    }

    /** A click beside the board with a tool that doesn't pass. */
    public void offBoardClicked() {
    }

    public void setToMove(int colour) {
        board.setToMove(colour);
        updateStatus();
    }

    /**
     * Asks for a whole number (the text of the id over a field that holds the value); OK tells
     * the consumer. Anything else is refused with an error dialog.
     */
    public static void askNumber(final Component parent, String title, int id, int value, final IntConsumer then) {
        final JTextField field = new JTextField(Integer.toString(value), 8);
        final String ok = StringTable.getString(1436228518);
        new MessageDialog(title, new Object[] { StringTable.getString(id), field }, JOptionPane.QUESTION_MESSAGE,
                parent, new String[] { ok, StringTable.getString(1436228510) }, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Any button but OK, cancel included, does nothing.
                if (!e.getActionCommand().equals(ok))
                    return;
                // Blanks around the number are allowed.
                String text = field.getText().trim();
                // At most nine digits keeps parseInt within int, since 999999999 is below
                // 2147483647. Signs, inner blanks and an empty field are refused.
                if (text.matches("[0-9]{1,9}"))
                    then.accept(Integer.parseInt(text));
                else
                    new ErrorDialog(StringTable.getFormattedValue(1096335364, text), parent);
            }
        });
    }

    /** Sets the move number of the current node; false if it can't be set. */
    public boolean setNumber(int number) {
        return false;
    }

    /** Opens the window that shows the current node. */
    public void showNodeWindow() {
    }

    /** True clears the scoring marks of the current node; false counts the score again. */
    public void clearLabels(boolean all) {
    }

    /** Every event of the tree: the board, the controls, the comment and the status follow it. */
    public void onEventReceived(GameEvent e) {
        // Kind 7 first writes pending typing to the node it was typed for, before the refresh
        // below may replace the text.
        if (e.kind == 7 && comment != null)
            comment.commitEdits();
        // While an update is held, the event is only noted.
        if (updates > 0)
            changed = true;
        else
            refresh();
    }

    private void refresh() {
        // Cleared first, so a held change is not refreshed twice.
        changed = false;
        GameNode node = tree.getCurrentNode();
        board.load(node);
        boardView.refresh();
        controls.update();
        if (comment != null)
            comment.show(node);
        updateStatus();
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == helpButton)
            TextWrap.openPage(getHelpPage());
        else if (source == closeMenuItem)
            requestClose();
        else if (source == exportMenuItem)
            saveBoardImage();
        else if (source == numberMenuItem)
            askNumber(this, numberMenuItem.getText(), 1096335363, board.getMoveNumber(), new IntConsumer() {
                public void accept(int number) {
                    setNumber(number);
                }
            });
        else if (source == newButton)
            openNewRecord();
        else if (source == openButton)
            openRecord();
    }

    private void openNewRecord() {
        final NewGameWindow window = new NewGameWindow();
        window.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                // An editor frame opens only if the window closed with content.
                if (window.getContent() != null)
                    new GameFrame(1096335315, null,
                        new EditorWindow(new SgfDocument(window.getContent())));
            }
        });
    }

    /** Opens a record file in an editor frame of its own. */
    private void openRecord() {
        File f = FileDialogs.chooseFile(this, StringTable.getString(-382651075), null, false);
        if (f != null)
            WelcomeWindow.loadFile(f, null);
    }

    private void saveBoardImage() {
        File f = FileDialogs.chooseFile(this, StringTable.getString(1096335354), null, true);
        if (f == null)
            return;
        BufferedImage image = new BufferedImage(boardView.getWidth(), boardView.getHeight(),
            BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        // TYPE_INT_RGB has no alpha, so the background is filled first. Areas the view leaves
        // unpainted then take the panel's colour.
        g.setColor(getBackground());
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        boardView.paint(g);
        g.dispose();
        try {
            // The image is written as PNG whatever the file's name.
            ImageIO.write(image, "png", f);
        } catch (IOException ex) {
            new ErrorDialog(StringTable.getFormattedArray(1096335306,
                new Object[] {f, ex.toString()}), this);
        }
    }

    /**
     * The move controls: to the start, back, forward and to the end of the line; under them the
     * buttons of the scoring actions.
     */
    public class Controls implements ActionListener {
        public final JPanel panel = new JPanel(new BorderLayout(0, 2));
        private final JPanel moves = new JPanel(new java.awt.GridLayout(1, 0, 2, 0));
        private final JButton start = button(7), back = button(1), forward = button(2),
            end = button(8);

        /**
         * With a slider the panel replays by time: the slider and its buttons take the place of the
         * moves and of the scoring.
         */
        Controls() {
            panel.setOpaque(false);
            moves.setOpaque(false);
            panel.add(moves);
            if (slider != null) {
                // The four move buttons were already added to moves by the field initializers,
                // which run first. removeAll takes them off, though update still sets their state.
                moves.removeAll();
                moves.setLayout(new BorderLayout());
                moves.add(slider.createLabelPanel(), BorderLayout.WEST);
                moves.add(slider);
                moves.add(slider.createButtonPanel(), BorderLayout.SOUTH);
                return;
            }
            JPanel scoring = new JPanel(new java.awt.GridLayout(0, 1, 0, 2));
            scoring.setOpaque(false);
            scoring.add(new JButton(actions[0]));
            scoring.add(new JButton(actions[1]));
            panel.add(scoring, BorderLayout.SOUTH);
        }

        private JButton button(int icon) {
            JButton b = new JButton(new ButtonAction(icon));
            b.addActionListener(this);
            moves.add(b);
            return b;
        }

        void update() {
            GameNode node = tree.getCurrentNode();
            // Start and back need a parent; forward and end need a child.
            start.setEnabled(node.parent != null);
            back.setEnabled(node.parent != null);
            forward.setEnabled(node.getChildCount() > 0);
            end.setEnabled(node.getChildCount() > 0);
        }

        public void actionPerformed(ActionEvent e) {
            GameNode node = tree.getCurrentNode();
            if (e.getSource() == start)
                node = tree.root;
            else if (e.getSource() == back)
                node = node.parent;
            else if (e.getSource() == forward)
                node = node.getActiveChild();
            else
                while (node.getChildCount() > 0)
                    node = node.getActiveChild();
            // Guards against a null node, such as the root's parent.
            if (node != null)
                showNode(node);
        }
    }

    /** The comment of the current node; what is typed is written to that node when committed. */
    private class CommentArea extends JTextArea implements EditableView {
        private GameNode shown;

        CommentArea() {
            super(6, 20);
            setLineWrap(true);
            setWrapStyleWord(true);
            setEditable(false);
            addFocusListener(new FocusAdapter() {
                // Leaving the area commits the typing, so it reaches the node.
                public void focusLost(FocusEvent e) {
                    commitEdits();
                }
            });
        }

        void show(GameNode node) {
            // Skips reloading the node being typed in, so a refresh does not overwrite the typing.
            if (node == shown && isFocusOwner())
                return;
            shown = node;
            NodeProperty p = node.getProperty(24);
            setText(p == null ? "" : p.getText());
        }

        public void commitEdits() {
            // Nothing is written for a read-only area or before a node is shown.
            if (shown == null || !isEditable())
                return;
            NodeProperty old = shown.getProperty(24);
            String text = getText();
            // Unchanged text writes nothing, and a missing comment counts as empty.
            if (text.equals(old == null ? "" : old.getText()))
                return;
            GameNode node = shown;
            if (old != null)
                removeProperty(node, old);
            // Empty text removes the comment without adding a new one.
            if (text.length() > 0)
                addProperty(node, new NodeProperty(24, text));
        }
    }
}
