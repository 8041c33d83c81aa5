/*
 * Draws a fixed 2-pixel shaded separator: the upper half is darker than the background and the
 * lower half is brighter.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * This component is just a blank with shading, used to
 * separate components.
 */
public class SeparatorComponent extends JComponent
{
  public SeparatorComponent() { edge = 2; }
  public Dimension getMinimumSize() { return new Dimension(edge, edge); }
  public final Dimension getPreferredSize() { return getMinimumSize(); }

  public void paint(Graphics g)
  {
    Dimension d = getSize();
    // For a height of 5, middle is 2, so rows 0 and 1 are dark and rows 2 to 4 are light.
    int middle = d.height / 2;
    g.setColor(getBackground().darker());
    g.fillRect(0, 0, d.width, middle);
    g.setColor(getBackground().brighter());
    g.fillRect(0, middle, d.width, d.height-middle);
  }

  private final int edge;
}
