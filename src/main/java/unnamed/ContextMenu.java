package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JPopupMenu;

/**
 * Utility JPopupMenu that doesn't reopen right after
 * closing from clicking on the component that invoked it.
 */
public class ContextMenu extends JPopupMenu
{	
	private GameListener listener;
	private Object source = null;
	private Object dismissedFor;
	
	/**
	 * @see javax.swing.JPopupMenu#JPopupMenu()
	 */
	public ContextMenu() {}
	
	/**
	 * @see javax.swing.JPopupMenu#JPopupMenu(java.lang.String)
	 */
	public ContextMenu(String title)
	{
		super(title);
	}
	
	/**
	 * Add another component that can invoke this menu.
	 * @param comp the invoker component.
	 */
	public void addInvokerListener(Component comp)
	{
		comp.addMouseListener(new InvokerMouseListener(this));
	}
	
	/**
	 * Show the menu just below the given component, shifted
	 * so that it stays on the screen where possible.
	 * @param comp The component to show this menu relative to
	 */
	public void showRelativeTo(Component comp)
	{
		// This is to prevent the reopening caused by clicking
		// it to make it stop showing.
		if (isVisible() || dismissedFor == comp)
		{
			// The press that hid the menu marked this invoker, so this call only clears the mark
			// instead of reopening.
			dismissedFor = null;
			return;
		}
		// A mark for some other component is dropped so it cannot block a later show.
		dismissedFor = null;
		
		source = comp;
		setInvoker(comp);
		
		// Check space needs
		Dimension scrSize = comp.getToolkit().getScreenSize();
		Dimension compSize = comp.getSize();
		Dimension prefSize = getPreferredSize();
		Point invokerPos = comp.getLocationOnScreen();
		int x = 0;
		int y = compSize.height;
		// Align with the right edge if it would run off the screen
		if (prefSize.width > compSize.width && invokerPos.x + prefSize.width > scrSize.width
			&& invokerPos.x + compSize.width - prefSize.width >= 0)
			x = compSize.width - prefSize.width;
		// Go above if there is no room below
		if (y + invokerPos.y + prefSize.height > scrSize.height
			&& invokerPos.y - prefSize.height >= 0)
			y = -prefSize.height;
		
		super.show(comp, x, y);
	}
	
	/**
	 * @see #showAt(Component, int, int, Object)
	 */
	public void show(Component src, int x, int y)
	{
		// The invoker doubles as the source object passed on to the listener.
		showAt(src, x, y, src);
	}
	
	/**
	 * Show the menu at the given position relative to
	 * the given invoker.
	 * @param comp Component to show this menu relative to.
	 * @param x the X location.
	 * @param y the Y location.
	 */
	public void showAt(Component comp, int x, int y, Object source)
	{
		// This is to prevent the reopening caused by clicking
		// it to make it stop showing.
		if (isVisible() || dismissedFor == comp || !comp.isShowing())
		{
			dismissedFor = null;
			return;
		}
		dismissedFor = null;
		
		this.source = source;
		setInvoker(comp);
		
		// Check space needs
		Dimension scrSize = comp.getToolkit().getScreenSize();
		Dimension prefSize = getPreferredSize();
		Point invokerPos = comp.getLocationOnScreen();
		// Overflow moves the menu to the other side of the point: at screen x 1900 with width 200
		// on a 2000 wide screen, x drops by 200.
		if (invokerPos.x + x + prefSize.width > scrSize.width)
			x -= prefSize.width;
		if (invokerPos.y + y + prefSize.height > scrSize.height)
			y -= prefSize.height;
		
		// The listener hears of the show before the menu appears, with the source object as data.
		if (listener != null)
			listener.onEvent(new GameEvent(this, 0, source));
		super.show(comp, x, y);
	}
	
	public Object getSource() { return source; }
	
	/**
	 * Package hook so InvokerMouseListener can mark or clear the dismissal without a public
	 * setter.
	 */
	static Object setDismissedFor(ContextMenu m, Object c)
	{
		return m.dismissedFor = c;
	}
}
