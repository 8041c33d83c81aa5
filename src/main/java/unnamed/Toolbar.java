/*
 * Builds the editing-tool menu and arranges the board, side panel and game tree inside the frame
 * it is given. buildMenu creates eight radio items whose selection goes through selectTool, which
 * installs a new InputHandler from createToolAction and refreshes the menu icon and tooltip; board
 * clicks then become property additions and removals on the current node. createComponent makes
 * the tree view, installs BoardLayout on the frame and calls updateLayout, which rebuilds the
 * frame's children around a split pane chosen by layoutMode. Game listeners keep the to-move icon,
 * the tree's click action and the selected tool in step with the game.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/** Handles the tool menu and the layout of the board and the tree. */
public class Toolbar extends AdRegistry {
    /**
     * Index of the active tool, 0 to 7, or -1 when no tool is selected; it starts at -1, so
     * updateMenuIcon does not read toolIcons before buildMenu fills it.
     */
    private int selectedTool = -1;
	/**
	 * Layout selector with values -2 to 2; updateLayout ties the sign to the layout's forward
	 * flag. Negative values and non-negative values are saved under two different preference keys,
	 * and this starts from the key for negative modes, defaulting to -1.
	 */
	private int layoutMode = Preferences.get("@zXY!iI_W*", -1);
    private final BasePanel frame;
    private final BoardView boardView;
    private final Delegate treeHolder;
    private final Game stateHolder;
    /**
     * Stays null until createComponent runs, which is why the listeners and BoardLayout check it.
     */
    private TreeView treeView;
    /**
     * Replaced by a new pane on every updateLayout call except for a mode outside -2..2, where the
     * old pane is added back.
     */
    private JSplitPane splitPane;
    private JScrollPane scrollPane;

/** Dialog to choose label. */
    private LabelDialog activeDialog = null;
    /**
     * Shared by all instances and built once, by the first buildMenu call. Entries 0 and 1 are
     * player icons picked by the side to move; entry i+1 belongs to tool item i.
     */
    private static Icon[] toolIcons;
    /**
     * Null until buildMenu runs; setSelectedTool, stateListener and iconListener all check for
     * that.
     */
    private JRadioButtonMenuItem[] toolItems;
    /**
     * Holds the eight tool items plus any leading radio items passed to buildMenu, so only one can
     * be selected at a time.
     */
    private final ButtonGroup group = new ButtonGroup();
    private final JMenu toolMenu = new JMenu(StringTable.getString(-451068472));
	/**
	 * Reentrancy guard for updateLayout, reset in its finally block.
	 */
	private boolean updatingLayout = false;
    /**
     * Last divider location seen in layout mode 0, or -1 in other modes; used to skip relayouts
     * when the divider did not move.
     */
    private int dividerPos;

/** Shared, static copy buffer so users can copy a node and paste it into
  any window. */
    private static final NodeClipboard clipboard = new NodeClipboard();

/**< Resets the tree's item action on node events. */
    private final GameListener nodeListener = new GameListener() {
        // Kind 1 reapplies the tree click action, so tree clicks only navigate while the frame is
        // editable.
        public void onEvent(GameEvent gameEvent) {
            switch (gameEvent.kind) {
                case 1:
                    if (treeView != null)
                        treeView.setItemAction(frame.isEditable() ? itemAction : null);
            }
        }
    };

/** Listener for tree item clicks. */
    private final ActionListener itemAction = new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
            frame.showNode((GameNode)actionEvent.getSource());
        }
    };

/**< Listens for tree changes so we can leave the variation tool. */
    private final GameListener stateListener = new GameListener() {
        public void onEvent(GameEvent gameEvent) {
            // Reacts only while tool 2 is active and the event kind is 7.
            if (selectedTool == 2
                    &&gameEvent.kind == 7) {
                // Falls back to tool 0 when the current node lacks property 22 and tool 0 is
                // usable (menu not built, or item enabled); otherwise it stays on tool 2 but
                // unflattens the frame.
                if (treeHolder.getCurrentNode().getProperty(22) == null
                        &&(toolItems == null || toolItems[0].isEnabled()))
                    setSelectedTool(0);
                else
                    frame.setFlattened(false);
            }
        }
    };

