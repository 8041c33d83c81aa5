/*
 * Counts down from a fixed total duration. The constructor and reset set the clock back to that
 * total, and the display text and name show it as minutes and seconds.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;

public class DurationTimer extends GameClock {
    private final long totalMillis;
    
    public DurationTimer(long millis) {
        totalMillis = millis;
        reset();
    }
    
    @Override
    public String getDisplayText() {
        return formatTime(getTimeLeft(0L));
    }
    
    public String formatTime(long millis) {
        // Truncates to whole seconds. For example, 125900 ms becomes 125 s, shown as 2 minutes and
        // 5 seconds.
        int secs = (int) (millis / 1000);
        return StringTable.getFormattedArray(-900134593,
                    new Object[] { new Integer(secs / 60), new Integer(secs % 60) });
    }
    
    @Override
    public void reset() {
        setTime(totalMillis, false);
    }
    
    @Override
    public Collection getNames() {
        return Collections.singleton(formatTime(totalMillis));
    }
}
