package unnamed;

/**
 * What the board does with the pointer: a board view hands every point under the pointer and
 * every click to its handler. The third argument of both calls is the alternate click (Shift, or
 * Caps Lock where the handler honours it).
 */
public interface InputHandler {
    /** What the point shows under the pointer: 0 or 1 a ghost stone of that colour, 2 nothing, 3 a highlight. */
    int stateFor(Point2 p, int modifiers, boolean alt);

    /** A click on the point; Point2.NONE for a click off the grid (a pass for the play tool). */
    void click(Point2 p, int modifiers, boolean alt);

    /** True if a press that follows the pointer's arrival within a quarter second only rings the bell. */
    boolean bellOnRepeat();

    /** True if Caps Lock counts as Shift for the alternate click. */
    boolean honorsCapsLock();
}