/**< Listens for side to move changes so we can change the normal icon. */
    private final GameListener iconListener = new GameListener() {
        // Starts at 2, which differs from side-to-move values 0 and 1, so the first onEvent(null)
        // call always sets the icon. onEvent never reads its event, so passing null is fine.
        public int lastState = 2;
        public void onEvent(GameEvent gameEvent) {
            int toMove = stateHolder.getToMove();
            if (toMove != lastState) {
                lastState = toMove;
                if (toolItems != null) {
                    toolItems[0].setIcon(getToolIcons()[toMove]);
                    if (selectedTool == 0)
                        updateMenuIcon();
                }
            }
        }
    };

	/**
	 * Layout shared by the frame and, in mode 2, by the inner board panel that updateLayout builds
	 * with frame.getLayout(). It therefore has to tell the two containers apart. It also coalesces
	 * relayout requests through its own Runnable.
	 */
	private class BoardLayout extends TreeLayout implements Runnable {
    	private boolean scheduled;

	    public BoardLayout() {
    	    super(frame);
	        scheduled = false;
    	}

	    /**
	     * In mode 2 the frame holds only the split pane at index 0, which gets the whole inner
	     * area, and the real board layout runs on the inner panel instead. In other modes the
	     * frame is laid out directly. Clearing scheduled whenever a real layout happens lets run()
	     * skip a redundant invalidation.
	     */
	    public void layoutComponents(Container comp, Dimension size,
    	                    Insets ins) {
	        if (comp == frame) {
    	        if (layoutMode == 2)
        	        comp.getComponent(0).setBounds(ins.left, ins.top,
            	            size.width - (ins.left+ins.right),
                	        size.height - (ins.top + ins.bottom));
            	else {
					scheduled = false;
                	super.layoutComponents(comp, size, ins);
            	}
        	} else if (layoutMode == 2) {
				scheduled = false;
	            super.layoutComponents(comp, size, ins);
			}
    	}

	    /**
	     * In mode 0 the board sits inside the split pane above the tree, so the split pane takes
	     * the board's place; otherwise the board view is used directly.
	     */
	    public JComponent getBoardComponent() {
    	    return layoutMode == 0 ? splitPane : boardView;
	    }

    	/**
    	 * Modes 0 and 2 keep the side panel as the tree slot. Mode 1 and the negative modes put
    	 * the side panel in the split pane, so the pane fills the slot.
    	 */
    	public JComponent getTreeComponent() {
        	return layoutMode != 1 && layoutMode >= 0
            	    ? frame.getSidePanel() : splitPane;
	    }

    	/**
    	 * Rebuilds the components before the parent records the direction, because updateLayout
    	 * swaps between the negative and non-negative modes according to this flag.
    	 */
    	public void setForward(boolean forward) {
        	updateLayout(forward);
	        super.setForward(forward);
    	}

	    /**
	     * In mode 0 with a tree present, the minimum passed to the parent becomes the current
	     * divider location, raised to at least the board's minimum width. This is why
	     * updateDividerPos schedules a relayout when the divider moves.
	     */
	    public int computeSize(int dir, int min) {
    	    if (treeView != null && layoutMode == 0) {
        	    min = splitPane.getDividerLocation();
            	if (min < boardView.getMinimumSize().width)
                	min = boardView.getMinimumSize().width;
	        }
    	    return super.computeSize(dir, min);
	    }

    	/**
    	 * Only the first request before a layout takes effect: it invalidates now and queues
    	 * run(). Later requests are dropped until layoutComponents clears scheduled.
    	 */
    	public void scheduleRelayout() {
	        if (!scheduled) {
    	        scheduled = true;
        	    frame.invalidate();
            	RepaintManager.currentManager(frame).addInvalidComponent(frame);
	            SwingUtilities.invokeLater(this);
    	    }
	    }

    	/**
    	 * Runs later on the event thread and invalidates again only if no layout has happened
    	 * since the request.
    	 */
    	public void run() {
        	if (scheduled) {
            	frame.invalidate();
	            RepaintManager.currentManager(frame).addInvalidComponent(frame);
    	    }
	    }
	}

    /**
     * Only the tree listener is attached here. Menu and tree pieces wait for buildMenu and
     * createComponent.
     */
    public Toolbar(BasePanel frame) {
        this.frame = frame;
        boardView = frame.getBoardView();
        stateHolder = frame.getBoard();
        treeHolder = frame.getTreeHolder();
        treeHolder.addListener(stateListener);
    }

    /**
     * Items get F1 through F8 and their text and tooltip come from one "|"-separated string table
     * entry each. The first token is the label and the rest become tooltip lines, so each entry
     * needs at least two tokens. The optional extra components are appended after the tools, and a
     * null entry becomes a separator.
     */
    public void buildMenu(JComponent[] menu) {
        toolItems = new JRadioButtonMenuItem[8];

        toolMenu.setHorizontalTextPosition(SwingConstants.LEFT);
        updateMenuIcon();

        // Build the tool icons:
        if (toolIcons == null) {
            // The first player icon supplies the width used to scale the two image icons, so all
            // menu icons match in size.
            Icon tempToolIcon = new PlayerIcon(0, 0);
            toolIcons = new Icon[]{
                    tempToolIcon,
                    new PlayerIcon(1, 4),
                    loadToolIcon("tool1.png", tempToolIcon.getIconWidth()),
                    loadToolIcon("tool2.png", tempToolIcon.getIconWidth()),
                    new PlayerIcon(0, 0, 4, null),
                    new PlayerIcon(0, 0, 8, null),
                    new PlayerIcon(0, 0, 16, null),
                    new PlayerIcon(0, 0, 2,
                            StringTable.getString(-451068496).substring(0, 1)),
                    new PlayerIcon(0, 0, 2,
                            Integer.toString(1))
            };
        }

        // Item i uses toolIcons[i+1], leaving entries 0 and 1 free for the to-move display.
        for (int i = 0; i < 8; i++) {
            StringTokenizer toolName = new StringTokenizer(StringTable
                                            .getString(1639062481+i), "|");
            JRadioButtonMenuItem item = new JRadioButtonMenuItem
                                        (toolName.nextToken());
            toolItems[i] = item;
            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, 0));
            item.setSelected(false);
            item.setIcon(toolIcons[i+1]);
            // Items 1 and 2 get no explicit disabled icon, so Swing draws its own greyed form of
            // them when disabled; the other items look the same enabled or disabled.
            if (i != 1 && i != 2)
                item.setDisabledIcon(toolIcons[i+1]);
            item.setHorizontalTextPosition(AbstractButton.RIGHT);
            item.setToolTipText(joinTooltip(toolName));

            group.add(item);
            toolMenu.add(item);

            final int toolIndex = i;
            item.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED)
                        selectTool(toolIndex);
                }
            });
        }

        // Only the leading run of radio items joins the group. The first null or non-radio entry
        // ends that run, and later radio items are added unlinked. Because the run starts at index
        // 0, the first extra item gets F9, the next F10, and so on.
        if (menu != null) {
            boolean canBeRadio = true;
            for (int i = 0; i < menu.length; i++) {
                if (menu[i] == null) {
                    toolMenu.addSeparator();
                    canBeRadio = false;
                } else {
                  // If it's a radio button, add it to the radio group.
                    if (canBeRadio) {
                        if (menu[i] instanceof JRadioButtonMenuItem) {
                            JRadioButtonMenuItem item =
                                        (JRadioButtonMenuItem)menu[i];
                            group.add(item);
                            item.setAccelerator(KeyStroke.getKeyStroke(
                                            KeyEvent.VK_F1+i+8, 0));
                        } else
                            canBeRadio = false;
                    }
                    toolMenu.add(menu[i]);
                }
            }
        }
        // The menu sits in its own borderless menu bar placed in the frame's toolbar area.
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(toolMenu);
        menuBar.setBorder(null);
        frame.toolBarArea.add("Before", menuBar);

        // Calling the listener once right away sets item 0's icon to the current side to move.
        stateHolder.addListener(iconListener);
        iconListener.onEvent(null);

        // Starts with the no-tool handler, which reports state 2 for every point.
        boardView.setInputHandler(createToolAction(-1));
    }

    /**
     * With a built menu, selecting the radio item fires its ItemListener, which already calls
     * selectTool. The direct call below then returns early, and it is what applies the change when
     * the menu does not exist. Passing -1 only clears the group, since a deselection fires no
     * SELECTED event.
     */
    public void setSelectedTool(int tool) {
        if (toolItems != null) {
          // select the given tool
            if (tool == -1) {
                group.clearSelection();
            } else
                toolItems[tool].setSelected(true);
        }
        selectTool(tool);
    }

    /**
     * Entry point for every tool change, from the radio items or from setSelectedTool.
     */
    private void selectTool(int tool) {
        // Returning early on an unchanged tool keeps repeated selection from re-firing the event
        // or rebuilding the input handler.
        if (selectedTool == tool)
            return;
        selectedTool = tool;
        updateMenuIcon();
        if (tool == -1)
            toolMenu.setToolTipText(null);
        else {
            toolMenu.setToolTipText(joinTooltip(new StringTokenizer
                                (StringTable.getString(1639062481+tool),
                                 "|")));
        }

        // Tool 2 works on the unflattened view, and frame actions 0 and 1 are enabled only while
        // it is active.
        if (tool == 2)
            frame.setFlattened(false);
        // Each selection creates a fresh handler bound to this tool index.
        boardView.setInputHandler(createToolAction(selectedTool));
        frame.getAction(0).setEnabled(tool == 2);
        frame.getAction(1).setEnabled(tool == 2);
        fire(0, new Integer(selectedTool));
    }

    /**
     * With no tool, the menu shows only the arrow-like button icon. Otherwise it shows the tool
     * icon combined with it; tool 0 uses the side-to-move icon and tool t uses toolIcons[t+1],
     * matching its menu item.
     */
    private void updateMenuIcon() {
        ButtonAction toolAction = new ButtonAction(2);
        toolMenu.setIcon(selectedTool == -1
                ? (Icon)toolAction                              // no tool
                : new CompoundIcon(toolIcons[selectedTool == 0  // tool icon
                                        ? stateHolder.getToMove()
                                        : selectedTool+1],
                                toolAction));
    }

    /**
     * Scales the image to a w-by-w square so it lines up with the player icons.
     */
    private ImageIcon loadToolIcon(String file, int w) {
        Image raw = TextWrap.loadImage(new StringBuffer()
                .append("org/igoweb/go/swing/images/")
                .append(file).toString());
        return new ImageIcon
                        (raw.getScaledInstance(w, w, Image.SCALE_SMOOTH));
    }

  // Make the string (1 or more lines) into an HTML tooltip.
    private String joinTooltip(StringTokenizer toolName) {
        // Turns tokens "A","B" into "<html><p>A<br>B</p></html>". The tokenizer must have at least
        // one token left, since the first nextToken is unconditional.
        StringBuffer out = new StringBuffer("<html><p>");
        while (true) {
            out.append(toolName.nextToken());
            if (!toolName.hasMoreTokens())
                break;
            out.append("<br>");
        }
        return out.append("</p></html>").toString();
    }

