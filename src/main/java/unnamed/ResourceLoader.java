/*
 * Static gateway to a single provider chosen when the class loads; the static methods delegate to
 * it. The static block tries two class names in order and keeps the first that loads and
 * instantiates as a ResourceLoader.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public abstract class ResourceLoader
{
	private static ResourceLoader provider;
	
	public static boolean isAvailable()
	{
		return provider != null;
	}
	
	public static InputStream openResource(String name) throws IOException
	{
		return provider.open(name);
	}
	
	public abstract InputStream open(String name) throws IOException;
	
	public static OutputStream createResource(String name, long len) throws IOException
	{
		return provider.create(name, len);
	}
	
	public abstract OutputStream create(String name, long len) throws IOException;
	
	public static boolean isAllowed(URL url)
	{
		// Reports false when no provider loaded.
		return provider == null ? false : provider.allowsUrl(url);
	}
	
	public abstract boolean allowsUrl(URL url);
	
	public static boolean isListenerAllowed(GameListener listener)
	{
		return provider.allowsListener(listener);
	}
	
	/**
	 * Listeners are refused unless a provider overrides this.
	 */
	public boolean allowsListener(GameListener listener) { return false; }
	
	static
	{
		// Tries indexes 0 and 1, then breaks at 2. Catching Throwable turns a missing class, a
		// failed cast or a constructor error into a null provider.
		for (int i=0; ; i++)
		{
			try
			{
				Class temp;
				if (i == 0)
					temp = Class.forName("au");
				else if (i == 1)
					temp = Class.forName("gD");
				else
					break;
				provider = (ResourceLoader) temp.newInstance();
			}
			catch (Throwable e)
			{
				provider = null;
			}
			if (provider != null)
				break;
		}
	}
}
