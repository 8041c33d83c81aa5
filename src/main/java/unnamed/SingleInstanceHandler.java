/*
 * Looks up the JNLP single-instance service at construction, which throws
 * UnavailableServiceException when it is unavailable. Each later launch's arguments then reach the
 * given listener in a GameEvent built from 0 and the argument array.
 */
package unnamed;

import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.jnlp.UnavailableServiceException;

public class SingleInstanceHandler extends ServiceBase
{
	private final SingleInstanceService service;

	public SingleInstanceHandler() throws UnavailableServiceException
	{
		service = (SingleInstanceService) ServiceManager.lookup("javax.jnlp.SingleInstanceService");
	}

	public boolean addListener(final GameListener gameListener)
	{
		service.addSingleInstanceListener(new SingleInstanceListener()
		{
			public void newActivation(String[] args)
			{
				gameListener.onEvent(new GameEvent(this, 0, args));
			}
		});
		return true;
	}
}
