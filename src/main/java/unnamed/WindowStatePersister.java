/*
 * Saves and restores a window's extended frame state under its persist key followed by 'f', and
 * leaves bounds to the superclass.
 */
package unnamed;

import java.awt.Frame;

public class WindowStatePersister extends WindowPersister
{
	public WindowStatePersister()
	{
		new AppWindow().getExtendedState();
	}

	public boolean restoreState(AppWindow window)
	{
		String name = window.getPersistKey();
		if (name == null)
			return true;
		// A missing preference gives 0, the normal state; the result is false only when the
		// restored state is maximised both ways.
		int state = Preferences.get(new StringBuffer().append(name).append('f').toString(), 0);
		window.setExtendedState(state);
		return (state & Frame.MAXIMIZED_BOTH) == 0;
	}

	public void saveState(AppWindow window)
	{
		String name = window.getPersistKey();
		if (name == null)
			return;
		int state = window.getExtendedState();
		// An iconified state is never stored, so a window is not restored minimised; bounds are
		// saved only when not maximised, keeping its normal size.
		if ((state & Frame.ICONIFIED) == 0)
		{
			Preferences.set(new StringBuffer().append(name).append('f').toString(), state);
			if ((state & Frame.MAXIMIZED_BOTH) == 0)
				super.saveState(window);
		}
	}
}
