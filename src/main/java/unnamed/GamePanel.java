/*
 * Runs the window for one live or reviewed game, tying a GameState to the board view, chat and
 * branch panels, clocks and menus, and keeping them in step with the game's events. Board input
 * goes through mainHandler, which asks the game's view mode for a highlight state and turns clicks
 * into moves, score marks, tool edits or chat text. Tree edits are gathered as NodeEdit lists and
 * sent with game.sendEdits; while pendingActions is non-null the helpers add to it and one caller
 * sends the whole batch. Game events arrive through gameListener and board events through
 * stateListener, and removeNotify detaches both. initialize uses playback, which only
 * configureLoader assigns, so configureLoader has to have run first.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.function.IntConsumer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;

import org.igoweb.go.Rules;

/** The panel that holds a Game */
public class GamePanel extends BasePanel {
    private final GameState game;
    /**
     * Records visited node ids; onEventReceived adds a node's comment to the chat only when
     * markVisited returns true.
     */
    private MarkerTool overlay;
    /**
     * The editor given to the last setEditor call; a repeat call with the same object stops after
     * updating the label.
     */
    private NameValidator lastEditor;
    private Toolbar toolbar = null;
    /**
     * Non-null only while a batch is built; addProperty, removeProperty, addNode and showNode then
     * append to it instead of sending their own list.
     */
    private ArrayList pendingActions;
    private final JFrame frame;
    private final AppContext context;
    private final StringBuffer textBuffer = new StringBuffer();

    private BranchPanel branchPanel;
    private InputHandler handler;

    private JButton resignButton, estimateButton;

    private JMenuItem saveItem, exportItem, settingsItem, resetItem,
		      takeControlItem, returnControlItem, nameItem, makeEditorItem, letEditItem,
		      propertiesItem, oneMinuteItem, fiveMinuteItem, undoRequestItem,
		      byoYomiWarningItem, otherWarningItem;
    private JCheckBoxMenuItem blinkItem, warningSoundItem;
    public JMenuItem copyItem, pasteItem;
    private ChatPanel chatPanel;

    /**
     * Action command of the confirming button in the resign dialog; actionPerformed resigns only
     * on this command.
     */
    private static final String confirmCommand =  StringTable.getString(-903340655);
    /**
     * User that nameItem gives the editor role to; chosen in createToolBar and moved to the editor
     * in setEditor.
     */
    private String currentName;
    /**
     * Static, so the scoring hint appears once for all game panels in the process, not once per
     * panel.
     */
    private static boolean aliveHintShown = false;
    /**
     * Opponent-joined dialog; refreshView disposes it once the game is over.
     */
    private MessageDialog pendingDialog;
    private JLabel statusLabel;
    /**
     * User shown in statusLabel; updateLabel does nothing when asked for the same user again.
     */
    private NameValidator labelUser;
    private NodeView treeModel;
    private Playback playback;
    private JButton frontButton;

    private final WindowTracker stopDialogs = new WindowTracker(),
				undoDialogs = new WindowTracker(),
				resignDialogs = new WindowTracker();
    /**
     * Static list that each panel's front button joins in the constructor and leaves in
     * removeNotify.
     */
    private static ArrayList openWindows = new ArrayList();
    private JCheckBoxMenuItem markCheckItem;
    /**
     * Key in context.properties for a GameConfig whose edits processEndOfGame sends once, removing
     * the entry.
     */
    public static final Object PENDING_KEY = new Object();
    public static final Object EMPTY_KEY = new Object();
    private boolean endRequested;
    /**
     * Lets refreshView show the scoring warning once per panel.
     */
    private boolean warned;
    /**
     * Game named by event 62; when it reports event 15 this panel is swapped for a new panel
     * showing it.
     */
    private GameState pendingGame;
    private JComponent centerPanel;
    private ExtraPanel extraPanel;
    private RoomMenuItem followItem;
    private PropertiesDialog propertiesDialog;
    private InfoDialog estimateDialog = null;
    private LiveSession session;

    /**
     * Board handler used in every mode. Toolbar tools reach the board through it, since
     * createToolBar keeps the tool's handler in handler and installs this one.
     */
    private final InputHandler mainHandler = new InputHandler() {
	    // Gives a highlight state: 0 and 1 are the values getToMove and getColor give for the two
	    // sides, 3 is a highlight, and 2, which getColor gives for an empty point, paints nothing
	    // extra in ToolButton.
	    public int stateFor(Point2 point, int level,
							 boolean isClick) {
		// level holds the mouse modifier bits, and 2 is InputEvent.CTRL_MASK, so a control press
		// highlights a point only while the chat input is enabled.
		if ((level & 2) != 0)
		    return point != Point2.NONE &&
			 chatPanel.getInput().isEnabled() ? 3 : 2;

		ViewMode mode  = game.getMode();
		// A null mode takes the default branch and gets 2. Mode 0 highlights a legal point with
		// the side to move, mode 1 defers to the tool, and mode 2 shows the opponent's color on a
		// stone.
		switch (mode == null ? -1 : mode.index) {
			case 0:
			    if (!isClick &&
				 getBoard().checkMove(point) == 0)
				return getBoard().getToMove();
			    break;

			case 1:
			    if (handler != null)
				return handler.stateFor(point, level,
								      isClick);
			    break;

			case 2:
			    if (point == Point2.NONE)
				return game.type.isActive() ? 0 : 2;
			    if (getBoard().getColor(point) != 2)
				return StoneUtil.opponent(getBoard().getColor(point));
			    break;

			default:
			    return 2;
		}
		// The third argument is ToolButton's modifier flag (Shift, or Caps Lock where honored);
		// with it and markup enabled, clicks in click can jump to the move at a point.
		return isClick && isMarkupEnabled() ? 3 : 2;
	    }

	    public boolean bellOnRepeat() {
		return false;
	    }

	    public boolean honorsCapsLock() {
		 // Caps Lock counts as Shift in free games or when the stored preference is set, but not
		 // while the board is being scored.
		 return (game.type.isFree() || Preferences.get("sF)R3377", false)) &&
		       !getBoard().isScoring();
	    }

	    // The order matters: control without Shift adds the point to the chat input, a null mode
	    // jumps to a move, edit mode runs the tool, then points that stateFor leaves at 2 are
	    // dropped before scoring or playing.
	    public void click(Point2 point, int level,
				    boolean isClick) {
		if (point != Point2.NONE && (level & 3) == 2) {
		    appendPlayerText(point);
		    return;
		}

		ViewMode mode  = game.getMode();
		if (mode == null) {
		    if (isMarkupEnabled() && isClick) {
			GameNode node;

			// The flag tells findMoveNode whether the point is empty; with no node found the bell
			// rings.
			node = treeModel.findMoveNode(point, getBoard().getColor(point) == 2);
			if (node == null)
			    StringTable.playBell();
			else
			    showNode(node);
		    }
		    return;
		}
		if (mode == ViewMode.EDIT && handler != null) {
		    // The tool's edits collect in pendingActions and go out in one sendEdits call;
		    // clearing the list afterwards makes later single edits send at once.
		    if (pendingActions == null)
			pendingActions = new ArrayList();
		    handler.click(point, level, isClick);
		    game.sendEdits(pendingActions);
		    pendingActions = null;
		    // With tool 2 the game's counts follow the board score, color 1 passed first.
		    if (toolbar.getSelectedTool() == 2)
			game.setCounts(getBoard().getScore(1),
			     getBoard().getScore(0));
		    return;
		}

		// Point2.NONE is not filtered here, so it reaches the done-scoring and play actions.
		if (point != Point2.NONE && stateFor(point, level, isClick) == 2)
		    return;

		if (mode == ViewMode.SCORE) {
		    // NONE finishes scoring and a modified press marks the stone with false. The first
		    // plain press on a point whose view flags have bit 0x80 shows the hint instead of
		    // marking; later plain presses mark with true.
		    if (point == Point2.NONE)
			game.doneScoring();
		    else if (isClick)
			game.markStone(point, false);
		    else if ((getBoardView().getFlags(point) & 0x80) != 0 &&
			    !aliveHintShown) {
			aliveHintShown = true;
			new MessageDialog(StringTable.getString(-903340709), StringTable.getString(
			    -903340540), 1, GamePanel.this);
		    } else
			game.markStone(point, true);
		} else if (mode == ViewMode.PLAY)
		    game.playMove(point);
	    }
	};

