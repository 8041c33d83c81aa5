/* Stand-in for the Java Web Start (JNLP) API; see ServiceManager. */
package javax.jnlp;

public interface SingleInstanceService {
	void addSingleInstanceListener(SingleInstanceListener listener);
}
