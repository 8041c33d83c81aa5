package unnamed;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class FramePanel extends JPanel {
	{
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}
	
	public FramePanel() {
		super(new BorderLayout());
	}
	
	/**
	 * Fills the whole clip first, with the look-and-feel paint if one is set, else with
	 * the background colour, then draws the children. Any border is not painted.
	 */
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		Paint paint = (Paint)UIManager.getDefaults().get("AFrame.backgroundPaint");
		if (paint != null) {
			g2.setPaint(paint);
		}
		else {
			g2.setColor(getBackground());
		}
		Shape clip = g2.getClip();
		g2.fill(clip);
		paintChildren(g);
	}
}
