package unnamed;

import java.awt.Image;

/** Image services that an implementation on the class path may supply. */
public class ImageSupport {
	/** Turns an image into a JPEG of bounded size. */
	public interface Scaler {
		/**
		 * The limits bound the width, the height and the number of bytes returned.
		 */
		byte[] scaleToJpeg(Image image, int maxWidth, int maxHeight, int maxBytes);
	}
}
