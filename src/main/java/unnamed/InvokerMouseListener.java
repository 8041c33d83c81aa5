/*
 * Marks the menu as dismissed for its invoker when that invoker is pressed while the menu shows,
 * so the same click doesn't reopen it.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class InvokerMouseListener extends MouseAdapter
{
	private final ContextMenu menu;
	
	InvokerMouseListener(ContextMenu m) { menu = m; }
	
	public void mousePressed(MouseEvent e)
	{
		if (menu.isVisible())
		{
			Object src = e.getSource();
			if (src == menu.getInvoker())
			{
				ContextMenu.setDismissedFor(menu, src);
				return;
			}
		}
		
		ContextMenu.setDismissedFor(menu, null);
	}
}