/** Adds or removes marks on the stones of the center's color that are
    found from the stone at the given point.  Only works if the given
    point is occupied.
    @param center Point to start from.
    @param set true to add the marks, false to remove them.
    @return true if at least one mark is added or removed.
*/
    public boolean setStoneColorMarks(Point2 center, boolean set) {
        // When center is NONE the lists stay empty, applyChanges still runs, and the method
        // returns false.
        GameNode node = treeHolder.getCurrentNode();
        ArrayList toAdd = new ArrayList(), toRemove = new ArrayList();

        if (center != Point2.NONE) {
            int centerStone = stateHolder.getColor(center);
            // Gives up on an empty center (color 2), or when the center's mark state already
            // matches the request: already marked when adding, or unmarked when removing.
            if (centerStone == 2
                        ||(node.findProperty(23, center) != null)
                            == set)
                return false;
            // Its bit forms the mask passed to findGroup below.
            int targetColor = StoneUtil.opponent(centerStone);

            // Collect the points that already carry the mark:
            HashSet m = new HashSet();
            // Gathers the existing type-23 marks on the current node so additions skip duplicates
            // and removals touch only marks that exist.
            for (Iterator i = node.properties();
                    i.hasNext(); ) {
                NodeProperty p = (NodeProperty)i.next();
                if (p.type == 23)
                    m.add(p.getPoint());
            }

            // Find all the stones of the center's color and mark them.
            HashSet g = stateHolder.findGroup(center, 1 << targetColor, m);
            // Only points holding the center's own color are changed; other points returned by
            // findGroup are ignored.
            for (Iterator i = g.iterator(); i.hasNext(); ) {
                Point2 point = (Point2)i.next();
                if (stateHolder.getColor(point) == centerStone) {
                    NodeProperty p = new NodeProperty
                            (23, point);
                    if (set) {
                            // Only add non-duplicates...
                        if (!m.contains(point))
                            toAdd.add(p);
                    } else {
                        if (m.contains(point))
                            toRemove.add(p);
                    }
                }
            }
        }

        // The node is updated in one batch first, then the frame is told about each removal and
        // then each addition.
        node.applyChanges(stateHolder, toAdd, toRemove);

        for (Iterator i = toRemove.iterator(); i.hasNext(); )
            frame.removeProperty(node, (NodeProperty)i.next());
        for (Iterator i = toAdd.iterator(); i.hasNext(); )
            frame.addProperty(node, (NodeProperty)i.next());

        return !toAdd.isEmpty() || !toRemove.isEmpty();
    }

  // Add a default new letter label to a point in the tree.
    private void addNewLabel(Point2 point) {
        // Picks the first single character of the string table entry that is not already shown as
        // a label. If every one is taken, an error dialog appears instead.
        HashSet labels = collectLabelNames();

        String lettersInUse = StringTable.getString(-451068496);
        for (int i = 0; i < lettersInUse.length(); i++) {
            String nextChar = lettersInUse.substring(i, i+1);
            if (!labels.contains(nextChar)) {
                frame.addProperty(new NodeProperty(19, point, nextChar));
                return;
            }
        }

      // They used them all.
        new ErrorDialog(StringTable.getString(-451068493), frame);
    }

  // Add a default new number label to a point in the tree.
    private void addNumberLabel(Point2 point) {
        // Uses the smallest positive number not already shown; with labels {"1","2","4"} it adds
        // "3". The loop ends because only finitely many labels exist.
        HashSet labels = collectLabelNames();

        int n = 0;
        while (true) {
            n++;
            String num = Integer.toString(n);
            if (!labels.contains(num)) {
                frame.addProperty(new NodeProperty(19, point, num));
                return;
            }
        }
    }

  // Get a list of all the labels shown on the board.
    private HashSet collectLabelNames() {
        // A point counts when its view flag bit 2 is set, and its label text is collected. This is
        // the same test the label tools use to decide removal.
        HashSet labels = new HashSet();
        for (final Iterator lsi = stateHolder.points();
                lsi.hasNext(); ) {
            Point2 p = (Point2)lsi.next();
            if ((boardView.getFlags(p)
                        &2) != 0)
                labels.add(boardView.getLabel(p));
        }
        return labels;
    }

  // Add a number label to a point, using the move number of the move
  // that was played there.
    private void addLabelAtNode(Point2 point) {
      // Check all nodes until we find the point we need.
        for (GameNode node = treeHolder.getCurrentNode();
                node != null; node = node.parent) {
            // Walks from the current node toward the root and stops at the nearest node with a
            // type-14 property on this point, so the most recent move there wins.
            for (Iterator pi = node.properties();
                        pi.hasNext(); ) {
                NodeProperty p = (NodeProperty)pi.next();
                if (p.type == 14
                            &&p.getPoint().equals(point)) {
                    // Numbers of 100 or more keep only their last two digits, zero-padded: 105
                    // becomes "05" and 123 becomes "23". Smaller numbers stay as they are.
                    int n = node.getMoveNumber();
                    String num;
                    if (n < 100)
                        num = Integer.toString(n);
                    else {
                        n %= 100;
                        if (n < 10)
                            num = "0"+Integer.toString(n);
                        else
                            num = Integer.toString(n);
                    }
                    frame.addProperty(new NodeProperty(19,
                            point, num));
                    return;
                }
            }
        }

      // We didn't find anything:
        new ErrorDialog(StringTable.getString(-451068492), frame);
    }

    public TreeView createComponent() {
        // Both scroll bars are always shown, which keeps the lower-right corner free for the
        // layout button added below.
        scrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        treeView = new TreeView(treeHolder, createPopupMenu());

        scrollPane.setViewport(new BackgroundViewport());
        scrollPane.setViewportView(treeView);

        // BoardLayout must be installed before the final updateLayout call, which reads its
        // forward flag.
        frame.setLayout(new BoardLayout());

        // Tree clicks navigate only when the frame is editable; nodeListener reapplies this on
        // later kind-1 events.
        treeView.setItemAction(frame.isEditable() ? itemAction : null);
        stateHolder.addListener(iconListener);
        iconListener.onEvent(null);
        frame.addNodeListener(nodeListener);

        // The corner button cycles layouts within the current direction.
        JButton but = new JButton(new ButtonAction(5));
        but.setToolTipText(StringTable.getString(-451068471));
        but.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				// Non-negative modes cycle 0→1→2→0 and are saved under their own key.
				if (layoutMode >= 0) {
					layoutMode = (layoutMode+1) % 3;
					updateLayout(true);
					Preferences.set("Zu<BcY/d", layoutMode);
				} else {
					// Negative modes toggle by XOR: -1 becomes -2 and -2 becomes -1. The result is
					// saved under the key for negative modes.
					layoutMode ^= 1;
					updateLayout(false);
					Preferences.set("@zXY!iI_W*", layoutMode);
				}
                frame.invalidate();
                RepaintManager.currentManager(frame).addInvalidComponent(frame);
            }
        });
        scrollPane.setCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER, but);

        // Builds the initial arrangement for the layout's current direction.
        updateLayout(((BoardLayout)frame.getLayout()).isForward());
        return treeView;
    }

    /**
     * Rebuilds the frame's children from scratch: the four standard panels are added first and
     * then partly moved into the new split pane. Because a Swing component has one parent, the
     * constructors below take panels away from the frame.
     */
    private void updateLayout(boolean forward) {
		// Setting the flag first turns any nested call during the rebuild into a no-op; the
		// finally block resets it even if the rebuild throws.
		if (updatingLayout)
			return;
		updatingLayout = true;
		try {
			// Removing the old split pane triggers its removeNotify, which saves its divider
			// position before the new pane reads it.
			frame.removeAll();
        	frame.add(frame.getTopPanel());
			frame.add(frame.getButtonPanel());
	        frame.add(boardView);
    	    frame.add(frame.getSidePanel());
			// Forward needs a non-negative mode and backward a negative one. On a switch the
			// current mode is saved under its key and the other key's value is loaded, with
			// defaults 1 forward and -1 backward.
			if (forward) {
				if (layoutMode < 0) {
					Preferences.set("@zXY!iI_W*", layoutMode);
					layoutMode = Preferences.get("Zu<BcY/d", 1);
				}
			} else if (layoutMode >= 0) {
				Preferences.set("Zu<BcY/d", layoutMode);
				layoutMode = Preferences.get("@zXY!iI_W*", -1);
			}
	        switch (layoutMode) {
    	        case 0:
        	    case 1:
            	case -2:
	            case -1:
    	            // Modes -1 and -2 put the tree first and the side panel second, split
    	            // vertically for -1 and horizontally for -2. Mode 0 puts the board above the
    	            // tree and mode 1 the side panel above the tree. Only mode 0 gives the board a
    	            // 2-pixel bottom gap.
    	            boardView.setBorder(layoutMode == 0
							? BorderFactory.createEmptyBorder(0, 0, 2, 0)
							: null);
        	        splitPane = new JSplitPane(layoutMode == -2
							? JSplitPane.HORIZONTAL_SPLIT
							: JSplitPane.VERTICAL_SPLIT, true,
							layoutMode < 0 ? scrollPane
									: layoutMode == 0 ? boardView
											: frame.getSidePanel(),
							layoutMode < 0 ? frame.getSidePanel() : scrollPane) {

    	                // True until the first setBounds restores the saved divider, and set again
    	                // by removeNotify after saving.
    	                private boolean pending = true;
                	    private final boolean fromStart;
                    	{
                        	// Negative modes put the tree first, so the stored size is measured
                        	// from the start. Otherwise the tree is second and its size is
                        	// measured from the end.
                        	fromStart = layoutMode < 0;

	                        setOneTouchExpandable(true);
    	                    setOpaque(false);
        	                setBorder(null);
        
            	            // Resize weight 0 gives extra space to the second component and 1 to
            	            // the first. In both cases the tree keeps its size and the other side
            	            // absorbs changes.
            	            setResizeWeight(fromStart ? 0.0 : 1.0);

                	        // Divider moves feed updateDividerPos, which in mode 0 triggers a
                	        // relayout.
                	        addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
                    	        new PropertyChangeListener() {
                        	        public void propertyChange(PropertyChangeEvent e) {
                            	        updateDividerPos();
	                                }
    	                        });
        	            }

            	        public void setBounds(int x, int y, int w, int h) {
                	        super.setBounds(x, y, w, h);
	                        // Restores the divider only on the first sizing. The key is suffixed
	                        // with the orientation, and it defaults to the tree's minimum height.
	                        // With h=500, a divider size of 10 and pos=120 in a non-negative mode,
	                        // the divider lands at 370 and the tree keeps 120 pixels at the
	                        // bottom.
	                        if (pending) {
    	                        pending = false;
        	                    int pos = Preferences.get(
            	                    "S@4EY1C.T3"+getOrientation(),
                	                 scrollPane.getMinimumSize().height);
                    	        setDividerLocation(fromStart ? pos
                        	                : h - (getDividerSize()+pos));
                        	}
	                    }

    	                public void removeNotify() {
        	                if (!pending) {
            	                pending = true;
                	            int pos = getDividerLocation();
                    	        // Converts back to the tree's extent from the end, mirroring
                    	        // setBounds, so the saved value means the same thing in both
                    	        // directions.
                    	        if (!fromStart)
                        	        pos = getHeight()-(getDividerSize()+pos);
                            	Preferences.set("S@4EY1C.T3"
                                	    +getOrientation(), pos);
	                        }
    	                    super.removeNotify();
        	            }
            	    };
            	    // Re-adds whichever standard panel the split pane did not take, moving it to
            	    // the end of the frame's children.
            	    frame.add(layoutMode == 0 ? frame.getSidePanel() : boardView);
	                break;
    	        case 2:
        	        boardView.setBorder(null);
            	    // Mode 2 moves the four standard panels into an inner panel that shares the
            	    // frame's BoardLayout, and splits that panel above the tree. The frame keeps
            	    // only the split pane, which is what layoutComponents expects.
            	    JPanel boardPanel = new JPanel(frame.getLayout());
	                boardPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
    	            boardPanel.setOpaque(false);
        	        boardPanel.add(frame.getTopPanel());
            	    boardPanel.add(frame.getButtonPanel());
                	boardPanel.add(boardView);
	                boardPanel.add(frame.getSidePanel());

    	            splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
        	                true, boardPanel,
            	            scrollPane) {

                	    private boolean pending = true;
                    	private final boolean fromStart;
	                    {
    	                    fromStart = layoutMode < 0;

        	                setOneTouchExpandable(true);
            	            setOpaque(false);
                	        setBorder(null);
                    
	                        setResizeWeight(fromStart ? 0.0 : 1.0);

    	                    addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
        	                    new PropertyChangeListener() {
            	                    public void propertyChange(PropertyChangeEvent e) {
                	                    updateDividerPos();
                    	            }
                        	    });
	                        }

    	                public void setBounds(int x, int y, int w, int h) {
        	                super.setBounds(x, y, w, h);
            	            if (pending) {
                	            pending = false;
                    	        int pos = Preferences.get(
                        	            "S@4EY1C.T3"+getOrientation(),
                            	         scrollPane.getMinimumSize().height);
	                            setDividerLocation(fromStart ? pos
    	                                : h - (getDividerSize()+pos));
        	                }
            	        }

                	    public void removeNotify() {
                    	    if (!pending) {
                        	    pending = true;
	                            int pos = getDividerLocation();
    	                        if (!fromStart)
        	                        pos = getHeight()-(getDividerSize()+pos);
            	                Preferences.set("S@4EY1C.T3"
                	                    +getOrientation(), pos);
                    	    }
	                        super.removeNotify();
    	                }
        	        };
				// Mode 2 falls through to here.
				default:
					break;
            }

        	// The split pane is added last, so in mode 2 it is the frame's only child, at index 0.
        	frame.add(splitPane);
	        frame.invalidate();
    	    RepaintManager.currentManager(frame).addInvalidComponent(frame);
		} finally {
			updatingLayout = false;
		}
    }

    public int getSelectedTool() {
        return selectedTool;
    }

    public JMenuItem getToolItem(int which) {
        return toolItems[which];
    }

	/**
	 * In mode 0 computeSize depends on the divider, so a real move schedules one coalesced
	 * relayout. Other modes mark the position unknown with -1.
	 */
	private void updateDividerPos() {
		if (layoutMode == 0) {
        	int newPos = splitPane.getDividerLocation();
            if (newPos != dividerPos) {
                dividerPos = newPos;
                ((BoardLayout)frame.getLayout()).scheduleRelayout();
            }
		} else
			dividerPos = -1;
    }

