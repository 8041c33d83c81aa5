/*
 * Shows a sortable list of items taken from a listener registry, with a popup menu. The menu opens
 * items and picks a sort mode, and for users with auth level 4 or more it also toggles per-file
 * display options or deletes an item. Game events add, update and remove list entries. Opening an
 * item records this list in the context's openers map under the item id, so a later kind-15 event
 * from that item reaches onItemChosen. Attaching to a component hierarchy loads every registry
 * item, and detaching unregisters and detaches them again.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.ListCellRenderer;

public abstract class ItemMenu extends ListScrollPane implements GameListener
{

	private final int flags;
	private final ContextMenu itemList;
	private final JMenuItem openItem;
	private final JMenuItem sortAscItem;
	private final JMenuItem sortDescItem;
	private final JMenuItem sortOtherItem;
	private final JMenuItem sortNoneItem;
	private final JCheckBoxMenuItem showHiddenItem;
	private final JCheckBoxMenuItem showSizeItem;
	private final JCheckBoxMenuItem showDateItem;
	private final JMenuItem deleteItem;
	private NameValidator user;
	private SelectionModel selection;
	private final ListenerRegistry registry;
	public final AppContext context;

	public ItemMenu(final ListenerRegistry registry, final AppContext ctx, int flags, ListCellRenderer rend)
	{
		super(rend, 2, null, null, false);
		this.registry = registry;
		registry.register(this);
		this.context = ctx;
		// Only bits 1 and 4 of flags pick the view; they form part of the string given to
		// ViewModeModel, and when either is set the mode starts at 3 instead of 0.
		int viewFlags = flags & 5;
		ViewModeModel model = new ViewModeModel(new StringBuffer().append("v7Sc6C\\)").append(viewFlags).toString(),
				viewFlags == 0 ? 0 : 3);
		selection = new SelectionModel(model);
		setModel(selection);
		this.flags = flags;
		addListener(this);
		itemList = new ItemList(this);
		setPopupMenu(itemList);
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				handleAction(e.getSource());
			}
		};
		openItem = new JMenuItem(StringTable.getString(-903340708));
		itemList.add(openItem);
		openItem.addActionListener(l);
		itemList.addSeparator();
		ButtonGroup group = new ButtonGroup();
		// Radio items are selected from the model's current mode, so the menu matches that mode;
		// they are added in the order sortNoneItem, sortDescItem, sortAscItem, sortOtherItem.
		int viewMode = model.getMode();
		sortAscItem = new JRadioButtonMenuItem(StringTable.getString(-903340595));
		group.add(sortAscItem);
		sortAscItem.setSelected(viewMode == 1);
		sortAscItem.addActionListener(l);
		sortDescItem = new JRadioButtonMenuItem(StringTable.getString(-903340591));
		group.add(sortDescItem);
		sortDescItem.setSelected(viewMode == 3);
		sortDescItem.addActionListener(l);
		sortNoneItem = new JRadioButtonMenuItem(StringTable.getString(-903340653));
		group.add(sortNoneItem);
		sortNoneItem.setSelected(viewMode == 0);
		itemList.add(sortNoneItem);
		sortNoneItem.addActionListener(l);
		// Mode 0 is offered only when neither bit 1 nor bit 4 of flags is set, and mode 2 only
		// when bit 1 is clear.
		sortNoneItem.setEnabled((flags & 5) == 0);
		itemList.add(sortDescItem);
		itemList.add(sortAscItem);
		sortOtherItem = new JRadioButtonMenuItem(StringTable.getString(-903340592));
		group.add(sortOtherItem);
		sortOtherItem.setSelected(viewMode == 2);
		sortOtherItem.setEnabled((flags & 1) == 0);
		itemList.add(sortOtherItem);
		sortOtherItem.addActionListener(l);
		user = ctx.getUser();
		// Below auth level 4 these entries stay null; handleAction and updateMenuState rely on
		// that, since a null field never equals a real sender.
		if (user.getAuthLevel() >= 4)
		{
			itemList.addSeparator();
			showHiddenItem = new JCheckBoxMenuItem(StringTable.getString(-903340484));
			itemList.add(showHiddenItem);
			showHiddenItem.addActionListener(l);
		} else
			showHiddenItem = null;
		if (user.getAuthLevel() >= 4)
		{
			showSizeItem = new JCheckBoxMenuItem(StringTable.getString(-903340483));
			itemList.add(showSizeItem);
			showSizeItem.addActionListener(l);
			itemList.addSeparator();
			itemList.add(showDateItem = new JCheckBoxMenuItem(StringTable.getString(-903340673)));
			showDateItem.addActionListener(l);
			itemList.addSeparator();
			itemList.add(deleteItem = new JMenuItem(StringTable.getString(-903340584)));
			deleteItem.addActionListener(l);
		} else
		{
			showDateItem = null;
			showSizeItem = null;
			deleteItem = null;
		}
	}

	private void handleAction(Object sender)
	{
		// The item the popup was shown for, as stored by the popup; every branch below acts on it.
		final Item item = (Item) itemList.getSource();
		if (sender == openItem)
		{
			open((Openable) item);
		} else if (sender == sortDescItem)
		{
			setViewMode(3);
		} else if (sender == sortAscItem)
		{
			setViewMode(1);
		} else if (sender == sortOtherItem)
		{
			setViewMode(2);
		} else if (sender == sortNoneItem)
		{
			setViewMode(0);
		} else if (sender == showHiddenItem)
		{
			item.setHidden(showHiddenItem.isSelected());
		} else if (sender == showSizeItem)
		{
			item.setShowSize(showSizeItem.isSelected());
		} else if (sender == showDateItem)
		{
			item.setShowDate(showDateItem.isSelected());
		} else if (sender == deleteItem)
			new MessageDialog(StringTable.getString(-903340724), StringTable.getFormattedArray(-903340636, new Object[] {
					NameService.getInstance().nameOf(item.owner), item.entryAt(item.owner.index).label }), JOptionPane.QUESTION_MESSAGE, this,
					new String[] { StringTable.getString(1436228521), StringTable.getString(1436228510) },
					new ActionListener()
					{
						// Deletes only when the chosen button text matches the first, confirming
						// button label.
						public void actionPerformed(ActionEvent e)
						{
							if (e.getActionCommand().equals(StringTable.getString(1436228521)))
								item.delete();
						}
					});
	}

	/**
	 * Changes the comparator's mode in place and re-sorts; the ButtonGroup has already moved the
	 * radio selection.
	 */
	private void setViewMode(int mode)
	{
		((ViewModeModel) selection.getComparator()).setMode(mode);
		selection.refresh();
	}

	public void onEvent(GameEvent e)
	{
		// Events sourced from this list carry the chosen item in detail and are opened at once,
		// bypassing the kind switch.
		if (e.source == this)
		{
			open((Openable) e.detail);
			return;
		}
		switch (e.kind)
		{
			case 15:
				// Events from the registry are skipped; otherwise the item counts only if this
				// list opened it, and its openers entry is cleared before onItemChosen so that
				// call happens once per open.
				if (e.source != registry)
				{
					Item item = (Item) e.source;
					if (context.openers.get(new Integer(item.id)) == this)
					{
						context.openers.remove(new Integer(item.id));
						if (item instanceof FolderItem)
							onItemChosen((FolderItem) item);
					}
				}
				break;
			case 22:
				if (e.source != registry)
					selection.remove((Item) e.source);
				break;
			case 38:
			case 40:
				addItem((Item) e.source);
				break;
			case 42:
				selection.update((Item) e.source);
				break;
			// Kinds 57 to 59 name the item in detail rather than in source.
			case 57:
				addItem((Item) e.detail);
				break;
			case 58:
				removeItem((Item) e.detail);
				break;
			case 59:
				selection.update((Item) e.detail);
				break;
			default:
				break;
		}
	}

	private void addItem(Item item)
	{
		// The item is attached only when the selection reports it as added; otherwise attach is
		// skipped.
		if (selection.add(item))
			item.attach(this);
	}

	private void removeItem(Item item)
	{
		if (item == null)
			return;
		selection.remove(item);
		item.detach(this);
		// A menu open on the item keeps no entry that acts on it.
		if (itemList.getSource() == item)
			updateMenuState(null);
		// Closes the item only if this list is its recorded opener, leaving items opened elsewhere
		// alone.
		if (context.openers.get(new Integer(item.id)) == this)
			item.close();
	}

	private void open(Openable item)
	{
		// The confirmation step applies only for auth level 4 or more, and only to a restricted
		// FileItem whose owner does not allow its key; every other case launches directly.
		if (user.getAuthLevel() >= 4 && item instanceof FileItem)
		{
			final FileItem fi;
			if ((fi = (FileItem) item).isRestricted() && !fi.owner.allows(fi.getKey()))
			{
				// ask for confirmation before opening
				new MessageDialog(StringTable.getString(-903340724), StringTable.getString(-903340468), JOptionPane.QUESTION_MESSAGE, null, new String[] {
						StringTable.getString(1436228521), StringTable.getString(1436228510) }, new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						if (e.getActionCommand().equals(StringTable.getString(1436228521)))
							launch(fi);
					}
				});
				return;
			}
		}
		launch(item);
	}

	private void launch(final Openable target)
	{
		// An open target is just raised, and one already opening is left alone, so a repeat
		// request while opening does nothing.
		if (target.isOpen())
		{
			target.toFront();
			return;
		}
		if (!target.isOpening())
		{
			target.attach(this);
			// Recorded before start and removed by the task handed to context.addTask; onEvent
			// kind 15 and removeItem look up this entry.
			context.openers.put(new Integer(target.id), this);
			target.start();
			context.addTask(new Runnable()
			{
				public void run()
				{
					context.openers.remove(new Integer(target.id));
				}
			});
		}
	}

	private void updateMenuState(Item item)
	{
		// A null item disables the item-specific entries; the checkboxes are enabled and given the
		// item's values only for a FileItem.
		boolean hasItem = item != null;
		openItem.setEnabled(hasItem);
		if (deleteItem != null)
			deleteItem.setEnabled(hasItem);
		final boolean file = hasItem && item instanceof FileItem;
		if (showHiddenItem != null)
		{
			showHiddenItem.setEnabled(file);
			if (file)
				showHiddenItem.setSelected(item.isHidden());
		}
		// showSizeItem and showDateItem are created together, so checking one guards both.
		if (showSizeItem != null)
		{
			showSizeItem.setEnabled(file);
			showDateItem.setEnabled(file);
			if (file)
			{
				showSizeItem.setSelected(item.isShowSize());
				showDateItem.setSelected(item.isShowDate());
			}
		}
	}

	public abstract void onItemChosen(FolderItem folderitem);

	public void addNotify()
	{
		// Registers again (the constructor did too) and lists every registry item, re-sorting once
		// after all are added.
		registry.register(this);
		Item item;
		for (Iterator i = registry.getItems().values().iterator(); i.hasNext(); addItem(item))
			item = (Item) i.next();
		selection.refresh();
		super.addNotify();
	}

	public void removeNotify()
	{
		// Unregisters first, then removes and detaches each listed item, which also closes those
		// this list opened.
		registry.unregister(this);
		Item item;
		for (Iterator i = selection.iterator(); i.hasNext(); removeItem(item))
			item = (Item) i.next();
		super.removeNotify();
	}

	/**
	 * Static bridge that ItemList uses to reach the private updateMenuState.
	 */
	public static void handleUpdate(ItemMenu owner, Item item)
	{
		owner.updateMenuState(item);
	}
}
