package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.UIManager;

public class ListScrollPane extends JScrollPane
{
	
	private final ListBox list;
	private GameListener listener;
	
	public ListScrollPane(ListCellRenderer ren, int nRows, ListModel m)
	{
		this(ren, nRows, null, m);
	}
	
	public ListScrollPane(ListCellRenderer ren, int nRows, GameListener l, ListModel m)
	{
		this(ren, nRows, l, m, true);
	}
	
	/**
	 * When selectable, the renderer must be a Component, since its minimum size fixes every cell's
	 * size.
	 */
	public ListScrollPane(ListCellRenderer ren, int nRows, GameListener l, ListModel m, boolean selectable)
	{
		// Rows wrap to the width, so only vertical scrolling is offered.
		super(VERTICAL_SCROLLBAR_ALWAYS, HORIZONTAL_SCROLLBAR_NEVER);
		list = new ListBox(nRows, m);
		this.listener = l;
		setViewportView(list);
		
		list.setCellRenderer(ren);
		if (selectable)
		{
			Dimension goodSize = ((Component) ren).getMinimumSize();
			list.setFixedCellHeight(goodSize.height);
			list.setFixedCellWidth(goodSize.width);
		}
	}
	
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		list.setEnabled(b);
	}
	
	public void addListener(GameListener l)
	{
		listener = ListenerSet.combine(listener, l);
	}
	
	public void setModel(ListModel m)
	{
		list.setModel(m);
	}
	
	public ListModel getListModel()
	{
		return list.getModel();
	}
	
	public final void setPopupMenu(ContextMenu popupMenu)
	{
		list.popupMenu = popupMenu;
	}
	
	public JList getList() { return list; }
	
	public void notifySelected(Object selection)
	{
		if (listener != null)
			listener.onEvent(new GameEvent(this, 0, selection));
	}
	
	/**
	 * Selection is reported through notifySelected on a press and release over the same item, not
	 * through JList selection.
	 */
	public class ListBox extends JList implements MouseListener, MouseMotionListener
	{
		/** A menu, if any, to show on a right click. **/
		public ContextMenu popupMenu = null;
		
		/** The index of the item the mouse is hovering over. **/
		private int hoverIndex = -1;
		
		/** The item pressed on. **/
		private Object pressedItem = null;
		
		public ListBox(int nRows, ListModel m)
		{
			super(m==null ? new DefaultListModel() : m);
			setBackground(UIManager.getColor("org.igoweb.inputBg"));
				
			addMouseListener(this);
			addMouseMotionListener(this);
	
			setVisibleRowCount(nRows);
		}
	
		/** @see MouseListener#mouseClicked(MouseEvent) **/
		public void mouseClicked(MouseEvent e) {}
		/** @see MouseListener#mouseEntered(MouseEvent) **/
		public void mouseEntered(MouseEvent e) {};
	
		/** @see MouseListener#mouseExited(MouseEvent) **/
		public void mouseExited(MouseEvent e) { setHoverIndex(-1); }
	
		/** @see MouseListener#mousePressed(MouseEvent) **/
		public void mousePressed(MouseEvent e)
		{
			if (isEnabled())
			{
				if (e.isPopupTrigger())
				{
					// Don't want it doing anything after
					pressedItem = null;
					
					showPopup(e);
					return;
				}
				
				pressedItem = getHoveredValue();
			}
		}
	
		/** @see MouseListener#mouseReleased(MouseEvent) **/
		public void mouseReleased(MouseEvent e)
		{
			if (isEnabled())
			{
				if (e.isPopupTrigger())
				{
					showPopup(e);
				}
				else
				{
					Object item;
					// Both press and release must land on the same item; dragging off and back
					// still counts, since getHoveredValue ignores other items.
					if (pressedItem != null && (item = getHoveredValue()) == pressedItem)
						notifySelected(item);
				}
				
				pressedItem = null;
			}
		}
	
		/** @see MouseMotionListener#mouseMoved(MouseEvent) **/
		public void mouseMoved(MouseEvent e)
		{
			if (isEnabled())
			{
				int x = e.getX();
				int y = e.getY();
				int tmpIndex = locationToIndex(new Point(x, y));
				int size = getModel().getSize();
				// locationToIndex returns the last row for points below the list, so the last row
				// counts only when its bounds hold the point.
				if (tmpIndex < 0 || tmpIndex >= size || tmpIndex == size - 1
					&& !getCellBounds(tmpIndex, tmpIndex).contains(x, y))
				{
					setHoverIndex(-1);
				}
				else
					setHoverIndex(tmpIndex);
			}
		}
		
		/**
			Set the hoverIndex to a given new value.
			@param idx The index to hover over.
		**/
		private void setHoverIndex(int idx)
		{
			if (idx != hoverIndex)
			{
				int oldHover = hoverIndex;
				hoverIndex = idx;
				repaintIndex(oldHover);
				repaintIndex(hoverIndex);
			}
		}
		
		/**
			Repaint a cell in the list box.
			@param idx The index to repaint.
		**/
		private void repaintIndex(int idx)
		{
			if (idx != -1)
			{
				int lastVisible = getLastVisibleIndex();
				// A last visible index of -1 is taken as no upper bound.
				if (idx >= getFirstVisibleIndex()
					&& (lastVisible == -1
						|| idx <= getLastVisibleIndex()))
				{
					Point p = indexToLocation(idx);
					if (p != null)
						repaint(p.x, p.y, getWidth(), getHeight());
				}
			}
		}
	
		/** @see MouseMotionListener#mouseDragged(MouseEvent) **/
		public void mouseDragged(MouseEvent e) { mouseMoved(e); }
	
		/**
			Show the popup menu, if there is one, at the mouse position.
			@param e the MouseEvent to show the popup for.
		**/
		private void showPopup(MouseEvent e)
		{
			if (popupMenu == null)
				return;
			// Updates hoverIndex to the click point first so the menu gets the item under the
			// mouse.
			mouseMoved(e);
			popupMenu.showAt(this, e.getX(), e.getY(),
				hoverIndex == -1 ? null : getModel().getElementAt(hoverIndex));
		}
		
		/**
			Get the list value the mouse is hovering over.
			@return the hovered value, or null if there is none
		**/
		public Object getHoveredValue()
		{
			Object item = null;
			if (hoverIndex != -1)
				try
				{
					item = getModel().getElementAt(hoverIndex);
				}
				catch (IndexOutOfBoundsException e) {}
			
			// While an item is pressed, only that item counts
			if (pressedItem != null && pressedItem != item)
				item = null;
			
			return item;
		}
	
		public void setEnabled(boolean b)
		{
			super.setEnabled(b);
			setBackground(UIManager.getColor(b
				? "org.igoweb.inputBg" : "org.igoweb.outputBg"));
			if (!b)
				clearSelection();
		}
	}
}
