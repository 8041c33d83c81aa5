package unnamed;

/**
 * Application configuration values.
 * 
 * @see ResourceBase
 */

public class Config extends ResourceBase {
	static {
		// Runs once, when the class is first used; both getters read from this resource.
		loadResource("/org/igoweb/igoweb/config.properties");
	}

	/**
	 * Gets the string version of the named constant.
	 *
	 * @param key The key to find
	 * @return The named string
	 */
	public static String getText(String key)
	{
		return lookupString(key);
	}

	/**
	 * Gets the integer version of the named constant.
	 *
	 * @param key The key to find
	 * @return The named integer
	 */
	public static int getInt(String key)
	{
		return lookupInt(key);
	}
}
