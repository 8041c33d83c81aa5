/* Stand-in for the Java Web Start (JNLP) API; see ServiceManager. */
package javax.jnlp;

public class UnavailableServiceException extends Exception {
	public UnavailableServiceException(String message) {
		super(message);
	}
}
