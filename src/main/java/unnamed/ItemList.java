/*
 * Popup menu for an ItemMenu that, each time it is shown, first has the owner enable and tick its
 * entries for the chosen item.
 */
package unnamed;

import java.awt.Component;

public class ItemList extends ContextMenu
{
	public ItemList(ItemMenu dialog)
	{
		super(StringTable.getString(-903340726));
		owner = dialog;
	}

	public void showAt(Component invoker, int x, int y, Object selection)
	{
		ItemMenu.handleUpdate(owner, (Item) selection);
		super.showAt(invoker, x, y, selection);
	}

	private final ItemMenu owner;
}
