package unnamed;

/**
 * What a ToolPanel shows and does: its level, its action, and the panel and list it is shown in.
 */
public abstract class ToolConfig {
    public final int level;
    protected ToolPanel listener;
    protected ItemMenu view;

    /**
     * The level is fixed here. The panel and the list come later through setListener and setView.
     */
    protected ToolConfig(int level) {
        this.level = level;
    }

    public void setListener(ToolPanel listener) {
        this.listener = listener;
    }

    public void setView(ItemMenu view) {
        this.view = view;
    }

    public abstract void perform();
}
