/*
 * Panel made of a header row (a label picked by the config level, an extra component and a button)
 * above a view built by the subclass's createView. The config receives that view and this panel as
 * its listener. The button calls config.perform. Game events 16, 57 and 58 become sendCode calls;
 * 57 and 58 act only at level 2, where a marker list exists.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public abstract class ToolPanel extends ToolPanelBase implements GameListener, ActionListener {
    private static int timeoutMillis = 60000;
    private final AppContext controller;
    private final ItemMenu view;
    private final ToolConfig config;
    private MarkerTool markerList;

    public ToolPanel(AppContext controller, ToolConfig config) {
        this.controller = controller;
        this.setLayout(new BorderLayout());
        this.config = config;
        this.add("North", header);
        // Adds the level to the string key, so each level gets its own title.
        String name = StringTable.getString(1689845736 + config.level);
        this.setName(name);
        this.header.add("xGrow=t", new JLabel(name));
        this.header.add("xGrow=f", this.extra);
        this.header.add(this.button);
        this.button.addActionListener(this);
        // Level 0 gives flags 3, level 2 gives flags 2, and any other level gives flags 6.
        int mode = config.level == 0 ? 1 : (config.level == 2 ? 0 : 4);
        this.view = this.createView(config, controller, 2 | mode);
        config.setView(this.view);
        config.setListener(this);
        this.add(this.view);
        if(config.level == 2) {
            this.markerList = new MarkerTool();
        }

    }

    public String getIdentifier() {
        // Level 2 gives "0 2".
        return "0 " + this.config.level;
    }

    public boolean isFixed() {
        return false;
    }

    public void actionPerformed(ActionEvent event) {
        if(event.getSource() == this.button) {
            this.doAction();
        }

    }

    public void onEvent(GameEvent event) {
        switch(event.kind) {
            case 16:
                this.sendCode(65540);
                break;
            case 57:
                // 65537 is sent only for markers being tracked.
                if(this.markerList != null && this.markerList.contains(((Item)event.detail).marker)) {
                    this.sendCode(65537);
                }
                break;
            case 58:
                if(this.markerList != null) {
                    this.markerList.remove(((Item)event.detail).marker);
                    // 65538 is sent after every removal that leaves the list empty, even when the
                    // marker was not in the list.
                    if(this.markerList.isEmpty()) {
                        this.sendCode(65538);
                    }
                }
                break;
            default:
                break;
        }

    }

    public void doAction() {
        this.config.perform();
    }

    public int getLevel() {
        return this.config.level;
    }

    public abstract ItemMenu createView(ToolConfig config, AppContext controller, int flags);
}
