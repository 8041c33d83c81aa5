package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The entries each account owns, by the entries' times, as the server said when it listed them.
 */
public class AccessList {
    /**
     * Account to the set of its entry times (Long). It is shared by every session, so it is used
     * only through the synchronized methods.
     */
    private static final Map owned = new HashMap();

    private AccessList() {}

    public static synchronized void add(long time, Object account) {
        Set times = (Set) owned.get(account);
        if (times == null)
            owned.put(account, times = new HashSet());
        times.add(new Long(time));
    }

    public static synchronized boolean contains(long time, Object account) {
        Set times = (Set) owned.get(account);
        return times != null && times.contains(new Long(time));
    }
}
