/* Stand-in for the Java Web Start (JNLP) API; see ServiceManager. */
package javax.jnlp;

public interface SingleInstanceListener {
	void newActivation(String[] args);
}
