/*
 * Slider whose value is the playback position in milliseconds, with its maximum taken from
 * getDuration; subclasses implement seek, getTime and getDuration. Five buttons set the shared
 * rate field and call seek(rate, pos), where -1 keeps the position. While state is nonzero, a 500
 * ms Swing timer copies getTime into the value. Dragging the knob pauses playback and seeks on
 * release. setState only recolours the buttons and starts or stops the timer; it does not change
 * rate.
 */
package unnamed;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class TimeSlider extends JSlider
{
	public abstract void seek(float rate, long pos);

	public abstract long getTime();

	public abstract long getDuration();

	private class DragHandler extends MouseAdapter implements ChangeListener
	{
		/**
		 * Cache keys for the label, whose text is rebuilt only when the whole second or the
		 * maximum changes.
		 */
		private int lastSecond = -1;
		private int lastMaximum = -1;
		private String maxText;
		private boolean pressed;
		private boolean changed;
		/**
		 * Value at mouse press; a release at the same value does not seek.
		 */
		private int pressedValue;

		public void stateChanged(ChangeEvent e)
		{
			int value = getValue();
			// dragging the knob stops playback
			if (pressed && getValueIsAdjusting() && pressedValue != value)
			{
				// rate is zeroed and seek(0, -1) is sent only on the first such change, since
				// later events find rate already 0.
				changed = true;
				if (TimeSlider.getRate(TimeSlider.this) != 0)
				{
					TimeSlider.setRate(TimeSlider.this, 0);
					seek(0, -1);
				}
			}
			int second = value / 1000;
			int maximum = getMaximum();
			// The "/maximum" suffix is cached per maximum, e.g. 125000 formats 2 and 5; lastSecond
			// is reset so the label refreshes.
			if (lastMaximum != maximum)
			{
				lastSecond = -1;
				lastMaximum = maximum;
				maxText = new StringBuffer().append('/').append(StringTable.getFormattedArray(-900134593,
						new Object[] { new Integer(maximum / 60000), new Integer(maximum / 1000 % 60) }))
						.toString();
			}
			if (second != lastSecond)
			{
				lastSecond = second;
				Object[] args = { new Integer(second / 60), new Integer(second % 60) };
				StringTable.getFormattedArray(-900134593, args);

				int durationSec = (int) getDuration();
				args[0] = new Integer(durationSec / 60000);
				args[1] = new Integer(durationSec / 1000 % 60);

				// Value 75500 gives second 75, shown as 1 and 15 followed by the cached suffix.
				TimeSlider.getTimeLabel(TimeSlider.this).setText(
						new StringBuffer().append(StringTable.getFormattedArray(-900134593, new Object[] { new Integer(second / 60),
								new Integer(second % 60) })).append(maxText).toString());
			}
		}

		public void mousePressed(MouseEvent e)
		{
			// Each press starts a fresh drag; stateChanged sets changed only while the knob is
			// adjusting.
			changed = false;
			pressed = true;
			pressedValue = getValue();
		}

		public void mouseReleased(MouseEvent e)
		{
			pressed = false;
			// Seeks to the dropped position with rate 0, so playback stays paused after a drag.
			if (changed)
			{
				changed = false;
				int value = getValue();
				if (value != pressedValue)
				{
					TimeSlider.setRate(TimeSlider.this, 0);
					seek(0, value);
				}
			}
		}
	}

	/**
	 * state starts at -1, so the first setState(0) here always runs, syncing the value and
	 * stopping the timer.
	 */
	public void updateRange()
	{
		setMaximum((int) getDuration());
		setState(0);
	}

	private JLabel timeLabel = new JLabel("", SwingConstants.CENTER);

	private float rate = 1;
	private float state = -1;
	private Timer ticker;

	public void setState(float mode)
	{
		// A repeated mode is ignored, so the timer is not restarted.
		if (state == mode)
			return;
		state = mode;

		Color red = Color.red;
		Color black = Color.black;

		// Mode 0 marks pauseButton, 1 playButton and anything above 1 fastButton.
		pauseButton.setForeground(mode == 0 ? red : black);
		playButton.setForeground(mode == 1 ? red : black);
		fastButton.setForeground(mode > 1 ? red : black);

		// Before addNotify the timer is null and only the colours change; addNotify starts it
		// later if state is nonzero.
		if (ticker != null)
			if (mode == 0)
			{
				syncValue();
				ticker.stop();
			} else
			{
				ticker.start();
			}
	}

	public TimeSlider()
	{
		DragHandler mouseHandler = new DragHandler();
		addChangeListener(mouseHandler);
		addMouseListener(mouseHandler);

		// Each button's listener fixes its own action code and runs the same switch: 7 and 8 pause
		// and jump to 0 or past the end, 6 pauses, 2 plays at rate 1 and 3 raises the rate.
		resetButton = new JButton(new ButtonAction(7));
		resetButton.addActionListener(new ActionListener()
		{
			private final int action = 7;

			public void actionPerformed(ActionEvent e)
			{
				long pos = -1;
				switch (action)
				{
					case 6:
						TimeSlider.setRate(TimeSlider.this, 0);
						break;
					case 7:
						TimeSlider.setRate(TimeSlider.this, 0);
						pos = 0;
						break;
					case 8:
						TimeSlider.setRate(TimeSlider.this, 0);
						// One past the duration lies beyond the maximum; the slider's model clamps
						// it when setValue is called.
						pos = getDuration() + 1;
						break;
					case 2:
						TimeSlider.setRate(TimeSlider.this, 1);
						break;
					case 3:
						TimeSlider.setRate(TimeSlider.this, TimeSlider.getRate(TimeSlider.this) < 1 ? 2 : TimeSlider
								.getRate(TimeSlider.this) + 1);
						break;
					default:
						throw new RuntimeException();
				}
				// pos -1 tells seek to keep the position, and the slider moves only for an
				// explicit jump.
				TimeSlider.this.seek(TimeSlider.getRate(TimeSlider.this), pos);
				if (pos != -1)
					TimeSlider.this.setValue((int) pos);
			}
		});
		pauseButton = new JButton(new ButtonAction(6));
		pauseButton.addActionListener(new ActionListener()
		{
			private final int action = 6;

			public void actionPerformed(ActionEvent e)
			{
				long pos = -1;
				switch (action)
				{
					case 6:
						TimeSlider.setRate(TimeSlider.this, 0);
						break;
					case 7:
						TimeSlider.setRate(TimeSlider.this, 0);
						pos = 0;
						break;
					case 8:
						TimeSlider.setRate(TimeSlider.this, 0);
						pos = getDuration() + 1;
						break;
					case 2:
						TimeSlider.setRate(TimeSlider.this, 1);
						break;
					case 3:
						TimeSlider.setRate(TimeSlider.this, TimeSlider.getRate(TimeSlider.this) < 1 ? 2 : TimeSlider
								.getRate(TimeSlider.this) + 1);
						break;
					default:
						throw new RuntimeException();
				}
				TimeSlider.this.seek(TimeSlider.getRate(TimeSlider.this), pos);
				if (pos != -1)
					TimeSlider.this.setValue((int) pos);
			}
		});
		playButton = new JButton(new ButtonAction(2));
		playButton.addActionListener(new ActionListener()
		{
			private final int action = 2;

			public void actionPerformed(ActionEvent e)
			{
				long pos = -1;
				switch (action)
				{
					case 6:
						TimeSlider.setRate(TimeSlider.this, 0);
						break;
					case 7:
						TimeSlider.setRate(TimeSlider.this, 0);
						pos = 0;
						break;
					case 8:
						TimeSlider.setRate(TimeSlider.this, 0);
						pos = getDuration() + 1;
						break;
					case 2:
						TimeSlider.setRate(TimeSlider.this, 1);
						break;
					case 3:
						TimeSlider.setRate(TimeSlider.this, TimeSlider.getRate(TimeSlider.this) < 1 ? 2 : TimeSlider
								.getRate(TimeSlider.this) + 1);
						break;
					default:
						throw new RuntimeException();
				}
				TimeSlider.this.seek(TimeSlider.getRate(TimeSlider.this), pos);
				if (pos != -1)
					TimeSlider.this.setValue((int) pos);
			}
		});
		fastButton = new JButton(new ButtonAction(3));
		fastButton.addActionListener(new ActionListener()
		{
			private final int action = 3;

			public void actionPerformed(ActionEvent e)
			{
				long pos = -1;
				switch (action)
				{
					case 6:
						TimeSlider.setRate(TimeSlider.this, 0);
						break;
					case 7:
						TimeSlider.setRate(TimeSlider.this, 0);
						pos = 0;
						break;
					case 8:
						TimeSlider.setRate(TimeSlider.this, 0);
						pos = getDuration() + 1;
						break;
					case 2:
						TimeSlider.setRate(TimeSlider.this, 1);
						break;
					case 3:
						// From pause or play this goes to rate 2, then adds 1 per press: rate 0 or
						// 1 gives 2, and 2 gives 3.
						TimeSlider.setRate(TimeSlider.this, TimeSlider.getRate(TimeSlider.this) < 1 ? 2 : TimeSlider
								.getRate(TimeSlider.this) + 1);
						break;
					default:
						throw new RuntimeException();
				}
				TimeSlider.this.seek(TimeSlider.getRate(TimeSlider.this), pos);
				if (pos != -1)
					TimeSlider.this.setValue((int) pos);
			}
		});
		fastButton.setToolTipText(StringTable.getString(-1776683315));
		endButton = new JButton(new ButtonAction(8));
		endButton.addActionListener(new ActionListener()
		{
			private final int action = 8;

			public void actionPerformed(ActionEvent e)
			{
				long pos = -1;
				switch (action)
				{
					case 6:
						TimeSlider.setRate(TimeSlider.this, 0);
						break;
					case 7:
						TimeSlider.setRate(TimeSlider.this, 0);
						pos = 0;
						break;
					case 8:
						TimeSlider.setRate(TimeSlider.this, 0);
						pos = getDuration() + 1;
						break;
					case 2:
						TimeSlider.setRate(TimeSlider.this, 1);
						break;
					case 3:
						TimeSlider.setRate(TimeSlider.this, TimeSlider.getRate(TimeSlider.this) < 1 ? 2 : TimeSlider
								.getRate(TimeSlider.this) + 1);
						break;
					default:
						throw new RuntimeException();
				}
				TimeSlider.this.seek(TimeSlider.getRate(TimeSlider.this), pos);
				if (pos != -1)
					TimeSlider.this.setValue((int) pos);
			}
		});
	}

	public void syncValue()
	{
		// Skipped while the user drags, so the timer does not pull the knob away from the mouse.
		if (!getValueIsAdjusting())
			setValue((int) getTime());
	}

	public float getState()
	{
		return state;
	}

	public JComponent createLabelPanel()
	{
		JPanel panel = new JPanel(new CardLayout());
		// The second card holds sample text for 199 minutes 59 seconds on both sides of the slash;
		// CardLayout sizes the panel to its largest card, so the visible first card has room for
		// long times.
		final String tpl = StringTable.getFormattedArray(-900134593, new Object[] { new Integer(199), new Integer(59) });
		panel.add("a", timeLabel);
		panel.add("b", new JLabel(new StringBuffer().append(tpl).append('/').append(tpl).toString()));
		return panel;
	}

	public JComponent createButtonPanel()
	{
		JPanel panel = new JPanel(new GridLayout(1, 5));
		panel.add(resetButton);
		panel.add(pauseButton);
		panel.add(playButton);
		panel.add(fastButton);
		panel.add(endButton);
		return panel;
	}

	private JButton resetButton;

	private JButton pauseButton;

	private JButton playButton;

	private JButton fastButton;

	private JButton endButton;

	public void addNotify()
	{
		// The timer is made once per attachment and starts at once unless paused; removeNotify
		// syncs, stops and drops it.
		if (ticker == null)
		{
			ticker = new Timer(500, new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					syncValue();
				}
			});
			if (state != 0)
				ticker.start();
		}
		super.addNotify();
	}

	public void removeNotify()
	{
		if (ticker != null)
		{
			syncValue();
			ticker.stop();
			ticker = null;
		}
		super.removeNotify();
	}

	public static JLabel getTimeLabel(TimeSlider dialog)
	{
		return dialog.timeLabel;
	}

	/**
	 * Static accessors used by the inner classes; setRate returns the value it stored.
	 */
	public static float setRate(TimeSlider dialog, float value)
	{
		return dialog.rate = value;
	}

	public static float getRate(TimeSlider dialog)
	{
		return dialog.rate;
	}
}
