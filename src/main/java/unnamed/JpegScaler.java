/*
 * scaleToJpeg is the single entry point: it fills a maxWidth by maxHeight RGB buffer, then encodes
 * it repeatedly, returning the first result within maxBytes or null. Any exception also gives
 * null.
 */
package unnamed;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

/**
* Scales an image to cover the given bounds completely, cropping the centered
* overflow, and encodes it as a JPEG no larger than the given byte count.
*/
public class JpegScaler implements ImageSupport.Scaler
{
    public byte[] scaleToJpeg(Image img, int maxWidth, int maxHeight,
        int maxBytes)
    {
        // Image.getWidth and getHeight return -1 while the size is not yet known, so the image
        // needs to be loaded.
        int width = img.getWidth(null);
        int height = img.getHeight(null);
        BufferedImage scaled = new BufferedImage(maxWidth, maxHeight,
            BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D)scaled.getGraphics();
        if (width == maxWidth && height == maxHeight)
            g.drawImage(img, 0, 0, null);
        else
        {
            AffineTransform transform = new AffineTransform();
            double scaleX = ((double)maxWidth) / width;
            double scaleY = ((double)maxHeight) / height;
            // The larger factor covers both sides. Example: 200 by 100 into 100 by 100 gives
            // factors 0.5 and 1, so it scales by 1 and shifts left by 50, cutting 50 pixels from
            // each side.
            if (scaleX > scaleY)
            {
                transform.translate(0,
                    -(scaleX*height-maxHeight) * 0.5);
                transform.scale(scaleX, scaleX);
            }
            else
            {
                transform.translate(-(scaleY*width-maxWidth) * 0.5,
                    0);
                transform.scale(scaleY, scaleY);
            }

            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.drawImage(img, transform, null);
        }
        try
        {
            // Quality falls by a tenth each pass: 0.9, 0.81, 0.729, and so on. 0.9 to the 28th is
            // about 0.052 and the 29th about 0.047, so at most 28 encodings run before null.
            float quality = 0.9f;
            JPEGEncodeParam param =
                JPEGCodec.getDefaultJPEGEncodeParam(scaled);
            while (true)
            {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                param.setQuality(quality, false);
                JPEGImageEncoder encoder =
                    JPEGCodec.createJPEGEncoder(data, param);
                encoder.encode(scaled);
                if (data.size() <= maxBytes)
                {
                    return data.toByteArray();
                }
                quality *= 0.9f;
                if (quality < 0.05)
                    return null;
            }
        }
        catch (Exception e)
        { return null; }
    }
}
