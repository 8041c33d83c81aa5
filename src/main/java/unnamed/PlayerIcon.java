package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A stone of a player, one font height wide, with the board's marks and label drawn on it as a
 * board point would show them.
 */
public class PlayerIcon implements Icon {
    private final int colour;
    /** Which of a player's icons this is; every variant shows the player's stone. */
    private final int variant;
    private final int markFlags;
    private final String label;
    /**
     * Each icon takes a key of its own once, when it is made.
     */
    private final int fontKey = Glyph.nextId();

    public PlayerIcon(int colour, int variant) {
        this(colour, variant, 0, null);
    }

    /** @param markFlags the board's flag bits of the marks (2 label, 4, 8, 16 the mark shapes) */
    public PlayerIcon(int colour, int variant, int markFlags, String label) {
        this.colour = colour;
        this.variant = variant;
        this.markFlags = markFlags;
        this.label = label;
    }

    public int getIconWidth() {
        // Read from UIManager on each call, so the size follows the font setting.
        return UIManager.getInt("org.igoweb.fontH");
    }

    public int getIconHeight() {
        // Always square.
        return getIconWidth();
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Works on a copy of the Graphics, so the hint and the translation do not reach the
        // caller. The copy is disposed at the end.
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.translate(x, y);
        // Leaves room for the padding. For example, 20 wide with a padding of 0.25 gives 20 / 1.25
        // = 16.
        Glyph.forSize((int)Math.floor(getIconWidth() / (1 + Glyph.padding)))
            .draw(g2, colour, markFlags, fontKey, label, 0);
        g2.dispose();
    }
}