    /**
     * Stores the collaborators and, when the preference holds, makes a button that brings the
     * frame to the front; the views are built in initialize.
     */
    public GamePanel(AppContext context, GameState game,
						JFrame frame) {
	this.game = game;
	this.context = context;
	this.frame = frame;

	if (Preferences.get(":14_`9Lf", true)) {
	    frontButton = new JButton(new AbstractAction(
						StringTable.getString(-903340783)) {
		public void actionPerformed(ActionEvent event) {
		    frame.toFront();
		}
	    });
	    openWindows.add(frontButton);
	} else
	    frontButton = null;
    }

    /**
     * Builds the tree view and side panels, registers the game and board listeners and sets up
     * playback, then brings every view up to date. The main handler goes in only if the board view
     * has none yet. letEditItem is offered only to the owner of a review, and games that are not
     * reviews get two 88 by 31 banners in the toolbar area.
     */
    public void initialize() {
	treeModel = new NodeView(game.getTree());
	super.initialize(treeModel, new TreeLayout(this));
	branchPanel = new BranchPanel(context, game.getUsers().values());
	chatPanel = new ChatPanel(context, game);
	game.addListener(gameListener);

	// createMenuItems must come before refreshView, whose updateButtons uses the items it makes.
	createMenuItems();
	getBoard().addListener(stateListener);
	playback.setChatPanel(chatPanel);
	playback.setGame(game);
	playback.setPlaying(game.getMyRole() != null);

	if (getBoardView().getInputHandler() == null)
	    getBoardView().setInputHandler(mainHandler);

	makeEditorItem = new JMenuItem(StringTable.getString(-903340717));
	makeEditorItem.setEnabled(false);
	letEditItem = new JMenuItem(StringTable.getString(-903340817));
	letEditItem.setEnabled(false);
	settingsItem = new JMenuItem(StringTable.getString(-809883781));
	settingsItem.addActionListener(this);

	// updateScoreState and updateEstimateButton use resignButton and estimateButton, which
	// addButtons creates.
	updateScoreState();
	updateEstimateButton();
	branchPanel.addMenuItem(makeEditorItem);
	makeEditorItem.addActionListener(this);
	if (game.type.isOwner(game.getMyRole()) &&
		game.type.isReview()) {
	    branchPanel.addMenuItem(letEditItem);
	    letEditItem.addActionListener(this);
	}
	if (!game.type.isReview()) {
	    String info = StringTable.getString(-903340781);

	    (new AdBanner(game, (byte) 0, 88, 31, toolBarArea,
			    "Before")).setToolTipText(info);
	    (new AdBanner(game, (byte) 1, 88, 31, toolBarArea,
			    "After")).setToolTipText(info);
	}

	// Editable when this user controls the board, or in edit mode while nobody holds the editor
	// role.
	setEditable(canPlay() || (isEditMode() &&
	    game.getUserInMode(ViewMode.EDIT) ==
		    null));
	getPlayerPanel(0).setActive(game.getMyRole() != null);
	getPlayerPanel(1).setActive(game.getMyRole() != null);
	processEndOfGame();
	refreshView();
    }

    public JComponent createContentPanel() {
	JPanel theEditorialPanel = new JPanel(new BorderLayout());
	theEditorialPanel.setOpaque(false);
	return theEditorialPanel;
    }

    /**
     * Dispatches on the event's source; sources not listed go to the base class.
     */
    public void actionPerformed(ActionEvent event) {
	Object source = event.getSource();

	if (source == resignButton) {
	    // The tracker closes any open confirmation first, so only one resign dialog exists
	    // at a time.
	    if (resignDialogs != null)
		resignDialogs.close();
	    resignDialogs.setWindow(new MessageDialog(StringTable.getString(-903340560),
			StringTable.getString(-903340622), 3, this,
			new String[]{StringTable.getString(1436228510), confirmCommand}, this));
	} else if (source == oneMinuteItem) {
	    // 60000 ms is one minute; setTimeLimit adds it to the opponent's clock.
	    setTimeLimit(60000);
	} else if (source == fiveMinuteItem) {
	    setTimeLimit(300000);
	} else if (source == estimateButton) {
	    estimateScore();
	} else if (source == undoRequestItem) {
	    game.requestUndo();
	} else if (source == blinkItem || source == warningSoundItem) {
	    // Bit 1 is blinking and bit 2 the sound; both checked gives 3.
	    ClockPanel.setFlags((blinkItem.isSelected() ? 1 : 0) | (warningSoundItem.isSelected() ? 2 : 0));
	} else if (source == byoYomiWarningItem || source == otherWarningItem) {
	    // Level 2 is byo-yomi; the other clocks share the threshold of level 1.
	    final int level = source == byoYomiWarningItem ? 2 : 1;
	    // The level captured here decides which threshold the entered number of seconds replaces.
	    askNumber(this, ((JMenuItem) source).getText(), -903340433, ClockPanel.getThreshold(level),
		new IntConsumer() {
		    public void accept(int seconds) {
			ClockPanel.setThreshold(level, seconds);
		    }
		});
	} else if (source == resignDialogs.getWindow()) {
	    // Any answer closes the dialog; only the confirm command resigns.
	    resignDialogs.close();
	    if (event.getActionCommand().equals(confirmCommand))
		resign();
	} else if (source == makeEditorItem) {
	    game.setRole(branchPanel.getSelectedUser().name,
		Move.EDITOR);
	} else if (source == letEditItem) {
	    game.setPrivileged(branchPanel.getSelectedUser().name, true);
	} else if (source == settingsItem) {
	    SettingsDialog dialog = new SettingsDialog(game,
				(JFrame)getTopLevelAncestor());
	    dialog.setVisible(true);
	} else if (source == undoDialogs.getWindow()) {
	    // Only the first button's text accepts the undo; other answers just close the dialog.
	    undoDialogs.close();
	    String item = event.getActionCommand();
	    if (item.equals(StringTable.getString(1436228518)))
		game.acceptUndo();
	} else if (source == saveItem) {
	    GameListeners.forSession(context).saveGame(this, game.getSummary(),
		 game.getTree());
	} else if (source == propertiesItem) {
	    // Replaces any open properties dialog instead of stacking a second one.
	    if (propertiesDialog != null)
		propertiesDialog.dispose();
	    propertiesDialog = new PropertiesDialog(context, game, this);
	} else if (source == exportItem) {
	    new GameFrame(1096335315, null,
		    new EditorWindow(new SgfDocument(new GameConfig(treeModel))));
	} else if (source == resetItem) {
	    game.reset();
	} else if (source == takeControlItem) {
	    game.setRole(context.getUser().name, Move.EDITOR);
	} else if (source == returnControlItem) {
	    // Gives the roles back to the users the summary lists as primaryA and secondaryA.
	    game.setRoles(new String[]
		{game.getSummary().getValue(MoveKind.primaryA).name,
		 game.getSummary().getValue(MoveKind.secondaryA).name},
	     new Move[]{MoveKind.primaryA, MoveKind.secondaryA});
	} else if (source == markCheckItem) {
	    // Checked sets lock 2 for a user with auth level 2 and lock 1 otherwise; unchecked sets 0.
	    game.setLock(markCheckItem.isSelected() ?
		    context.getUser().getAuthLevel() == 2 ? 2 : 1 : 0);
	} else if (source == nameItem) {
	    game.setRole(currentName,
		Move.EDITOR);
	} else
	    super.actionPerformed(event);
    }

