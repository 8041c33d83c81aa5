/*
 * Displays one image, loading it fully before storing it. When width is -1 the panel scales the
 * image to fill its inner area, caching the scaled copy in scaledImage and rebuilding it whenever
 * the size changes. Otherwise the panel reports a fixed width by height and draws the image at its
 * natural size, centred. As a GameListener it takes a new image from each event's detail.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ImagePanel extends JComponent implements GameListener
{
  private Image image;   // original image
  private Image scaledImage = null;
  /**
   * A width of -1 selects scale-to-fit; any other value is the fixed inner size reported by
   * getMinimumSize and getPreferredSize.
   */
  public int width, height;

  public ImagePanel(Image image) { this(image, -1, -1); }
  public ImagePanel(int width, int height)
  {
    this.width = width;
    this.height = height;
  }
  public ImagePanel(Image image, int width, int height)
  {
    // The two-int constructor leaves image null, so paint draws nothing until setImage is called.
    if (image != null) setImage(image);
    this.width = width;
    this.height = height;
  }
  
  public void setImage(Image image, int width, int height)
  {
    this.width = width; this.height = height;
    setImage(image);
  }

  public void setImage(Image image)
  {
    // Blocks the calling thread until the image has finished loading; an interrupt only cuts the
    // wait short, and the image is stored either way.
    MediaTracker tracker = new MediaTracker( this);
    tracker.addImage( image, 0);
  
    try 
    {
      tracker.waitForAll();
    } 
    catch (InterruptedException ignore) 
    {
    }

    this.image = image;
    // Starts scaledImage as the original, so in fixed-size mode the image is drawn unscaled.
    this.scaledImage = image;
    repaint();
  }

  public void paint( Graphics g)
  {
    // The image is drawn centred in the inner area: an 60 by 40 image in a 100 by 80 area gets
    // offsets of 20 and 20, plus the left and top insets.
    if ( image == null) return;
    
    // Get size
    Dimension d = getSize();
    Insets insets = getInsets();
    d.width -= insets.left+insets.right; d.height -= insets.top+insets.bottom;

    // If the scaled image doesn't match the current size, rescale it
    if (width == -1 && (scaledImage == null || d.width != scaledImage.getWidth(null) ||
                    d.height != scaledImage.getHeight(null)))
    {
      // Flushes only a separately created buffer, never the original image, before replacing it.
      if (scaledImage != null && scaledImage != image)
        scaledImage.flush();

      if (d.width == image.getWidth(null) && d.height == image.getHeight(null))
        scaledImage = image;
      else
      {
        // Rescales into a fresh buffer with bicubic interpolation; the buffer is kept until the
        // inner size changes again.
        scaledImage = createImage(d.width, d.height);
        Graphics2D graphics = (Graphics2D)scaledImage.getGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        graphics.drawImage(image, 0, 0, d.width, d.height, this);
        graphics.dispose();
      }
    }
    
    // Show the image if we have it
    if ( scaledImage != null)
      g.drawImage(scaledImage, insets.left + (d.width-scaledImage.getWidth( this))/2,
                  insets.top + (d.height-scaledImage.getHeight( this))/2, this);
  }

  public Dimension getMinimumSize()
  { 
    Insets insets = getInsets();
    return (width == -1) ?
           (new Dimension(insets.left+insets.right, insets.top + insets.bottom)) :
           new Dimension(insets.left+width+insets.right, insets.top+height+insets.bottom);
  }
  
  public Dimension getPreferredSize() { return getMinimumSize(); }

  public boolean imageUpdate(Image aImage, int infoFlags, int x, int y, int w, int h)
  {
    // Tracks only scaledImage. On ABORT or ERROR it clears scaledImage on the event thread so the
    // next paint rebuilds it, and it returns false to stop updates. Otherwise it repaints and
    // keeps asking for updates until ALLBITS arrives.
    if (aImage == scaledImage)
    {
      if ((infoFlags & (ABORT | ERROR)) != 0)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run() { scaledImage = null; }
        });
        return false;
      }
      repaint();
      return (infoFlags & ALLBITS) == 0;
    }
    else return false;
  }

  /**
   * The event's detail must be an Image, or the cast throws.
   */
  public void onEvent(GameEvent event) { setImage((Image)event.detail); }

  // Accessors ===============================================================
  public Image getImage() { return image; }
}
