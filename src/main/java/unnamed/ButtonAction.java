package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Square icon, one font height per side, whose shape is chosen by a direction from 0 to 8.
 * The icon of the move and playback buttons: 0 a double arrow left, 1 an arrow left, 2 an arrow
 * right, 3 a double arrow right, 4 a square, 5 a diamond, 6 two bars (pause), 7 a bar and a
 * double arrow left (to the start), 8 a double arrow right and a bar (to the end).
 */
public class ButtonAction implements Icon {
    private final int direction;

    public ButtonAction(int direction) { this.direction = direction; }

    public int getIconHeight() {
        return UIManager.getInt("org.igoweb.fontH");
    }

    public int getIconWidth() { return UIManager.getInt("org.igoweb.fontH"); }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Draws on a copy so the color and antialiasing changes stay off the caller's Graphics.
        Graphics2D g2 = (Graphics2D)g.create();
        if (c.isEnabled())
            g2.setColor(c.getForeground());
        else
            g2.setColor(UIManager.getColor("org.igoweb.stdBg").darker());

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

        float left = x;
        float top = y;
        float w = UIManager.getInt("org.igoweb.fontH");
        GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO, 8);
        float wb = w * .5f;

        // left is the base of the first triangle and wb its signed depth; a negative wb points it
        // left. With w = 12, case 1 puts the base at x+9 and the tip at x+3, centred.
        switch (direction) {
        case 0: left += w;  wb = -wb;  break;
        case 1: left += w*.75f;   wb = -wb;  break;
        case 2:   left += w*.25f;   break;
        case 3: break;
        case 4:
            path.moveTo(left + w*.25f, top + w*.25f);
            path.lineTo(left + w*.75f, top + w*.25f);
            path.lineTo(left + w*.75f, top + w*.75f);
            path.lineTo(left + w*.25f, top + w*.75f);
            break;
        case 5:
            path.moveTo(left + wb, top + w*.2f);
            path.lineTo(left + w*.8f, top + wb);
            path.lineTo(left + wb, top + w*.8f);
            path.lineTo(left + w*.2f, top + wb);
            break;
        case 6:
            path.moveTo(left, top);
            path.lineTo(left + w*.33333334f, top);
            path.lineTo(left + w*.33333334f, top + w);
            path.lineTo(left, top + w);
            path.closePath();
            path.moveTo(left + w*.6666667f, top);
            path.lineTo(left + w, top);
            path.lineTo(left + w, top + w);
            path.lineTo(left + w*.6666667f, top + w);
            break;
        case 7:
            left += w;
            wb = -wb;
            // Fall through
        case 8:
            path.moveTo(left + 2f*wb, top);
            path.lineTo(left + 1.8f*wb, top);
            path.lineTo(left + 1.8f*wb, top + w);
            path.lineTo(left + 2f*wb, top + w);
            path.closePath();
            // Shrinks the arrows so they end where the bar begins. With w = 10, case 8 arrows span
            // x to x+9 and the bar spans x+9 to x+10.
            wb *= .9;
            break;
        // An unknown direction is caught only here, at paint time, not in the constructor.
        default:  throw new IllegalArgumentException();
        }

        // Shapes 4 to 6 are complete after the switch; the rest get arrows.
        if (direction < 4 || direction > 6) {
            path.moveTo(left, top);
            path.lineTo(left + wb, top + w*.5f);
            // These directions get a second triangle right after the first, forming a double
            // arrow.
            if (direction == 0 || direction == 3
                    || direction == 7 || direction == 8) {
                path.lineTo(left + wb, top);
                path.lineTo(left + 2f*wb, top + w*.5f);
                path.lineTo(left + wb, top + w);
                path.lineTo(left + wb, top + w*.5f);
            }
            path.lineTo(left, top + w);
        }
        // Also closes the last figure of shapes 4 to 6, which the switch leaves open.
        path.closePath();
        g2.fill(path);

        g2.dispose();
    }
}
