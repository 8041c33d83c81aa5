package org.igoweb.go;

/**
 * The rules of a game: board size, rule set (how the score is counted), handicap, komi and the
 * clock (its kind, main time and periods).
 */
public class Rules
{
    /** Rule sets: territory counting (prisoners count, eyes in seki don't). */
    public static final int JAPANESE = 0;
    /** Area counting (stones on the board count, white gets a point per handicap stone). */
    public static final int CHINESE = 1;

    /** Clock kinds, also the warning level of the clock display. */
    public static final int TIME_NONE = 0, TIME_ABSOLUTE = 1, TIME_BYO_YOMI = 2, TIME_CANADIAN = 3;

    /**
     * Set only by the constructors, so a Rules object never changes board size.
     */
    public final int size;
    private int type;
    private int handicap;
    private float komi;
    private int timeSystem;
    /**
     * Main and period time are in seconds; periods is a count, of byo-yomi periods or of stones in
     * a Canadian period.
     */
    private int mainTime, periodTime, periods;

    public Rules(int size, int type)
    {   this.size = size;
        this.type = type;
        // Handicap is still 0 here, so komi starts at 6.5 under territory counting and 7.5 under
        // area counting.
        komi = getDefaultKomi();
    }

    public Rules(int size)
    {   this(size, JAPANESE);
    }

    /**
     * Copies every field, so the copy equals r until one of them is changed.
     */
    public Rules(Rules r)
    {   size = r.size;
        type = r.type;
        handicap = r.handicap;
        komi = r.komi;
        timeSystem = r.timeSystem;
        mainTime = r.mainTime;
        periodTime = r.periodTime;
        periods = r.periods;
    }

    public int getSize() { return size; }

    /** The rule set, JAPANESE or CHINESE. */
    public int getType() { return type; }

    /**
     * Komi is left as it is; only getDefaultKomi follows the new rule set.
     */
    public void setType(int type) { this.type = type; }

    public int getHandicap() { return handicap; }

    /**
     * Komi is left as it is; for example, a handicap of 3 does not by itself bring komi to 0.5.
     */
    public void setHandicap(int handicap) { this.handicap = handicap; }

    public float getKomi() { return komi; }

    public void setKomi(float komi) { this.komi = komi; }

    /** Half a point with handicap; otherwise 6.5 under territory and 7.5 under area counting. */
    public float getDefaultKomi()
    {   return handicap > 0 ? 0.5F : type == CHINESE ? 7.5F : 6.5F;
    }

    public int getTimeSystem() { return timeSystem; }

    public void setTimeSystem(int timeSystem) { this.timeSystem = timeSystem; }

    /** The clock's main time in seconds. */
    public int getMainTime() { return mainTime; }

    public void setMainTime(int seconds) { mainTime = seconds; }

    /** The seconds of one byo-yomi period, or of a Canadian period. */
    public int getPeriodTime() { return periodTime; }

    public void setPeriodTime(int seconds) { periodTime = seconds; }

    /** The number of byo-yomi periods, or the stones to play in a Canadian period. */
    public int getPeriods() { return periods; }

    public void setPeriods(int periods) { this.periods = periods; }

    /** Territory counting: prisoners and dead stones count for the side that took them. */
    public boolean countsPrisoners() { return type == JAPANESE; }

    /** Area counting: every stone left on the board counts for its colour. */
    public boolean countsStones() { return type == CHINESE; }

    /** Eyes of groups in seki count as territory, so the eye-space pass of the scorer is skipped. */
    public boolean countsSekiEyes() { return type == CHINESE; }

    /** The points white gets for black's handicap stones. */
    public float getHandicapCompensation() { return type == CHINESE && handicap > 1 ? handicap : 0; }

    /** Handicap stones are set up all at once; otherwise black plays them as moves. */
    public boolean placesHandicapAtOnce() { return type == JAPANESE; }

    public boolean equals(Object o)
    {   if (!(o instanceof Rules)) return false;
        Rules r = (Rules) o;
        // Every field takes part, and komi is compared exactly as a float.
        return r.size == size && r.type == type && r.handicap == handicap && r.komi == komi
            && r.timeSystem == timeSystem && r.mainTime == mainTime && r.periodTime == periodTime
            && r.periods == periods;
    }

    /**
     * Only size, type, handicap, komi and the clock kind are hashed, so rules that differ only in
     * times or periods share a hash code. Equals still tells them apart.
     */
    public int hashCode()
    {   return ((size * 31 + type) * 31 + handicap) * 31 + Float.floatToIntBits(komi) + timeSystem;
    }
}
