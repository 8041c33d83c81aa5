package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GameTabsWindow extends GameFrame {
	private final String prefKey = "ng,<[MI{";
	private final JTabbedPane tabs = new JTabbedPane();
	private final JCheckBox autoSelectBox =
		new JCheckBox(StringTable.getString(-903340818));
	/**
	 * Set when no other tab was waiting, so that the next tab that needs
	 * attention gets selected.
	 */
	private boolean pendingSelect = false;

	/**
	 * Creates a new GameTabsWindow object.
	 * 
	 * @param m
	 *            Passed on to the frame.
	 * @param initialView
	 *            Initial view for the contents.
	 */
	public GameTabsWindow(java.awt.Component m, GamePanel initialView) {
		super(-903340719, m, null);
		setTitle(StringTable.getString(-903340816));
		getContentPane().setLayout(new BorderLayout());
		// The tabs' own colour, which a highlighted tab (selTextBg) must differ from.
		tabs.setBackground(UIManager.getColor("Panel.background"));
		getContentPane().add(tabs);
		getContentPane().add(BorderLayout.SOUTH, autoSelectBox);
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Any tab change cancels a pending auto-select, whether it was manual or made
				// through setSelectedIndex.
				pendingSelect = false;
			}
		});
		autoSelectBox.setSelected(Preferences.get(prefKey, false));
		autoSelectBox.setBorderPainted(true);
		autoSelectBox.setBorderPaintedFlat(false);
		// The first tab is added before pack so that the initial size fits it.
		addTab(initialView);
		pack();
		setVisible(true);
	}

	/**
	 * Adds a tab for the given view, titled with the name in the slot
	 * opposite the user's side.
	 * 
	 * @param newView
	 *            View for the new tab.
	 */
	public void addTab(GamePanel newView) {
		GameState state = newView.getGame();
		newView.setLayout(new FocusLayout(newView));
		// opposite throws unless the user's side is a primary or secondary kind.
		tabs.add(state.getPlayer(MoveKind.opposite(state.getUserSide())).name, newView);
		wireTab(newView);
	}

	@Override
	public void setContent(BasePanel oldObj, BasePanel newChildWin) {
		GamePanel newView = (GamePanel)newChildWin;
		if (oldObj == null) {
			if (newChildWin != null)
				addTab(newView);
		} else {
			// Replacing the view in place keeps the tab's position and title; oldObj must
			// currently be a tab. The old view is detached before the new one is wired.
			GamePanel oldView = (GamePanel)oldObj;
			oldView.removeListener(getListener());
			tabs.setComponentAt(tabs.indexOfComponent(oldView), newView);
			wireTab(newView);
			validate();
		}
	}
	/**
	 * Wires a view displayed in a tab once it has been added.
	 * 
	 * @param view
	 *            The tab being wired.
	 */
	private void wireTab(final GamePanel view) {
		view.addListener(getListener());
		view.getSession().addListener(new GameListener() {
			public void onEvent(GameEvent msg) {
				// Any session event except kind 4, and game events of kind 40, re-check the
				// highlight.
				if (msg.kind != 4)
					refreshTab(GameTabsWindow.this, view);
			}
		});
		view.getGame().addListener(new GameListener() {
			public void onEvent(GameEvent msg) {
				if (msg.kind == 40)
					refreshTab(GameTabsWindow.this, view);
			}
		});
		updateTabHighlight(view);
	}
	/**
	 * Updates the tab highlight and auto-select for a tab that has been
	 * updated.
	 * 
	 * @param tab
	 *            Tab to update.
	 */
	private void updateTabHighlight(GamePanel tab) {
		int idx = tabs.indexOfComponent(tab);
		// Listeners added in wireTab outlive a removed tab, so views no longer in the pane are
		// ignored here.
		if (idx == -1)
			return;
		GameState game = tab.getGame();
		if (!game.isStarted())
			return;
		Move ourMove = game.getUserSide();
		LiveSession state = tab.getSession();
		// A tab needs attention when the game is unfinished, the user plays primaryA or
		// secondaryA, and the user's side is to move. That is decided by the game while live, or
		// by the session at any time.
		boolean newThis =
			!game.isOver()
				&& (ourMove == MoveKind.secondaryA
					|| ourMove == MoveKind.primaryA)
				&& ((state.isLive()
					&& game.isSideToMove(ourMove.color))
					|| state.getSideToMove() == ourMove.color);
		Color col = UIManager.getColor("org.igoweb.selTextBg");
		boolean oldMine = col.equals(tabs.getBackgroundAt(idx));
		tabs.setBackgroundAt(idx, newThis ? col : null);
		int selIdx = tabs.getSelectedIndex();
		// setSelectedIndex fires the change listener, which also clears pendingSelect.
		if (newThis && pendingSelect) {
			if (idx != selIdx)
				tabs.setSelectedIndex(idx);
			pendingSelect = false;
		} else if (
			!newThis
				&& oldMine
				&& idx == selIdx
				&& autoSelectBox.isSelected()) {
			pendingSelect = false;
			// When the selected tab stops needing attention, select the next highlighted tab and
			// wrap around; with 4 tabs and idx 2 it checks 3, 0 and 1. If none is found,
			// pendingSelect lets the next tab that lights up take the selection.
			int nTabs = tabs.getTabCount();
			int i = idx + 1;
			while (true) {
				if (i == nTabs)
					i = 0;
				if (i == idx) {
					pendingSelect = true;
					return;
				}
				if (col.equals(tabs.getBackgroundAt(i))) {
					tabs.setSelectedIndex(i);
					return;
				}
				++i;
			}
		}
	}

	@Override
	public void requestClose() {
		// This is all or nothing: one tab that is neither live nor over shows the error, and no
		// tab is ended.
		for (int i = tabs.getTabCount() - 1; i >= 0; --i) {
			GamePanel gv = (GamePanel)tabs.getComponentAt(i);
			if (gv.getSession().isLive() || gv.getGame().isOver())
				continue;
			new ErrorDialog(
				StringTable.getString(-903340788),
				this);
			return;
		}
		for (int i = tabs.getTabCount() - 1; i >= 0; --i)
			((GamePanel)tabs.getComponentAt(i)).requestClose();
	}

	@Override
	public void onAttention(Object child) {
	}

	@Override
	public void onContentClosed(BasePanel child) {
		if (tabs.indexOfComponent(child) < 0)
			return;
		// Closing the last tab disposes the whole window, which also saves the preference.
		if (tabs.getTabCount() == 1)
			dispose();
		else
			tabs.remove(child);
	}
	/**
	 * Saves the auto-select preference before closing.
	 */
	@Override
	public void dispose() {
		if (autoSelectBox != null)
			Preferences.set(prefKey, autoSelectBox.isSelected());
		super.dispose();
	}

	public static boolean setPending(GameTabsWindow win, boolean tf) {
		return win.pendingSelect = tf;
	}
	public static void refreshTab(GameTabsWindow win, GamePanel view) {
		win.updateTabHighlight(view);
	}
}
