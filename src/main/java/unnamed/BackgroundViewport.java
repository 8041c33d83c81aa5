/*
 * Paints a repeating tile image behind the viewport's children, aligned to view coordinates so the
 * background scrolls with the content; the tile is built once, on the first paint.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JViewport;
import javax.swing.UIManager;

public class BackgroundViewport extends JViewport {
    private TiledImage tile;  private int tileSize;

    public void paintChildren(Graphics g) {
        if (tile == null) {
            tileSize = UIManager.getInt("org.igoweb.fontH") * 20;
            String k = Preferences.get("d][N'B&\"", "");
            tile = TiledImage.create(this, tileSize, 1, false, k);
        }

        Rectangle c = g.getClipBounds();
        Point p = getViewPosition();
        c.x += p.x;  c.y += p.y;

        // Tile positions are snapped to multiples of tileSize in view space. For example, with
        // tileSize 200 and clip x 450, drawing starts at 400 and is shifted back by the view
        // position.
        for (int i = c.x - c.x%tileSize; i < c.x + c.width; i += tileSize)
            for (int j = c.y - c.y%tileSize; j < c.y + c.height; j += tileSize)
                g.drawImage(tile.image, i - p.x, j - p.y, null);

        super.paintChildren(g);
    }
}
