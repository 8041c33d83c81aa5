/*
 * Window that hosts one BasePanel at a time and relays the panel's events through a private
 * listener. The close button does nothing directly: windowClosing asks the content to close, and
 * the frame disposes only when the content fires kind 2. setContent swaps panels, and the first
 * panel packs and shows the window.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class GameFrame extends AppWindow
{
	private boolean packed = false;
	private BasePanel content;
	private final FrameListener listener = new FrameListener();
	private final int titleId;

	public GameFrame(int titleId, Component owner, BasePanel content)
	{
		super(owner);
		this.titleId = titleId;
		// Closing must go through requestClose so the content decides; the frame then disposes on
		// the content's closed event.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setContent(null, content);
		
		addWindowListener(listener);
	}
	
	public void setContent(BasePanel oldContent, BasePanel content)
	{
		// Callers must name the current content; the constructor passes null because none is set
		// yet.
		if (oldContent != this.content)
			throw new IllegalArgumentException();
		if (this.content != null)
		{
			// Detaches from the old panel so its later events no longer reach this frame.
			this.content.removeListener(listener);
			getContentPane().remove(this.content);
		}
		this.content = content;
		if (this.content != null)
		{
			content.addListener(listener);
			getContentPane().add(content);
			setTitleFor(content.getTitleText());
			// The window is packed and shown only once; later swaps just lay out again inside the
			// existing window.
			if (packed)
				validate();
			else
			{
				pack();
				setVisible(true);
				packed = true;
			}
		}
	}
	
	public String getPersistKey() { return "9MX~JG~b"; }

	public void setTitleFor(Object title)
	{
		setTitle(StringTable.getFormattedValue(titleId, title));
	}

	public GameListener getListener() { return listener; }

	public void requestClose() { content.requestClose(); }
	
	/** The content asks for the user's attention; a frame comes to the front. */
	public void onAttention(Object child)
	{
		toFront();
	}

	public void onContentClosed(BasePanel oldContent)
	{
		dispose();
	}
	
	private class FrameListener extends WindowAdapter implements GameListener
	{
		private FrameListener() {}
		
		public void onEvent(GameEvent e)
		{
			// Kind 0 retitles from detail, kind 1 raises the window, kind 2 disposes it; other
			// kinds are ignored.
			switch (e.kind)
			{
				case 0:
					setTitleFor(e.detail);
					break;
				case 1:
					onAttention(e.detail);
					break;
				case 2:
					onContentClosed((BasePanel) e.source);
					break;
			}
		}
		
		public void windowClosing(WindowEvent e) { requestClose(); }
	}
}
