/* Stand-in for the old JDK-private JPEG codec; see JPEGCodec. */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
	float quality = 0.75f;

	/** @param forceBaseline ignored: javax.imageio writes baseline JPEGs */
	public void setQuality(float quality, boolean forceBaseline) {
		// The quality is only stored here; the JDK codec builds scaled quantization tables from it
		// at this call.
		this.quality = quality;
	}
}
