package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** JpegScaler: the image is cropped to the bounds' shape, scaled, and encoded within the byte limit. */
class JpegScalerTest {
	/** 300x100: a noisy middle third between two red thirds. */
	static BufferedImage picture() {
		// 300x100 cropped to the square 50x50 bounds keeps only the middle 100x100, which is then
		// halved.
		BufferedImage img = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 300, 100);
		Random random = new Random(1);
		for (int x = 100; x < 200; x++)
			for (int y = 0; y < 100; y++)
				img.setRGB(x, y, random.nextInt(0x1000000) & 0x3f3fff);
		return img;
	}

	@Test
	void aWideImageIsCroppedToItsMiddleAndFitsTheByteLimit() throws Exception {
		JpegScaler scaler = new JpegScaler();
		// With no limit the encoder uses its best quality. Half of that size forces a lower one.
		int best = scaler.scaleToJpeg(picture(), 50, 50, Integer.MAX_VALUE).length;
		byte[] jpeg = scaler.scaleToJpeg(picture(), 50, 50, best / 2);
		assertTrue(jpeg.length <= best / 2, jpeg.length + " > " + best / 2);
		BufferedImage out = ImageIO.read(new ByteArrayInputStream(jpeg));
		assertEquals(50, out.getWidth());
		assertEquals(50, out.getHeight());
		// Only the middle third is kept: no red at the edges.
		for (int y = 0; y < 50; y += 7)
			for (int x : new int[] {1, 48})
				assertTrue(new Color(out.getRGB(x, y)).getRed() < 0x80, "red at " + x + "," + y);
	}

	@Test
	void aLimitNoQualityMeetsGivesNull() {
		// No quality fits the picture in 100 bytes, so the result is null.
		assertNull(new JpegScaler().scaleToJpeg(picture(), 50, 50, 100));
	}
}
