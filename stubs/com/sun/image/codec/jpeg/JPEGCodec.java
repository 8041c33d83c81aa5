/*
 * Stand-in for the old JDK-private JPEG codec (removed from the JDK); it encodes through
 * javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

public class JPEGCodec {
	public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
		// The image is ignored here, unlike the JDK codec, which fits the parameters to the
		// image's colours.
		return new JPEGEncodeParam();
	}

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out, JPEGEncodeParam param) {
		return new JPEGImageEncoder(out, param);
	}
}