    public boolean canPlay() {
	ViewMode mode = game.getMode();
	return mode == ViewMode.EDIT || mode == ViewMode.OWNER;
    }

    private void resign() {
	game.resign();
    }

    /**
     * A user with a role in an unfinished game that is not a review is asked first. The first
     * answer opens the score dialog for the owner of a game not yet done and closes otherwise; the
     * second resigns and then closes; the third does nothing. The dialog's message depends on
     * whether the board is being scored.
     */
    public void requestClose() {
	if (game.getMyRole() != null && !game.isOver() &&
			!game.type.isReview())
	    stopDialogs.setWindow(new MessageDialog(
		StringTable.getString(-903340547),
		StringTable.getString((getBoard().isScoring() && !game.isOver()) ? -903340740 : -903340741),
		2, this, new String[]{
		StringTable.getString(-903340654),
		StringTable.getString(-903340623),
		StringTable.getString(-903340801)},
		new ActionListener() {

	    public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equals(
		    StringTable.getString(-903340654)))
		    if (!game.isDone() && game.type.isOwner(game.getMyRole()))
			showScoreDialog();
		    else
			game.close();
		else if (event.getActionCommand().equals(
				StringTable.getString(-903340623))) {
		    game.resign();
		    game.close();
		}
	    }
	}));
	else if (game.type.isOwner(game.getMyRole()) &&
	    !game.isDone() && !game.isAborted())
	    showScoreDialog();
	else
	    game.close();
    }

    /**
     * The first answer finishes the game and closes, the second closes without finishing, and the
     * third leaves the game open.
     */
    private void showScoreDialog() {
	stopDialogs.setWindow(new MessageDialog(StringTable.getString(-903340533),
		StringTable.getString(-903340534),
		3, this,
		new String[] {StringTable.getString(1436228521),
			  StringTable.getString(1436228522),
			  StringTable.getString(720104027)}, new ActionListener() {

	    public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equals(
		    StringTable.getString(1436228521))) {
		    game.finishGame();
		    game.close();
		} else if (event.getActionCommand().equals(
						StringTable.getString(1436228522))) {
		    game.close();
		}
	    }
	}));
    }

    /**
     * Adds the time to the role opposite this user's, so both time items give time to the
     * opponent.
     */
    public void setTimeLimit(int millis) {
	game.addTime(MoveKind.opposite(game.getMyRole()), millis);
    }

    public void estimateScore() {
	showScoreEstimate();
    }

    /**
     * Runs once: later calls return because toolbar is set. It clears toolBarArea down to its
     * first component, builds the toolbar and its menu, and selects tool 0.
     */
    public void createToolBar() {
	if (toolbar != null)
	    return;
	while (toolBarArea.getComponentCount() > 1)
	    toolBarArea.remove(1);

	// The tool's own handler is kept in handler while the board keeps mainHandler, so tool input
	// still passes through mainHandler's checks and batching.
	toolbar = new Toolbar(this) {
	    public InputHandler createToolAction(int index) {
		GamePanel.this.handler = super.createToolAction(index);
		return mainHandler;
	    }
	};
	toolbar.addListener(new GameListener() {
	    public void onEvent(GameEvent event) {
		GamePanel.this.onEvent(event);
	    }
	});
	overlay = new MarkerTool();
	overlay.markVisited(treeModel.getCurrentNode().id);

	ArrayList menuItems = new ArrayList();

	copyItem = CopyItem.create(this);
	copyItem.setEnabled(canPlay());
	menuItems.add(copyItem);

	pasteItem = PasteItem.create(this);
	pasteItem.setEnabled(canPlay());
	menuItems.add(pasteItem);
	menuItems.add(null);

	// currentName starts as the owner role's user. For an owner it becomes the primaryA user, or
	// secondaryA when primaryA is this user; with no one found it falls back to this user.
	NameValidator owner = game.getPlayer(
	    game.type.ownerRole);
	currentName = owner == null ? null : owner.name;
	if (game.type.isOwner(game.getMyRole())) {
	    takeControlItem = new JMenuItem(StringTable.getString(-903340587));

	    takeControlItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK));
	    takeControlItem.addActionListener(this);
	    menuItems.add(takeControlItem);
	    {
		NameValidator name = game.getPlayer(MoveKind.primaryA);
		if (name == context.getUser())
		    name = game.getPlayer(MoveKind.secondaryA);
		if (name != null)
		    currentName = name.name;
	    }
	}
	if (currentName == null)
	    currentName = context.getUser().name;

	// nameItem starts disabled; setEditor and the join and leave handlers enable it through
	// isNameSelectable.
	nameItem = new JMenuItem(StringTable.getFormattedValue(-903340716, currentName));

	if (game.type == GameType.TEACHING &&
	    game.type.isOwner(game.getMyRole())) {
	    returnControlItem = new JMenuItem(StringTable.getString(-903340619));
	    returnControlItem.addActionListener(this);
	    menuItems.add(returnControlItem);
	}
	nameItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK));
	nameItem.addActionListener(this);
	nameItem.setEnabled(false);
	menuItems.add(nameItem);

	if (game.type.isOwner(game.getMyRole())) {
	    menuItems.add(settingsItem);
	    menuItems.add(null);
	    markCheckItem = new JCheckBoxMenuItem(StringTable.getString(-903340514), false);
	    markCheckItem.addActionListener(this);

	    markCheckItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK));
	    menuItems.add(markCheckItem);
	}
	toolbar.buildMenu((JComponent[])menuItems.toArray(new JComponent[0]));
	updateMenus();
	makeEditorItem.setEnabled(game.type.isOwner(game.getMyRole()));
	toolbar.setSelectedTool(0);
    }

    /**
     * Needs toolbar to exist. Copy, paste and tools 0 to 7 follow canPlay; returnControlItem stays
     * enabled unless a finished game is being scored.
     */
    public void updateMenus() {
	boolean canPlayNow = canPlay();

	if (copyItem != null) {
	    copyItem.setEnabled(canPlayNow);
	    pasteItem.setEnabled(canPlayNow);
	}
	if (returnControlItem != null)
	    returnControlItem.setEnabled(toolbar != null &&
		(!getBoard().isScoring() || !game.isOver()));
	for (int i = 7; i >= 0; i--)
	    toolbar.getToolItem(i).setEnabled(canPlayNow);
    }

    /**
     * Toolbar event 0 with tool 2 clears the color marks; a fresh pendingActions gathers any edits
     * made on the way so they are sent as one batch. With other tools it only sets endRequested.
     */
    private void onEvent(GameEvent event) {
	switch (event.kind) {
	    case 0:
		if (toolbar.getSelectedTool() == 2) {
		    if (pendingActions == null) {
			pendingActions = new ArrayList();
			toolbar.setStoneColorMarks(Point2.NONE, false);
			game.sendEdits(pendingActions);
			pendingActions = null;
		    } else
			toolbar.setStoneColorMarks(Point2.NONE, false);
		} else
		    endRequested = true;
		break;
	    default:
		break;
	}
    }

    /**
     * Nothing happens with no tree or when the node is already current. In edit mode the view
     * moves locally, pausing on a node that is not the game's current one and has children and
     * unpausing otherwise; a user in control sends a kind 7 edit for the node.
     */
    public void showNode(GameNode node) {
	if (game.getTree() == null)
	    return;
	boolean foundIt = node == treeModel.getCurrentNode();
	if (foundIt)
	    return;

	if (isEditMode()) {
	    if (node.id != game.getTree().getCurrentNode().id &&
		node.getChildCount() != 0) {
		treeModel.setPaused(true);
		treeModel.setCurrentNode(node);
	    } else
		treeModel.setPaused(false);
	} else if (canPlay()) {
	    ArrayList prop = pendingActions != null ? pendingActions :
		new ArrayList();

	    prop.add(new NodeEdit(node.id, 7));
	    if (pendingActions == null)
		game.sendEdits(prop);
	}
    }

    /**
     * Makes the playback and gives it the clock labels of both player panels.
     */
    public void configureLoader(DataLoader loader, GameConfig config) {
	playback = new Playback(game, loader, config);
	playback.setClock(0, getPlayerPanel(0).getClockLabel());
	playback.setClock(1, getPlayerPanel(1).getClockLabel());
    }

    /**
     * Kept in a field so the same object can be removed from this game and from pendingGame.
     */
    private final GameListener gameListener = new GameListener() {
	public void onEvent(GameEvent event) {
	    onGameEvent(event);
	}
    };

    public void onGameEvent(GameEvent event) {
	switch (event.kind) {
	case 15:
	    // The new panel registers its own listener in initialize, so the old one is removed first;
	    // if no GameFrame encloses this panel, the new one is left unused.
	    if (event.source == pendingGame) {
		GamePanel newGamePanel = new GamePanel(context, pendingGame,
								frame);
		pendingGame.removeListener(gameListener);
		newGamePanel.initialize();
		Container container = GamePanel.this;
		while (!(container instanceof GameFrame)) {
		    container = container.getParent();
		    if (container == null)
			return;
		}
		GameFrame frame = (GameFrame)container;
		frame.setContent(GamePanel.this,
			newGamePanel);
	    }
	    break;

	case 12:
	case 13:
	case 14:
	    GameListeners.dispatch(event, GamePanel.this);
	    break;

	case 65:
	    // The detail is a Short game result.
	    showGameOverMessage(
		((Short)event.detail).shortValue());
	    break;

	case 20:
	    onUserJoined((NameValidator)
		event.detail);
	    break;

	case 19:
	    onUserLeft((NameValidator)
		event.detail);
	    break;

	case 40:
	    refreshView();
	    break;

	case 44:
	    // The count of a review's score tool: the player panels show it as a counted game's score
	    // while the board is scored.
	    for (int c = 0; c < 2; c++) {
		// The detail is a double array with one entry for each of colors 0 and 1.
		getBoard().setScore(c, ((double[]) event.detail)[c]);
		((ClockPanel) getPlayerPanel(c)).setStopped(getBoard().isScoring());
	    }
	    break;

	case 64:
	    new ErrorDialog(StringTable.getFormattedValue(-903340664, event.detail));
	    break;
	case 66:
	    new ErrorDialog(StringTable.getFormattedValue(-903340658, event.detail));
	    break;
	case 61:
	    showUndoRequest((Move)event.detail);
	    break;
	case 60:
	    // letEditItem is enabled while the lock is not 0, and the chat message id is offset by the
	    // lock, so lock 2 uses id 711957010.
	    letEditItem.setEnabled(game.getLockState() != 0);
	    if (markCheckItem != null)
		markCheckItem.setSelected(
		    ((Integer)event.detail).intValue() !=
								0);
	    chatPanel.append(StringTable.getString(711957008 + game.getLockState()
								) + '\n',
		    2, chatPanel.getDefaultStyle());
	    // For the owner, lock 2 wraps centerPanel in a split panel and other values put it back
	    // with its border; both branches act only when centerPanel is not already in place, so
	    // repeated events do not rebuild it.
	    if (game.type.isOwner(game.getMyRole()))
		if (((Integer)event.detail).intValue() == 2) {
		    if (centerPanel.getParent() == getCenterArea()) {
			centerPanel.setBorder(null);
			getCenterArea().removeAll();
			getCenterArea().add(SplitPanel.create(context, centerPanel,
							game));
			// invalidate plus addInvalidComponent lays the area out again on a later pass.
			invalidate();
			RepaintManager.currentManager(this).addInvalidComponent(
								GamePanel.this);
		    }
		} else {
		    if (centerPanel.getParent() != getCenterArea()) {
			getCenterArea().removeAll();
			getCenterArea().add(centerPanel);
			centerPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			invalidate();
			RepaintManager.currentManager(this).addInvalidComponent(
								GamePanel.this);
		    }
		}
		break;

	case 68:
	    // The countdown dialog appears only in games that are not free.
	    if (!game.type.isFree())
		new CountdownDialog((JFrame)
		    GamePanel.this.getTopLevelAncestor(),
		    (Integer)event.detail);
	    break;

	case 63:
	    Move move = game.getMyRole();
	    // The notice goes to users with no role or a role that does not play.
	    if (move == null || !game.type.isPlaying(move))
		new MessageDialog(StringTable.getString(-903340709),
				StringTable.getString(-903340656),
				1, this);
	    break;

	case 67:
	    if (game.type.isFree() &&
		game.type.isPlaying(game.getMyRole()))
		new MessageDialog(StringTable.getString(-903340709),
				 StringTable.getString(-903340701),
				 1, this);
	    break;

	case 28: {
	    JFrame topLevelAncestor = (JFrame)getTopLevelAncestor();

	    if (topLevelAncestor != null)
		topLevelAncestor.toFront();
	    break;
	}

	case 27:
	    chatPanel.append(StringTable.getString(-903340609) + '\n', 2,
		    chatPanel.getDefaultStyle());
	    break;

	case 97:
	    GameListeners.createDialog(StringTable.getString(2031923640), 13, this);
	    break;

	case 16:
	    setBusyState(2);
	    break;

	case 62:
	    // Listening to the new game lets its event 15 reach case 15 above.
	    pendingGame = (GameState)event.detail;
	    pendingGame.addListener(gameListener);
	    break;

	default:
	    break;
	}
    }

    /**
     * A positive result makes secondaryA the winner; zero and negative results make primaryA the
     * winner. Listed codes pick fixed messages with the two names, and 16389 throws. Other values
     * are scores in half points: 13 shows 6.5, and 0 picks a message of its own. Pair games add
     * the partner's name to each side.
     */
    private void showGameOverMessage(short result) {
	int resultString;
	Object[] playerNames = new Object[2];
	MoveKind winner = result > 0 ?
		MoveKind.secondaryA : MoveKind.primaryA;
	MoveKind loser = MoveKind.opposite(winner);

	if (game.type == GameType.PAIR) {
	    playerNames[0] = StringTable.getFormattedArray(-809883772,
		new Object[] {new Integer(winner.color),
		game.getPlayer(winner).name,
		game.getPlayer(winner == MoveKind.primaryA ?
		    MoveKind.primaryB :
		    MoveKind.secondaryB).name});
	    playerNames[1] = StringTable.getFormattedArray(-809883772,
		new Object[] {new Integer(loser.color),
		game.getPlayer(loser).name,
		game.getPlayer(loser == MoveKind.primaryA ?
		    MoveKind.primaryB :
		    MoveKind.secondaryB).name});
	} else {
	    playerNames[0] = StringTable.getFormattedArray(-809883773, new Object[] {
		new Integer(winner.color),
		game.getPlayer(winner).name});
	    playerNames[1] = StringTable.getFormattedArray(-809883773, new Object[] {
		new Integer(loser.color),
		game.getPlayer(loser).name});
	}

	switch (result) {
	    case -16388:
	    case -16385:
	    case 16385:
	    case 16388:
		resultString = 2031923673;
		break;
	    case -16384:
	    case 16384:
		resultString = 2031923654;
		break;
	    case 16386:
		resultString = 2031923666;
		break;
	    case 16389:
		throw new IllegalArgumentException(Integer.toString(result, 16));
	    default: {
		StringBuffer buffer = new StringBuffer("<html>");
		buffer.append(StringTable.getFormattedValue(-903340727,
					getTitleText())).append(
				"<br>&nbsp;&nbsp;").append(
				describeScore(1)).append(
				"<br>&nbsp;&nbsp;").append(
				describeScore(0)).append("<br>");
		buffer.append(StringTable.getFormattedArray(result == 0 ?
		    -903340611 :
		    -903340610,
		    new Object[] {playerNames[0],
		    new Float(Math.abs(result) * .5f),
		   new Integer(NumberFormatter.pluralForm(Math.abs(result) * .5,
						 Locale.getDefault()))})).append("</html>");

		new MessageDialog(StringTable.getString(-903340709),
				  new JLabel(buffer.toString()), 1, this);
		return;
	    }
	}
	new MessageDialog(StringTable.getString(-903340709), StringTable.getFormattedArray(
			resultString, playerNames), 1, this);
    }

   /**
    * Counts every point's color into rawCount, then reads the current node's properties: type 22
    * adds territory for its color and type 23 adds a dead stone where the point holds a stone. The
    * nine scores and their nine plural forms fill args in two halves, args 0 to 8 and args 9 to
    * 17.
    */
   private String describeScore(int color) {
	float[] scores = new float[9];
	Game grid = game.getPosition();
	GameNode node = game.getTree().getCurrentNode();
	int[] rawCount = new int[3],
		territory = new int[2],
		deadStones = new int[2];

	for (Iterator itt = grid.points(); itt.hasNext();)
	    rawCount[grid.getColor((Point2)itt.next()
				)]++;
	for (Iterator itt = node.properties(); itt.hasNext();) {
	    NodeProperty prop = (NodeProperty)itt.next();

	    switch (prop.type) {
		case 22:
		    territory[prop.getColor()]++;
		    break;
		case 23: {
		    int stoneColor = grid.getColor(prop.getPoint());
		    if (stoneColor < 2)
			deadStones[stoneColor]++;
		    break;
		}
		default:
		    break;
	    }
	}
	Rules rules = grid.getRules();
	scores[1] = territory[color];

	// rules.countsPrisoners() picks capture-based counting, which uses prisoners plus the opponent's dead
	// stones; otherwise stones on the board and the shared empty area are used.
	if (rules.countsPrisoners()) {
	    scores[2] = grid.getCaptures(color) +
		    deadStones[StoneUtil.opponent(
			color)];
	} else {
	    scores[3] = rawCount[color] -
			deadStones[color];
	    // Half the empty points, with dead stones counted back in. Example: on a 9x9 board
	    // with 40 black, 38 white, no territory and no dead stones, this is (81 - 78) * 0.5 = 1.5.
	    scores[4] = (grid.size * grid.size + deadStones[0] +
			       deadStones[1] -
			       (rawCount[0] + rawCount[1] +
				territory[0] + territory[1])) * .5f;
	}
	// Only color 1 gets the rules.getKomi() and rules.getHandicapCompensation() adjustments; index 6 carries the negated
	// rules.getKomi() value for display.
	if (color == 1) {
	    scores[5] = rules.getKomi();
	    scores[6] = -rules.getKomi();
	    scores[7] = rules.getHandicapCompensation();
	}
	// The total starts from index 7 and adds indexes 1 through 5; index 6 is never added, so the
	// two rules.getKomi() entries cannot cancel.
	scores[0] = scores[7];
	for (int itt = 1; itt < 6; itt++)
	    scores[0] += scores[itt];
	// Index 8 carries the color itself so the message can name the side.
	scores[8] = color;

	Object[] args = new Object[2 * scores.length];
	for (int itt = 0; itt < scores.length; itt++) {
	    args[itt] = new Float(scores[itt]);
	    args[itt + scores.length] =
			    new Integer(NumberFormatter.pluralForm(scores[
			itt], Locale.getDefault()));
	}
	return StringTable.getFormattedArray(2031923677, args);
    }

    /**
     * Several items stay off while this user plays an unfinished game that is not a review. The
     * time items need a role with a color other than -1, and an undo request needs at least one
     * move.
     */
    public void updateButtons() {
	boolean playing = !game.type.isReview() &&
			    game.getMyRole() != null &&
			   !game.isOver();
	if (this.exportMenuItem != null) {
	    this.exportMenuItem.setEnabled(BoardCheck.isValid(
		   getBoard()) &&
		   !playing);
	    exportItem.setEnabled(!playing);
	}
	resetItem.setEnabled(game.isOver() &&
			      game.getMyRole() != null &&
			     !game.type.isReview());
	saveItem.setEnabled(StringTable.isStandalone());
	propertiesItem.setEnabled(game.isPrivate() &&
	    context.getRoom(game) != null &&
	    !context.getRoom(game).isClosed() &&
	    game.isMember(context.getUser()));
	followItem.setEnabled(!game.type.isPlaying(game.getMyRole()) &&
				!game.isOver());
	boolean enabled = !game.type.isFree() &&
			    game.getMyRole() != null &&
			    game.getMyRole().color != -1 &&
			    !game.isOver();
	oneMinuteItem.setEnabled(enabled);
	fiveMinuteItem.setEnabled(enabled);
	undoRequestItem.setEnabled(game.type.isPlaying(game.getMyRole()) && !game.isOver() &&
				   game.getMoveNumber() > 0);
    }

    /** Creates the player information panel */
    public InfoPanel createPlayerPanel(int player,
							   String name) {
	// A side with no clock of its own shows the settings' default clock.
	GameClock timer = game.getClock(MoveKind.fromIndex(player));
	if (timer == null)
	    timer = game.getSettings().getDefaultClock();
	ClockPanel panel = new ClockPanel(player, getBoard(),
					     timer, name);
	showPlayer(player, panel);
	return panel;
    }

    /** Shows the game's user in the player's role (as the roles last came) on the panel. */
    private void showPlayer(int player, InfoPanel panel) {
	// Player 1 falls back to the substitute's user. The user is shown only when it has details,
	// and for player 0 only when it is not also the primaryA user.
	NameValidator title = game.getPlayer(
		MoveKind.fromIndex(player));
	if (player == 1 && title == null)
	    title = game.getPlayer(MoveKind.SUBSTITUTE);
	if (title != null && title.hasDetails()
	  && (player != 0 || title != game.getPlayer(
		MoveKind.primaryA)))
	    panel.setUser(title,
		   GameListeners.forSession(context));
    }

    public GameState getGame() {
	return game;
    }

    /** The game's live state, which the tabs window shows. */
    public LiveSession getSession() {
	// Made on the first call and reused after.
	if (session == null)
	    session = new LiveSession(game);
	return session;
    }


    /**
     * Adds the point's text for this board size and a space, so successive control-presses build a
     * list in the chat input.
     */
    public void appendPlayerText(
		 Point2 point) {
	ChatInput input = chatPanel.getInput();
	input.setText(input.getText() +
		 point.toText(getBoard().size) + ' ');
    }

    public String getHelpPage() {
	return "gameWin.html";
    }

    public boolean isEditMode() {
	return !game.type.isReview() && !game.type.isPlaying(game.getMyRole
							());
    }

    /**
     * Replaces any open estimate dialog with a new one.
     */
    public void showScoreEstimate() {
	if (estimateDialog != null)
	    estimateDialog.dispose();
	estimateDialog = new InfoDialog(game, getBoard().getRules(),
				    treeModel, this);
    }

    /**
     * Creates the estimate and resign buttons; the extra panel is added only when
     * ExtraPanel.create gives one.
     */
    public void addButtons(ArrayList buttons) {
	estimateButton = new JButton(StringTable.getString(-1337055794));
	estimateButton.addActionListener(this);
	resignButton = new JButton(StringTable.getString(-903340623));
	resignButton.addActionListener(this);

	extraPanel = ExtraPanel.create(context, game);
	buttons.add(newButton);
	buttons.add(openButton);
	buttons.add(getBoardView().doneButton);
	buttons.add(estimateButton);
	buttons.add(resignButton);
	buttons.add(helpButton);
	if (extraPanel != null)
	    buttons.add(extraPanel);

	super.addButtons(buttons);
    }

    /**
     * Export entries exist only in the standalone program; followItem applies the EventAction
     * carried as the event's source to this game.
     */
    private void createMenuItems() {
	boolean advanced = StringTable.isStandalone();
	ArrayList menuItems = new ArrayList();

	menuItems.add(closeMenuItem);
	if (advanced)
	    menuItems.add(exportMenuItem);
	menuItems.add(numberMenuItem);
	menuItems.add(null);
	resetItem = new JMenuItem(StringTable.getString(-903340757));
	resetItem.addActionListener(this);
	menuItems.add(resetItem);
	saveItem = new JMenuItem(StringTable.getString(-903340612));
	saveItem.addActionListener(this);
	menuItems.add(saveItem);
	propertiesItem = new JMenuItem(StringTable.getString(-903340704));
	propertiesItem.addActionListener(this);
	menuItems.add(propertiesItem);

	if (advanced) {
	    exportItem = new JMenuItem(StringTable.getString(-903340570));
	    exportItem.addActionListener(this);
	    menuItems.add(exportItem);
	}
	followItem = new RoomMenuItem(
	    StringTable.getString(-903340550),
	    context, -5, new GameListener() {
	    public void onEvent(GameEvent event) {
		GamePanel.this.applyTo(
		    (EventAction)event.source);
	    }
	}, 0, null);
	menuItems.add(followItem);
	menuItems.add(null);

	oneMinuteItem = new JMenuItem(
						  StringTable.getString(-903340814));
	oneMinuteItem.addActionListener(this);
	menuItems.add(oneMinuteItem);
	fiveMinuteItem = new JMenuItem(StringTable.getString(-903340813));
	fiveMinuteItem.addActionListener(this);
	menuItems.add(fiveMinuteItem);
	undoRequestItem = new JMenuItem(StringTable.getString(-903340561));
	undoRequestItem.addActionListener(this);
	menuItems.add(undoRequestItem);
	menuItems.add(null);

	// The clock's warnings (ClockPanel's flags and thresholds, kept in the preferences).
	blinkItem = new JCheckBoxMenuItem(StringTable.getString(-903340437), (ClockPanel.getFlags() & 1) != 0);
	blinkItem.addActionListener(this);
	menuItems.add(blinkItem);
	warningSoundItem = new JCheckBoxMenuItem(StringTable.getString(-903340436), (ClockPanel.getFlags() & 2) != 0);
	warningSoundItem.addActionListener(this);
	menuItems.add(warningSoundItem);
	byoYomiWarningItem = new JMenuItem(StringTable.getString(-903340435));
	byoYomiWarningItem.addActionListener(this);
	menuItems.add(byoYomiWarningItem);
	otherWarningItem = new JMenuItem(StringTable.getString(-903340434));
	otherWarningItem.addActionListener(this);
	menuItems.add(otherWarningItem);

	setMenuItems((JMenuItem[])
	    menuItems.toArray(new JMenuItem[0]));
    }

    /**
     * For types 14 and 17 with a null node the current node is used. A type 14 property, or a 17
     * on the root, on a node with children or on one that has 14, first adds a new node and a kind
     * 7 edit, clears the selection and sends the property with id -1. Example: a 17 on a leaf
     * without 14 is attached to that leaf.
     */
    public void addProperty(GameNode node,
						NodeProperty prop) {
	ArrayList edits = pendingActions != null ? pendingActions :
		new ArrayList();

	if (prop.type == 14 ||
	  prop.type == 17) {
	    if (node == null)
		node = treeModel.getCurrentNode();
	    if (prop.type == 14 ||
		node == treeModel.root ||
		    node.getChildCount() > 0 ||
		    node.getProperty(14) != null) {
		edits.add(new NodeEdit(node == null ? -1 : node.id,
					   5, new int[]{-1, -1}));
		edits.add(new NodeEdit(-1, 7));

		node = null;
		game.getSelection().clear();
	    }
	}
	edits.add(new NodeEdit(node == null ? -1 : node.id,
				  0, prop));
	if (pendingActions == null)
	    game.sendEdits(edits);
    }

    /**
     * Sends a kind 1 edit, or adds it to the pending batch.
     */
    public void removeProperty(GameNode node,
						       NodeProperty prop) {
	ArrayList actions = pendingActions != null ? pendingActions :
		new ArrayList();

	actions.add(new NodeEdit(node == null ? -1 : node.id,
						  1, prop));
	if (pendingActions == null)
	    game.sendEdits(actions);

    }
    /**
     * A kind 5 edit with the pair -1, -1, plus a kind 7 edit when select is set.
     */
    public void addNode(GameNode node,
							 boolean select) {
	ArrayList actions = pendingActions != null ? pendingActions :
		new ArrayList();

	actions.add(new NodeEdit(node == null ? -1 : node.id,
				  5, new int[]{-1, -1}));
	if (select)
	    actions.add(new NodeEdit(-1, 7));
	if (pendingActions == null)
	    game.sendEdits(actions);
    }

    /**
     * Ranked, free, pair and rengo games get buildTitle; other types use the base title.
     */
    public String getTitleText() {
	if (game != null &&
		(game.type == GameType.RANKED ||
		game.type == GameType.FREE ||
		game.type == GameType.PAIR ||
		game.type == GameType.RENGO))
	    return buildTitle(game);
	return super.getTitleText();
    }

    /**
     * With no game title the summary's text is used; with no owner the title stands alone;
     * otherwise the owner's name, with rank when ranked and the rank is not 0, is formatted with
     * the title.
     */
    public static String buildTitle(
	GameState gameState) {
	String extra = gameState.getTitle();
	if (extra == null)
	    return gameState.getSummary().toText(
		Messages.getInstance());

	NameValidator name = gameState.getPlayer(
		gameState.type.ownerRole);
	if (name == null)
	    return extra;
	String rankedName = name.isRanked() && name.getRank() !=
		0 ? name.getNameWithRank(Messages.getInstance()) :
				name.name;
	return StringTable.getFormattedArray(-809883782,
		new Object[] {rankedName,
			   extra});
    }

    public String getStatusText() {
	// While scoring or over with no editor, the text gives the result or which side has accepted
	// the score.
	if (game != null && (getBoard().isScoring() || game.isOver()) &&
		game.getUserInMode(ViewMode.EDIT) == null) {
	    if (game.isOver())
		return StringTable.getFormattedValue(-903340720,
		   Messages.getInstance().formatResult(game.getResult()));
	    if (game.getMyRole() != null && game.getMyRole().color != -1) {
		if (game.hasAccepted(game.getMyRole().color))
		    return StringTable.getString(-903340549);
		if (game.hasAccepted(StoneUtil.opponent(game.getMyRole().color)))
		    return StringTable.getString(-903340645);
	    }
	    return StringTable.getString(-903340624);
	} else if (game != null && (game.type == GameType.PAIR ||
		game.type == GameType.RENGO)) {
	    NameValidator validator;
	    // Pair games name the user in play mode; rengo games work out whose turn it is from the
	    // move number.
	    if (game.type == GameType.PAIR)
		validator = game.getUserInMode(ViewMode.PLAY);
	    else {
		int colorNum = getBoard().getMoveNumber();
		Rules rules = getBoard().getRules();

		// When rules.placesHandicapAtOnce() holds, only a positive handicap count shifts the rotation by one;
		// otherwise the raw move number drives it.
		if (rules.placesHandicapAtOnce()) {
		    if (rules.getHandicap() > 0)
			colorNum++;
		} else {
		    // Example with handicap 3 placed one at a time: move 2 becomes 4 and gives secondaryA;
		    // move 5 becomes 3 and gives primaryB; move 4 becomes 2 and stays, as 3 is odd, giving
		    // secondaryB.
		    if (colorNum <= rules.getHandicap())
			colorNum <<= 1;
		    else if (rules.getHandicap() > 0) {
			colorNum -= rules.getHandicap() - 1;
			colorNum &= 3;
			if (colorNum == 0 ||
			   (colorNum == 2 && (rules.getHandicap() & 1)
				== 0))
			    colorNum ^= 2;
		    }
		}
		MoveKind kind = null;
		switch (colorNum & 3) {
		    case 0:
			kind = MoveKind.secondaryA;
			break;
		    case 1:
			kind = MoveKind.primaryA;
			break;
		    case 2:
			kind = MoveKind.secondaryB;
			break;
		    case 3:
			kind = MoveKind.primaryB;
			break;
		}
		validator = game.getSummary().getValue(kind);
	    }
	    if (validator != null)
		return StringTable.getFormattedArray(
		   -809883777,
		   new Object[] {
			new Integer(getBoard().getMoveNumber()),
		       getBoard().getLastMove(),
			new Integer(getBoard().getToMove()),
		       validator.name});
	} else if (game != null && game.type == GameType.RENGO)
	    ;

	return super.getStatusText();
    }

    /**
     * True while scoring an unfinished game in which the opponent has accepted the score and this
     * user has not.
     */
    public boolean needsAttention() {
	return game != null && getBoard().isScoring() && !game.isOver() &&
		game.getMyRole() != null && game.getMyRole().color >=0 &&
		game.hasAccepted(StoneUtil.opponent(
		    game.getMyRole().color)) &&
		   !game.hasAccepted(game.getMyRole().color);
    }

    /**
     * Resigning needs an unfinished active game, a role and no editor. Reviews build the toolbar
     * here; createToolBar ignores repeat calls.
     */
    public void updateScoreState() {
	resignButton.setEnabled(!game.isOver() && game.type.isActive() &&
		game.getMyRole() != null &&
		game.getUserInMode(ViewMode.EDIT) == null);
	updateEstimateButton();
	if (game.type.isReview())
	    createToolBar();
    }

    /**
     * In play mode the estimate needs scoring, or a game that is not free whose side to move can
     * move. Otherwise this user's role must be one of the four player kinds whose color can move,
     * in an unfinished game with no editor.
     */
    public void updateEstimateButton() {
	boolean enabled;

	if (game.getMode() == ViewMode.PLAY) {
	    enabled = getBoard().isScoring() ||
		       (!game.type.isFree() &&
		       getBoard().canMove(getBoard().getToMove()));
	} else {
	    Move move = game.getMyRole();

	    enabled = !game.isOver() && game.getUserInMode(ViewMode.EDIT) == null &&
		     (move == MoveKind.secondaryA ||
		      move == MoveKind.secondaryB ||
		      move == MoveKind.primaryA ||
		      move == MoveKind.primaryB) &&
		     getBoard().canMove(move.color) &&
		     (getBoard().isScoring() ||
		       !game.type.isFree());
	}
	estimateButton.setEnabled(enabled);
    }

    /**
     * Listeners are detached before the base class so no event reaches a panel that has left the
     * screen.
     */
    public void removeNotify() {
	openWindows.remove(frontButton);
	game.removeListener(gameListener);
	getBoard().removeListener(stateListener);
	super.removeNotify();
    }

    private final GameListener stateListener = new GameListener() {
	public void onEvent(GameEvent event) {
	    switch (event.kind) {
		case 3:
		    // A count shown (event 44) goes once the board is no longer scored.
		    for (int c = 0; c < 2 && !getBoard().isScoring(); c++)
			((ClockPanel) getPlayerPanel(c)).setStopped(false);
		// Case 3 falls into this case, so both events update the estimate button.
		case 2:
		    updateEstimateButton();
		    break;
		default:
		    break;
	    }
	}
    };

    /**
     * A joining user who plays in a game that is not free, against this user who plays too, gets
     * the dialog kept in pendingDialog so refreshView can dispose it at game end; a joining editor
     * gets a notice.
     */
    public void onUserJoined(
						   NameValidator name) {
	Move variant;

	branchPanel.addUser(name);

	if (nameItem != null && name.name.equals(currentName)) {
	    nameItem.setEnabled(isNameSelectable());
	}
	if ((variant = game.getRole(name.name)) != null
		&& !game.type.isFree() &&
		game.type.isPlaying(variant) &&
		variant.color != -1 && game.type.isPlaying(game.getMyRole())
		    &&
		!context.getUser().equals(name) && !game.isOver()) {
	    pendingDialog = new MessageDialog(StringTable.getString(-903340547),
			StringTable.getFormattedValue(-903340652, name.name),
			2, GamePanel.this);
	} else
	if (game.getRoleOf(name) == Move.EDITOR)
	    new MessageDialog(StringTable.getString(-903340709),
			    StringTable.getString(-903340620),
			    1, GamePanel.this);
    }

    public void onUserLeft(NameValidator name) {
	if (nameItem != null && name.name.equals(currentName)) {
	    nameItem.setEnabled(isNameSelectable());
	}
	game.getRole(name.name);
	branchPanel.removeUser(name);
    }

    /**
     * Labels the done button, then walks the active children from the root to the current node.
     * Comments on the way use the node's style, and the current node's uses the default.
     */
    public void processEndOfGame() {
	getBoardView().setEnabled(true);
	getBoardView().doneButton.setText(game.getMode() == ViewMode.SCORE ?
		StringTable.getString(-903340760) :
		StringTable.getString(-1337055796));
	GameNode node = treeModel.root;

	// Shows the comments along the path from the root to the current node
	for (;;) {
	    NodeProperty comment = node.getProperty(24);
	    boolean isSelected = node == treeModel.getCurrentNode();

	    if (comment != null)
		chatPanel.append(comment.getText(),
		    isSelected ? chatPanel.getDefaultStyle() :
				    node.getStyle());
	    if (isSelected) {
		// A pending config is used once. Its kind 0 edits with temporary properties are dropped
		// before sending, and playback starts through context.invokeLater instead of at once.
		Object pending = context.properties.remove(PENDING_KEY);

		if (pending == null) {
		    playback.start(true);
		} else {
		    ArrayList list = ((GameConfig)pending).getEdits();
		    for (Iterator itt = list.iterator(); itt.hasNext();) {
			NodeEdit edit = (NodeEdit)itt.next();

			if (edit.kind == 0 &&
				 ((NodeProperty)edit.detail).isTemporary())
			    itt.remove();
		    }
		    game.sendEdits(list);

		    context.invokeLater(new Runnable() {
			public void run() {
			    playback.start(true);
			}
		    });
		}
		return;
	    }
	    node = node.getActiveChild();
	}
    }

    /**
     * The label is updated even when the editor is the same. A user who gains control gets tool 2
     * while scoring or tool 0; one who loses it gets tool -1, except in owner mode.
     */
    private void setEditor(NameValidator name) {
	updateLabel(name);
	boolean canPlayNow, canMark;

	if (lastEditor == name)
	    return;
	lastEditor = name;
	canPlayNow = canPlay();
	canMark = game.type.isOwner(game.getMyRole
						  ());

	if (toolbar != null) {
	    updateMenus();
	    if (canPlayNow) {
		if (toolbar.getSelectedTool() == -1)
		    toolbar.setSelectedTool(getBoard().isScoring() ?
						   2 : 0);
	    } else if (toolbar.getSelectedTool() != -1 &&
				  game.getMode() != ViewMode.OWNER) {
		toolbar.setSelectedTool(-1);
		if (returnControlItem != null)
		    returnControlItem.setSelected(true);
	    }
	    updateMenus();
	}
	// An owner who cannot play follows the editor, so nameItem offers control to the current
	// editor.
	if (name != null && !canPlayNow && canMark) {
	    currentName = name.name;
	    if (nameItem != null)
		nameItem.setText(StringTable.getFormattedValue(-903340716, currentName));
	}
	if (nameItem != null &&
			game.isLoaded() && currentName != null)
	    nameItem.setEnabled(isNameSelectable());
	// Without a toolbar or control, the board goes back to mainHandler.
	if (toolbar == null || !canPlayNow) {
	    getBoardView().setInputHandler(mainHandler);
	    getBoardView().setEnabled(true);
	}

	setEditable(canPlayNow || (isEditMode() && name ==
							    null));
    }

    /**
     * One request at a time; actionPerformed handles the answer, and playback is told about the
     * dialog.
     */
    private void showUndoRequest(Move move) {
	if (!undoDialogs.hasWindow()) {
	    undoDialogs.setWindow(new MessageDialog(StringTable.getString(-903340561),
	      StringTable.getFormattedValue(-903340578, game.getPlayer(move).name),
	      3, GamePanel.this,
	      new String[]{StringTable.getString(1436228518), StringTable.getString(1436228522)}, this));
	    playback.addDialog(undoDialogs.getWindow
							());
	}
    }

    /**
     * Lays centerPanel out with CellGridLayout strings. When editing, the chat takes the top row
     * and spans two columns if there is a front button; otherwise the branch panel sits beside the
     * chat, spanning two rows when there is none. The chat input goes in column 0.
     */
    public void onModeChanged(boolean editing) {
	super.onModeChanged(editing);
	if (centerPanel == null) {
	    centerPanel = new JPanel();
	    centerPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	    getCenterArea().add(centerPanel);
	}

	centerPanel.removeAll();
	centerPanel.setLayout(new CellGridLayout());
	if (editing)
	    centerPanel.add("xGrow=t,yGrow=t" +
			(frontButton == null ? "" : ",xSpan=2"),
			chatPanel);
	else {
	    centerPanel.add("xGrow=t,yGrow=t", chatPanel);
	    centerPanel.add("xGrow=f" + (frontButton == null ? ",ySpan=2" : ""),
			branchPanel);
	}
	centerPanel.add("x=0,xGrow=t,yGrow=f,xSpan=1,ySpan=1", chatPanel.getInput());
	if (frontButton != null)
	    centerPanel.add("xGrow=f", frontButton);
    }

    /**
     * The base lays out the rows without branches; the branch panel then goes in column 1,
     * spanning one row per component.
     */
    public void layoutPanel(JPanel panel,
				ArrayList components,
				boolean showBranches) {
	super.layoutPanel(panel, components, false);
	if (showBranches) {
	    panel.add("x=1,y=0,xGrow=f,yGrow=t,ySpan=" +
				   components.size
					(), branchPanel);
	}
    }

    /**
     * Refused while scoring. If the current node has no property 26 and accepts one, the number is
     * only shown on the board; otherwise it is added as a property.
     */
    public boolean setNumber(int no) {
	if (getBoard().isScoring())
	    return false;

	NodeProperty prop = new NodeProperty(26, no);
	GameNode node = treeModel.getCurrentNode();

	if (node.getProperty(26) == null &&
		node.accepts(prop))
	    getBoard().showNumber(no);
	else
	    addProperty(new NodeProperty(26, no));
	return true;
    }

    public void setPaused(boolean paused) {
    }

    /**
     * For event 7, a node's comment goes to the chat the first time the node is visited.
     */
    public void onEventReceived(GameEvent event) {
	if (event.kind == 7 &&
			overlay != null) {
	    GameNode node = treeModel.getCurrentNode();
	    if (overlay.markVisited(node.id)) {
		NodeProperty prop = node.getProperty(24);
		if (prop != null)
		    chatPanel.append(prop.getText(),
			2, chatPanel.getDefaultStyle());
	    }
	}
	super.onEventReceived(event);
    }

    /**
     * Updates in order: done button text, the scoring warning once, score state, buttons, board,
     * title, status, players, editor. With no editor the label shows the play-mode user, except in
     * pair games or when that user owns the side to move.
     */
    private void refreshView() {
	getBoardView().doneButton.setText(game.getMode() == ViewMode.SCORE ?
	    StringTable.getString(-903340760) :
	    StringTable.getString(-1337055796));
	if (game.getMode() == ViewMode.SCORE && !warned) {
	    warned = true;
	    new MessageDialog(StringTable.getString(-903340709),
		StringTable.getString(-809883774),
		1, this);
	}
	updateScoreState();
	updateButtons();
	getBoardView().refresh();
	updateTitle();
	updateStatus();
	showPlayer(0, getPlayerPanel(0));
	showPlayer(1, getPlayerPanel(1));
	NameValidator name = game.getUserInMode(ViewMode.EDIT);
	setEditor(name);
	if (name == null) {
	    NameValidator var = game.getUserInMode(ViewMode.PLAY);
	    updateLabel((game.type != GameType.PAIR &&
					 var != game.getPlayer(MoveKind.fromIndex(getBoard().getToMove()))) ?
					var : null);
	}
	if (pendingDialog != null && game.isOver()) {
	    pendingDialog.dispose();
	    pendingDialog = null;
	}
    }

    private void applyTo(EventAction action) {
	action.apply(game);
    }

    /**
     * True when currentName is in the game, is not this user, and this user can play or owns the
     * game.
     */
    private boolean isNameSelectable() {
	return game.getUsers().containsKey(
	    currentName) &&
		!currentName.equals(
		context.getUser().name
						) &&
		(canPlay() || game.type.isOwner(game
						   .getMyRole()));
    }

    /**
     * Adds the label to the toolbar area on first use and removes it when the user becomes null.
     */
    private void updateLabel(NameValidator name) {
	if (labelUser == name)
	    return;
	labelUser = name;
	if (name == null) {
	    if (statusLabel != null) {
		toolBarArea.remove(statusLabel);
		statusLabel = null;
	    }
	} else {
	    if (statusLabel == null) {
		statusLabel = new JLabel();
		toolBarArea.add("After", statusLabel);
	    }
	    statusLabel.setText("<html>" +
			StringTable.getString(-903340486) + "<br>" +
			name.name + "</html>");
	}
    }
}
