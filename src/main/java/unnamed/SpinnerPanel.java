/*
 * showMessage sets a fresh SpinnerIcon and the text on one centred label and starts a timer that
 * repaints that label every 100 ms, so the icon keeps being redrawn; clear stops the timer and
 * empties the label.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/** A status area: a turning SpinnerIcon beside a message while something is busy. */
public class SpinnerPanel extends JPanel {
	private final JLabel label = new JLabel("", SwingConstants.CENTER);
	private final Timer timer = new Timer(100, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			label.repaint();
		}
	});

	public SpinnerPanel() {
		super(new BorderLayout());
		setOpaque(false);
		add(label);
	}

	public void showMessage(String message) {
		label.setIcon(new SpinnerIcon(true));
		label.setText(message);
		timer.start();
	}

	public void clear() {
		// The timer stops first, so no more repaints are queued once the icon is gone.
		timer.stop();
		label.setIcon(null);
		label.setText("");
	}
}
