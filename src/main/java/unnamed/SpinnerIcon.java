/*
 * Draws a square icon sized from the font height as a ring. When spinning, it adds a cross through
 * the centre and rotates the shape by the current time, so each repaint shows a new angle. A
 * non-spinning icon or a disabled component is drawn in a darkened background colour instead of
 * the label colour.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.UIManager;

public class SpinnerIcon implements Icon {
   private final boolean spinning;
   private final long periodMs = 4000;
   // One full turn per period, in radians per millisecond
   private final double angularScale = 0.0015707963267948967;

   public SpinnerIcon(boolean spinning) {
      this.spinning = spinning;
   }

   public int getIconHeight() {
      // Three quarters of the font height, rounded: a height of 13 gives (39+2)/4 = 10 pixels.
      return (UIManager.getInt("org.igoweb.fontH") * 3 +2) / 4;
   }

   public int getIconWidth() {
      return getIconHeight();
   }

   public void paintIcon(Component c, Graphics g, int x, int y) {
      // Draws on a copy so colour and hints do not leak into the caller's Graphics; the copy is
      // disposed at the end.
      Graphics2D g2d = (Graphics2D) g.create();
      
      g2d.setColor(spinning && c.isEnabled() ?
            UIManager.getColor("Label.foreground") :
            UIManager.getColor("org.igoweb.stdBg").darker());
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
            RenderingHints.VALUE_STROKE_PURE);
      int wd = getIconHeight();

      Area area = new Area(new Ellipse2D.Float(x, y, wd, wd));
      // Subtracting an inner circle 90% as wide leaves a ring 5% of the width thick.
      area.subtract(new Area(new Ellipse2D.Float(x + wd * 0.05f, y + wd * 0.05f,
            wd * 0.9f, wd * 0.9f)));
      if (spinning) {
         // Two bars 5% thick, centred at 47.5%, form a cross inside the ring.
         area.add(new Area(new Rectangle2D.Float(
               x + wd * 0.049f, y + wd * 0.475f,
               wd * 0.92f, wd * 0.05f)));
         area.add(new Area(new Rectangle2D.Float(
               x + wd * 0.475f, y + wd * 0.049f,
               wd * 0.05f, wd * 0.92f)));
         // Rotates about the icon centre; 1000 ms into the 4000 ms period gives about 1.57
         // radians, a quarter turn.
         area = area.createTransformedArea(AffineTransform.getRotateInstance(
               (System.currentTimeMillis() % periodMs) * angularScale,
               x + wd * 0.5, y + wd * 0.5));
      }
      g2d.fill(area);

      g2d.dispose();
   }
}
