/*
 * Shows a label whose text color swaps every half second between two UI-manager colors while
 * blinking is on. Whether a Swing timer exists is the blinking state: setBlinking creates or drops
 * it, and addNotify and removeNotify start and stop it as the label gains or loses a native peer.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.UIManager;

public class BlinkingLabel extends JLabel {
    private Timer blinkTimer = null;
    
    public BlinkingLabel() {
        super();
    }
    
    public BlinkingLabel(String text, int align) {
        super(text, align);
    }
    
    public void setBlinking(boolean blinking) {
        // Returning early keeps a repeated call from building a second timer or from stopping a
        // timer that is null.
        if (blinking == isBlinking()) return;
        if (blinking) {
            setForeground(UIManager.getColor("org.igoweb.stdBg"));
            blinkTimer =
                new Timer(500, new ActionListener() {
                    // Starts true to match the color set just above, so the first tick switches to
                    // the normal foreground.
                    private boolean blinkOn = true;
                    public void actionPerformed(ActionEvent e) {
                        blinkOn = !blinkOn;
                        setForeground(UIManager.getColor(blinkOn
                                                       ? "org.igoweb.stdBg"
                                                       : "Label.foreground"));
                    }
                });
            // A label that is not yet displayable gets its timer started later by addNotify.
            if (isDisplayable()) blinkTimer.start();
        } else {
            blinkTimer.stop();
            blinkTimer = null;
            setForeground(UIManager.getColor("Label.foreground"));
        }
    }
    
    public boolean isBlinking() {
        return blinkTimer != null;
    }
    
    /*
     * This overrides the addNotify() method to start the blink
     * timer if the label is blinking.
     */
    public void addNotify() {
        if (blinkTimer != null) blinkTimer.start();
        super.addNotify();
    }

    /*
     * This overrides the removeNotify() method to stop the blink
     * timer if it was running.
     */
    public void removeNotify() {
        if (blinkTimer != null) blinkTimer.stop();
        super.removeNotify();
    }
}
