/*
 * Shows a window that counts down from a millisecond duration in whole seconds, showing the count
 * as a large bold number, and closes itself at zero. A sound plays at the start and again on any
 * tick when sound is enabled and the clip is not already playing.
 */
package unnamed;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class CountdownDialog extends AppWindow implements ActionListener {

    public CountdownDialog(JFrame jframe, int i) {
        super(StringTable.getString(-903340566), jframe);
        // Rounds up to whole seconds, so 2500 ms gives 3.
        secondsLeft = (i + 999) / 1000;
        timer = new Timer(1000, this);
        // The remainder becomes the first delay so the total time stays right. For 2500 ms, ticks
        // come at 500, 1500 and 2500 ms, taking the count 3 to 2, 1 and 0. Exact multiples keep
        // the timer's default first delay of one second.
        int j = i % 1000;
        if (j != 0) {
            timer.setInitialDelay(j);
        }
        timer.start();
        JPanel jpanel = createPanel(new CellGridLayout());
        getContentPane().add(jpanel);
        jpanel.add(new JLabel(StringTable.getString(-903340565), SwingConstants.CENTER));
        countLabel = new JLabel(formatter.format(secondsLeft), SwingConstants.CENTER);
        jpanel.add("x=0", countLabel);
        Font font = countLabel.getFont();
        countLabel.setFont(new Font(font.getName(), Font.BOLD, font.getSize() * 4));
        jpanel.add("x=0", new JLabel(StringTable.getString(-903340564), SwingConstants.CENTER));
        pack();
        // setAlwaysOnTop is called by reflection, and any failure is ignored, so the window still
        // appears.
        try {
            (getClass().getMethod("setAlwaysOnTop", new Class[] {
                Boolean.TYPE
            })).invoke(this, new Object[] {
                new Boolean(true)
            });
        } catch (Throwable ignored) { }
        setVisible(true);
        if (StringTable.isSoundEnabled()) {
            automatchSound.play();
        }
    }

    public void actionPerformed(ActionEvent actionevent) {
        if (StringTable.isSoundEnabled() && !automatchSound.isPlaying()) {
            automatchSound.play();
        }
        if (--secondsLeft == 0) {
            dispose();
            return;
        } else {
            countLabel.setText(formatter.format(secondsLeft));
            return;
        }
    }

    /**
     * The timer is stopped first so no further tick runs against a disposed window.
     */
    public void dispose() {
        timer.stop();
        super.dispose();
    }

    private Timer timer;
    private JLabel countLabel;
    private int secondsLeft;
    private NumberFormat formatter = NumberFormat.getInstance();
    private static final SoundClip automatchSound = new SoundClip("/org/igoweb/igoweb/client/swing/sounds/automatchStart.wav");
}
