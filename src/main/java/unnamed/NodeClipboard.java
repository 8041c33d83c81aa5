package unnamed;

/** Holds one copied thing (a NodeCopy) that every window of the program can paste. */
public class NodeClipboard {
    private Object contents;

    /**
     * Both accessors lock the instance, so any thread reads the contents set last.
     */
    public synchronized void setContents(Object contents) {
        this.contents = contents;
    }

    /** The last thing copied, or null. */
    public synchronized Object getContents() {
        return contents;
    }
}
