/*
 * Stand-in for the Java Web Start (JNLP) API, which current JDKs no longer ship. The program
 * runs as a plain desktop application, never under a JNLP host, so no service is ever
 * available: lookup always throws, as the real API does outside such a host.
 */
package javax.jnlp;

public final class ServiceManager {
	private ServiceManager() {
	}

	public static Object lookup(String name) throws UnavailableServiceException {
		throw new UnavailableServiceException(name);
	}
}