/** Constructs an InputHandler which lets the user do all the regular
  stone-placing stuff. */
    public InputHandler createToolAction(final int tool) {
        return new InputHandler() {
            public int stateFor(final Point2 p, final int modifiers,
                                        final boolean right) {
                // Returns a per-point state for the board's preview. Tool -1 reports 2 everywhere;
                // click ignores on-board points whose state is 2.
                switch (tool) {
                    case -1:
                        return 2;
                    // Tool 0 left clicks report the side to move where checkMove returns 0 and 2
                    // elsewhere. Right clicks report 3.
                    case 0:
                        if (!right)
                            return stateHolder.checkMove(p) == 0
                                    ? stateHolder.getToMove() : 2;
                        else
                            return 3;
                    // Tool 1 reports 3 off-board or on stones. On empty points it reports 0 for a
                    // left click and 1 for a right one, the colors click will place.
                    case 1: {
                            return p == Point2.NONE
                                ||stateHolder.getColor(p) != 2
                                        ? 3
                                        : !right ? 0
                                                 : 1;
                        }
                    case 2: {
                            // Shift+Ctrl with tool 2 reports 3, matching the flatten shortcut in
                            // click.
                            if ((modifiers
                                        &(InputEvent.SHIFT_MASK
                                            |InputEvent.CTRL_MASK))
                                    == (InputEvent.SHIFT_MASK
                                            |InputEvent.CTRL_MASK))
                                return 3;
                            // Empty or off-board points preview 2. A left click previews only
                            // where view bit 0x80 is clear and a right click only where it is set.
                            return p == Point2.NONE
                                ||stateHolder.getColor(p) == 2
                                        ? 2
                                        : (right != ((boardView.getFlags(p)
                                                        &0x80)
                                                            == 0))
                                            ? StoneUtil.opponent
                                                (stateHolder.getColor(p))
                                            : 2;
                        }
                    // Tools 3 to 5 act only on left clicks; a right click reports 2 and is
                    // therefore ignored by click.
                    case 3:
                    case 4:
                    case 5:
                        if (right)
                            return 2;
                        else
                            return 3;
                    case 6:
                    case 7:
                        return 3;
                    // Any tool index outside -1..7 fails here on first use, not when the handler
                    // is created.
                    default:
                        throw new IllegalArgumentException();
                }
            }

            // Only tool 2 lets Caps Lock change its behavior.
            public boolean honorsCapsLock() {
                return tool == 2;
            }

            public boolean bellOnRepeat() {
                return false;
            }

            // Wrapped in beginUpdate/endUpdate so all property changes from one click form one
            // update. The finally block closes the update on every early return too.
            public void click(Point2 p, final int modifiers, boolean right) {
                frame.beginUpdate();
                try {
                    // Off-board clicks go to the frame for every tool except 0. In particular tool
                    // -1 never reaches the switch, whose default throws.
                    if (p == Point2.NONE
                            &&tool != 0)
                        frame.offBoardClicked();
                    else {
                        // Ctrl without Shift on a board point jumps to the move played there, for
                        // every tool.
                        if (p != Point2.NONE
                                &&(modifiers
                                        &(InputEvent.SHIFT_MASK
                                            |InputEvent.CTRL_MASK))
                                    == InputEvent.CTRL_MASK) {
                            frame.jumpToMove(p);
                            return;
                        }

                        if (p != Point2.NONE
                                &&stateFor(p, modifiers, right)
                                ==2)
                            return; // not allowed tool operation.

                        // color keeps 0 for tools 3 to 5, so if their type carries a color the
                        // property is built with color 0.
                        int toDelete = -1;
                        int color = 0;
                        int type;

                        switch (tool) {
                            case 0:
                                // Shift+Ctrl with tool 0 only flips the side to move.
                                if ((modifiers
                                        &(InputEvent.SHIFT_MASK
                                            |InputEvent.CTRL_MASK))
                                    == (InputEvent.SHIFT_MASK
                                            |InputEvent.CTRL_MASK)) {
                                    frame.setToMove(StoneUtil.opponent
                                                (stateHolder.getToMove()));
                                    return;
                                }
                                // A right click shows the node where the stone on this point was
                                // played, or rings the bell when none is found. The boolean
                                // argument is true when the point is empty.
                                if (right) {
                                    if (p != Point2.NONE) {
                                        GameNode originNode =
                                                treeHolder.findMoveNode(p,
                                                        stateHolder.getColor(p)
                                                                == 2);
                                        if (originNode == null)
                                            StringTable.playBell();
                                        else
                                            frame.showNode(originNode);
                                    }
                                    return;
                                }
                                // Following an existing child with the same color and point avoids
                                // adding a duplicate variation. Otherwise a new type-14 property
                                // is added for the side to move.
                                GameNode node = treeHolder.getCurrentNode();
                                int toMove = stateHolder.getToMove();
                              // See if there already is a move point:
                                for (Iterator i = node.getChildren().iterator();
                                            i.hasNext(); ) {
                                    GameNode next = (GameNode)i.next();
                                    NodeProperty move = next.getProperty(14);
                                    if (move != null
                                            &&move.getColor()
                                                    == toMove
                                            &&move.getPoint().equals(p)) {
                                        frame.showNode(next);
                                        return;
                                    }
                                }
                              // If not, add one
                                frame.addProperty(new NodeProperty(14,
                                                toMove, p));
                                return;
                            case 1:
                                // Off-board clicks never reach here for tool 1, so the fallback
                                // below applies only to occupied points and sets them to color 2.
                                if (p != Point2.NONE
                                        &&stateHolder.getColor(p) == 2) {
                                    // Left places color 0 and right places color 1, matching
                                    // stateFor.
                                    int stoneColor = right ? 1 : 0;
                                    // Assumed suicide until a neighbor proves otherwise: an empty
                                    // point, an own group with more than one liberty, or an
                                    // opponent group left with one liberty. With all four
                                    // neighbors being opponent groups that each have two
                                    // liberties, nothing is added.
                                    boolean suicide = true;
                                    for (Iterator i = p.neighbours(stateHolder.size);
                                                i.hasNext(); ) {
                                        Point2 neighbor = (Point2)i.next();
                                        int neighborColor =
                                                stateHolder.getColor(neighbor);
                                        if (neighborColor == 2)
                                            suicide = false;
                                        else if (neighborColor == stoneColor) {
                                            if (stateHolder.getGroup(neighbor)
                                                        .getLibertyCount() > 1)
                                                suicide = false;
                                        } else if (neighborColor
                                                    == StoneUtil.opponent(stoneColor)
                                                &&stateHolder.getGroup(neighbor)
                                                        .getLibertyCount() == 1) {
                                          // Capture the group in atari.
                                            suicide = false;
                                            // Each stone of a captured neighbor group is set to
                                            // color 2 before the new stone is added.
                                            for (Iterator j = stateHolder
                                                        .getGroup(neighbor).iterator();
                                                    j.hasNext(); )
                                                frame.addProperty(new NodeProperty(17,
                                                        2, (Point2)j.next()));
                                        }
                                    }
                                    if (!suicide)
                                        frame.addProperty(new NodeProperty(17,
                                                stoneColor, p));
                                    return;
                                }
                                frame.addProperty(new NodeProperty(17, 2, p));
                                return;
                            case 2:
                                // Shift+Ctrl flattens; otherwise a left click adds marks on the
                                // connected stones and a right click removes them.
                                if ((modifiers
                                            &(InputEvent.SHIFT_MASK
                                                |InputEvent.CTRL_MASK))
                                        == (InputEvent.SHIFT_MASK
                                                |InputEvent.CTRL_MASK)) {
                                    frame.setFlattened(true);
                                    return;
                                }
                                setStoneColorMarks(p, !right);
                                return;
                            // Tools 3 to 5 only pick a property type here; the shared toggle after
                            // the switch does the work.
                            case 3:
                                type = 20;
                                break;
                            case 4:
                                type = 21;
                                break;
                            case 5:
                                type = 15;
                                break;
                            case 6:
                                // Clicking an existing label removes it. On a free point, tool 6
                                // adds the next free letter on a left click, and on a right click
                                // opens a label dialog, disposing any earlier one first.
                                if ((boardView.getFlags(p)
                                        &2) != 0)
                                    frame.removeProperty(treeHolder.getCurrentNode()
                                            .findProperty(19, p));
                                else if (right) {
                                    if (activeDialog != null)
                                        activeDialog.dispose();
                                    activeDialog = new LabelDialog
                                              (p, frame, boardView.getLabelInfo(p));
                                } else
                                    addNewLabel(p);
                                return;
                            case 7:
                                // Tool 7 mirrors tool 6 with numbers. A left click adds the next
                                // free number; a right click uses the number of the move played on
                                // that point.
                                if ((boardView.getFlags(p)
                                            &2) != 0)
                                    frame.removeProperty(treeHolder.getCurrentNode()
                                            .findProperty(19, p));
                                else if (right)
                                    addLabelAtNode(p);
                                else
                                    addNumberLabel(p);
                                return;
                            default:
                                throw new IllegalArgumentException();
                        }

                        // Toggle: if the current node already has this type on the point, that
                        // property is removed; otherwise the new one is added.
                        NodeProperty toAdd;
                        if (NodeProperty.hasColor(type))
                            toAdd = new NodeProperty(type, color, p);
                        else
                            toAdd = new NodeProperty(type, p);
                        NodeProperty toRemove =
                            treeHolder.getCurrentNode().findProperty(toAdd.type, toAdd.getPoint());
                        if (toRemove == null)
                            frame.addProperty(toAdd);
                        else
                            frame.removeProperty(toRemove);
                    }
                } finally {
                    frame.endUpdate();
                }
            }
        };
    }

/** Constructs the popup menu for the tree's nodes; one item shows the
  node, the other copies it to the clipboard.
  @see Toolbar#clipboard */
    public JPopupMenu createPopupMenu() {
        // The menu must be shown from a NodeCell, since both actions cast the invoker to read its
        // node.
        final JPopupMenu menu = new JPopupMenu
                (StringTable.getString(-451068466));

        JMenuItem item = new JMenuItem(StringTable.getString(-451068503));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                frame.showNode(((NodeCell)menu
                        .getInvoker()).node);
            }
        });
        menu.add(item);

        item = new JMenuItem(StringTable.getString(-451068467));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The copy goes to the static clipboard, so it can be pasted in any window.
                Toolbar.getClipboard().setContents(new NodeCopy
                              (((NodeCell)menu.getInvoker()).node, frame));
            }
        });
        menu.add(item);

        return menu;
    }

    /**
     * Null until the first buildMenu call on any instance.
     */
    public static Icon[] getToolIcons() {
        return toolIcons;
    }

    public static NodeClipboard getClipboard() {
        return clipboard;
    }
}
