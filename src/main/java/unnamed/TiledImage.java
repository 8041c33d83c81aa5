package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * A square background tile. The texture named by a preference is drawn repeated over it when the
 * class path holds an image of that name; otherwise the tile is plain in the component's
 * background colour.
 */
public class TiledImage {
	public final Image image;

	private TiledImage(Image image) {
		this.image = image;
	}

	/**
	 * @param owner the component the tile is painted in
	 * @param size the width and height of the tile
	 * @param scale the texture's scale; only 1 (unscaled) is used
	 * @param smooth whether a scaled texture would be interpolated; unused at scale 1
	 * @param texture the class-path path of the texture image; "" for none
	 */
	public static TiledImage create(Component owner, int size, int scale, boolean smooth,
			String texture) {
		// The tile is opaque, so it is filled with the background first and the texture is drawn
		// over that.
		BufferedImage tile = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics g = tile.getGraphics();
		Color background = owner.getBackground();
		// A component with no background colour yet gives a light grey tile.
		g.setColor(background == null ? Color.lightGray : background);
		g.fillRect(0, 0, size, size);
		Image source = (texture == null || texture.length() == 0) ? null : TextWrap.loadImage(texture);
		// AWT reports -1 for a size it does not know yet. A zero or negative size would keep the
		// loops below from ever moving on.
		if (source != null && source.getWidth(null) > 0 && source.getHeight(null) > 0) {
			for (int x = 0; x < size; x += source.getWidth(null))
				for (int y = 0; y < size; y += source.getHeight(null))
					g.drawImage(source, x, y, null);
		}
		// Only the Graphics is released here; the tile itself is returned.
		g.dispose();
		return new TiledImage(tile);
	}
}
