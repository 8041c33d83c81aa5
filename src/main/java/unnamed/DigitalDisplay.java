/*
 * Draws a stone-coloured disc with a black outline, followed by an integer count in the
 * component's font and foreground colour. setValue stores a new count and repaints only when it
 * differs from the old one. The preferred size leaves room for one line-high disc and four digits.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * A count shown beside a stone of its colour (0 black, 1 white): the prisoners of a player's panel.
 */
public class DigitalDisplay extends JComponent {
    private final int colour;
    private int value;

    public DigitalDisplay(int colour) {
        this.colour = colour;
    }

    public void setValue(int value) {
        if (value != this.value) {
            this.value = value;
            repaint();
        }
    }

    public int getValue() {
        return value;
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        // Width is one line height for the disc, four zero-widths for the digits and 8 pixels of
        // gaps; height is one line plus 4.
        return new Dimension(fm.getHeight() + fm.stringWidth("0000") + 8, fm.getHeight() + 4);
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        FontMetrics fm = g.getFontMetrics(getFont());
        // The disc is two pixels smaller than a text line and is centred vertically on the next
        // line.
        int d = fm.getHeight() - 2;
        int y = (getHeight() - d) / 2;
        g.setColor(colour == 0 ? Color.black : Color.white);
        g.fillOval(2, y, d, d);
        g.setColor(Color.black);
        g.drawOval(2, y, d, d);
        g.setColor(getForeground());
        g.setFont(getFont());
        // The disc spans x 2 to 2+d, so the text starts 6 pixels after it; averaging ascent and
        // descent centres the glyphs vertically.
        g.drawString(Integer.toString(value), d + 8, (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
    }
}
