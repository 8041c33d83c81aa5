/*
 * A JFrame subclass whose bounds are saved through a shared persister whenever it stops showing,
 * and restored by pack from a rectangle stored under getPersistKey. Construction installs a padded
 * FramePanel, an optional look-and-feel icon and dispose-on-close, and can tie the frame's life to
 * the window holding a given component. After each dispose, the JVM exits if exitOnClose is set
 * and no Frame is still displayable. Subclasses override getPersistKey and afterFirstPaint.
 */
package unnamed;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

public class AppWindow extends JFrame {
	private boolean painted = false;
	
	/**
	 * Shared by every instance and created on the first construction only.
	 */
	private static WindowPersister persistence;
	
	public static boolean exitOnClose = true;
	
	/**
	 * Any displayable frame stops the exit.
	 */
	private static Runnable exitCheck = new Runnable() {
		public void run() {
			if (exitOnClose) {
				Frame[] frames = Frame.getFrames();
				if (frames != null) {
					for (int i = 0; i < frames.length; i++) {
						if (frames[i].isDisplayable()) {
							return;
						}
					}
				}
				System.exit(0);
			}
		}
	};
	
	public AppWindow(Component view) {
		initFrame(view);
	}
	
	public AppWindow() {
		initFrame(null);
	}
	
	public AppWindow(String name) {
		super(name);
		initFrame(null);
	}
	
	public AppWindow(String name, Component view) {
		super(name);
		initFrame(view);
	}
	
	/**
	 * Sets the orientation depth-first on every descendant, but not on the container itself.
	 */
	private static void applyOrientation(Container container, ComponentOrientation orientation) {
		for (int i=container.getComponentCount()-1; i >= 0; --i) {
			Component child = container.getComponent(i);
			child.setComponentOrientation(orientation);
			if (child instanceof Container) {
				applyOrientation((Container)child, orientation);
			}
		}
	}
	
	private void initFrame(Component view) {
		if (persistence == null) {
			// A plain WindowPersister is assigned first, so if the reflective load throws
			// anything, the default stays in place.
			persistence = new WindowPersister();
			try {
				persistence = (WindowPersister)Class.forName("unnamed.WindowStatePersister").newInstance();
			}
			catch (Throwable t) {
			}
		}
		
		setContentPane(new FramePanel());
		Image icon = (Image)UIManager.getDefaults().get("AFrame.defaultIcon");
		if (icon != null) {
			setIconImage(icon);
		}
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		if (view != null) {
			// Climbs the parents to the nearest Window. If the top ancestor is not a Window, no
			// link is made.
			while (!(view instanceof Window)) {
				Component next = view.getParent();
				if (next == null) {
					break;
				}
				
				view = next;
			}
			
			if (view instanceof Window) {
				final Window window = (Window)view;
				// One adapter listens on both windows. When the owner closes, this frame disposes.
				// When this frame closes first, the adapter detaches itself from the owner.
				WindowAdapter adapter = new WindowAdapter() {
					public void windowClosed(WindowEvent e) {
						if (e.getSource() == window) {
							dispose();
						}
						else {
							window.removeWindowListener(this);
						}
					}
				};
				window.addWindowListener(adapter);
				addWindowListener(adapter);
			}
		}
	}
	
	public void dispose() {
		// Saved only while showing, so a repeated dispose does not save the state again.
		if (isShowing()) {
			persistence.saveState(this);
		}
		super.dispose();
		// Deferred so that the check runs after this dispose has finished.
		SwingUtilities.invokeLater(exitCheck);
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		// The flag makes afterFirstPaint run once, on the event thread after the first paint.
		if (!painted) {
			painted = true;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					afterFirstPaint();
				}
			});
		}
	}
	
	public void afterFirstPaint() {
	}
	
	public Dimension getPreferredSize() {
		String key = getPersistKey();
		if (key != null) {
			Rectangle rect = (Rectangle)Preferences.get(key, (Object)null);
			if (rect != null) {
				Toolkit kit = getToolkit();
				Dimension screen = kit.getScreenSize();
				// The stored size is capped 15 pixels below the screen, then raised to at least
				// the minimum size. For example, a 1400-wide rectangle on a 1280 screen gives
				// width 1265.
				if (rect.width > screen.width - 15) {
					rect.width = screen.width - 15;
				}
				if (rect.height > screen.height - 15) {
					rect.height = screen.height - 15;
				}
				Dimension size = (Dimension)getMinimumSize().clone();
				if (size.width < rect.width) {
					size.width = rect.width;
				}
				if (size.height < rect.height) {
					size.height = rect.height;
				}
				return size;
			}
		}
		return getDefaultPreferredSize();
	}
	
	public Dimension getDefaultPreferredSize() {
		return super.getPreferredSize();
	}
	
	public String getPersistKey() {
		return null;
	}
	
	public void pack() {
		packRelativeTo(null);
	}
	
	public void packRelativeTo(Component here) {
		applyOrientation(this, ComponentOrientation.getOrientation(Locale.getDefault()));
		super.pack();
		// Placement happens only before the frame is shown, and only when restoreState returns
		// true.
		if (!isShowing()) {
			if (persistence.restoreState(this)) {
				Point at;
				Rectangle rect;
				Toolkit kit = getToolkit();
				Dimension screen = kit.getScreenSize();
				Dimension size = getSize();
				// MAX_VALUE marks "no position found", which leads to centring on the screen.
				int x = Integer.MAX_VALUE;
				int y = 0;
				String key = getPersistKey();
				if (key != null && (rect = (Rectangle)Preferences.get(key, (Object)null)) != null) {
					x = rect.x;
					y = rect.y;
					// Keeps the window's centre within the screen. For example, screen width 1280,
					// window width 400 and stored x 1200 give 1200+200 > 1280, so x becomes 1080.
					if (x+(size.width/2) > screen.width) {
						x = screen.width-(size.width/2);
					}
					else
					if (x+(size.width/2) < 0) {
						x = -(size.width/2);
					}
					if (y+(size.height/2) > screen.height) {
						y = screen.height-(size.height/2);
					}
					else
					if (y+(size.height/2) < 0) {
						y = -(size.height/2);
					}
				}
				else {
					// Uses the nearest showing ancestor of here and centres the frame over it. If
					// none is showing, the frame falls back to screen centring.
					while (here != null) {
						if (here.isShowing()) {
							break;
						}
						here = here.getParent();
					}
					if (here != null) {
						at = here.getLocationOnScreen();
						x = at.x+((here.getWidth()-size.width)/2);
						y = at.y+((here.getHeight()-size.height)/2);
					}
				}
				if (x == Integer.MAX_VALUE) {
					x = (screen.width-size.width)/2;
					y = (screen.height-size.height)/2;
				}
				
				setLocation(x, y);
			}
		}
	}
	
	public void toFront() {
		// An iconified or maximised frame is first set back to normal, so raising it makes it
		// visible.
		if (getState() != NORMAL) {
			setState(NORMAL);
		}
		super.toFront();
	}
	
	public static JPanel createPanel(LayoutManager layout) {
		return applyPanelBorder(new JPanel(layout));
	}
	
	public static JPanel applyPanelBorder(JPanel panel) {
		panel.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createBevelBorder(BevelBorder.RAISED),
				BorderFactory.createEmptyBorder(2, 2, 2, 2)
			)
		);
		
		return panel;
	}
	
	public void hide() {
		if (isShowing()) {
			persistence.saveState(this);
		}
		super.hide();
	}
	
	public void setVisible(boolean visible) {
		if (!visible && isShowing()) {
			persistence.saveState(this);
		}
		super.setVisible(visible);
	}
}
