/*
 * A dialog for recording a short audio clip and playing it back. Start stops any playback and
 * starts an AudioEncoder writing into a new in-memory buffer, with a 60-second Timer as a cap.
 * Stop, or the timer firing, ends the recording; Stop then replays the buffer through a
 * PeakTrackingPlayer. Both the encoder and the player report to onEvent, which moves each event to
 * the event thread, where handleStatus sets the status text and button states. The gain slider
 * maps its position on a base-2 log scale to AudioEncoder's static gain.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RecorderDialog extends BaseDialog implements ActionListener,
  GameListener, ChangeListener
{
  private JButton startButton;
  private JButton stopButton;
  private AudioEncoder encoder;
  private ByteArrayOutputStream recordBuffer;
  private PeakTrackingPlayer decoder;
  private Timer timeout;
  private HeaderLabel statusLabel;
  private JSlider gainSlider;

  /**
   * Creates the RecorderDialog.
   */
  public RecorderDialog()
  {
    super(StringTable.getString(-382651048));
    addButton(StringTable.getString(1436228514), this);
    getContentPanel().add("xGrow=t,yGrow=f,xSpan=2", new HeaderLabel(StringTable.getString(
      -382651045), 40));

    startButton = new JButton(StringTable.getString(-382651047));
    startButton.addActionListener(this);
    getContentPanel().add("x=0,xSpan=1", startButton);

    stopButton = new JButton(StringTable.getString(-382651046));
    stopButton.addActionListener(this);
    stopButton.setEnabled(false);
    getContentPanel().add(stopButton);

    JPanel gainPanel = new JPanel(new BorderLayout());
    // The slider runs from -100 to 400, which maps to gains of 0.5 through 16; its starting
    // position comes from the current gain.
    gainSlider = new JSlider(JSlider.HORIZONTAL, -100, 400,
      amplitudeToSlider(AudioEncoder.getGain()));
    gainSlider.setMinorTickSpacing(100);
    gainSlider.setPaintTicks(true);
    gainSlider.setPaintLabels(true);
    Hashtable labels = new Hashtable();
    Font oldFont = UIManager.getFont("Label.font");
    // Tick labels use a font three quarters the size of the label font.
    Font font = oldFont.deriveFont(oldFont.getSize()*0.75f);
    JLabel label1 = new JLabel(StringTable.getString(-382651034));
    label1.setFont(font);
    labels.put(new Integer(0), label1);
    label1 = new JLabel(StringTable.getString(-382651033));
    label1.setFont(font);
    labels.put(new Integer(-100), label1);
    label1 = new JLabel(StringTable.getString(-382651064));
    label1.setFont(font);
    labels.put(new Integer(400), label1);
    gainSlider.setLabelTable(labels);
    gainPanel.add("North", gainSlider);
    gainPanel.add(new HeaderLabel(StringTable.getString(-382651035), 40));
    gainPanel.setBorder(BorderFactory.createTitledBorder(StringTable.getString(
      -382651036)));
    getContentPanel().add("x=0,xSpan=2", gainPanel);
    gainSlider.addChangeListener(this);

    statusLabel = new HeaderLabel(StringTable.getString(-382651043), 40);
    JPanel statusPanel = new JPanel();
    statusPanel.setLayout(new BorderLayout());
    statusPanel.setBorder(BorderFactory.createTitledBorder(
      StringTable.getString(-382651044)));
    statusPanel.add(statusLabel);
    getContentPanel().add("x=0,yGrow=t", statusPanel);

    pack();
    setVisible(true);
  }

  public void actionPerformed(ActionEvent event)
  {
    Object source = event.getSource();
    if (source == startButton)
    {
      // Stops any running playback first so the player and the encoder are never active together.
      if (decoder != null)
      {
        decoder.stop();
        decoder = null;
      }

      startButton.setEnabled(false);
      stopButton.setEnabled(true);

      recordBuffer = new ByteArrayOutputStream();
      encoder = new AudioEncoder(recordBuffer, AudioFormats.FRAMES_PER_BLOCK);
      encoder.addListener(this);
      // The dialog also listens to this Timer; after 60000 ms its event reaches the timeout branch
      // below.
      timeout = new Timer(60000, this);
      timeout.start();
      encoder.start();
    }
    else if (source == stopButton)
    {
      // If the encoder failed to stop, nothing is played back and the status already shows the
      // failure.
      if (!finishRecording()) return;

      if (decoder != null)
      {
        decoder.stop();
        decoder = null;
      }

      // Replays a snapshot of the bytes recorded so far; a fresh player is made each time, so its
      // peak reflects only this playback.
      decoder = new PeakTrackingPlayer(new ByteArrayInputStream(
        recordBuffer.toByteArray()));
      decoder.addListener(this);
      decoder.play();
    }

    // Any other button closes the dialog
    else if (source instanceof JButton) dispose();

    // Timeout while recording
    else if (event.getSource() == timeout)
    {
      // Start is re-enabled here only when the encoder stopped in time.
      if (finishRecording()) startButton.setEnabled(true);
    }
  }

  /**
   * Ends recording operation.  Returns true if the encoder stopped
   * successfully; returns false if it had to be aborted for whatever
   * reason.
   */
  private boolean finishRecording()
  {
    // Stopping and nulling the timer first keeps a late timer tick from running this method again.
    if (timeout != null)
    {
      timeout.stop();
      timeout = null;
    }

    // Wait for encoder to stop (with a timeout)
    if (encoder != null && !encoder.awaitStop(750))
    {
      statusLabel.setText(StringTable.getString(-382651037));
      encoder = null;
      return false;
    }
    
    return true;
  }
  
  public void onEvent(GameEvent event)
  {
    // Listener events can arrive off the event thread, so all Swing updates are deferred to it.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run() { handleStatus(event); }
    });
  }

  // Modifies the status label and widget states based on the recorder status
  private void handleStatus(GameEvent event)
  {
    // Kinds 3, 4, 5 and 7 reset both buttons to start-enabled and stop-disabled. Kinds 0, 1 and 2
    // only re-enable Start. Kind 6 changes only the text. Any other kind is ignored.
    switch (event.kind)
    {
      case 0:
      {
        statusLabel.setText(StringTable.getString(-382651038));
        startButton.setEnabled(true);
        break;
      }

      case 1:
      {
        startButton.setEnabled(true);
        int msg = -382651042;
        // A player peak below 20000 selects a different message; with no player, the default
        // message is shown.
        if (decoder != null && decoder.getPeak() < 20000)
          msg = -382651039;
        statusLabel.setText(StringTable.getString(msg));
        break;
      }

      case 2:
      {
        startButton.setEnabled(true);
        // The message is filled in with the configured adminEmail value.
        statusLabel.setText(StringTable.getFormattedValue(-382651040,
          Config.getText("adminEmail")));
        break;
      }

      case 3:
      {
        statusLabel.setText(StringTable.getString(-903340505));
        startButton.setEnabled(true);
        stopButton.setEnabled(false);
        break;
      }

      case 4:
      case 5:
      {
        statusLabel.setText(StringTable.getFormattedValue(-382651041, Config.getText(
          "adminEmail")));
        startButton.setEnabled(true);
        stopButton.setEnabled(false);
        break;
      }

      case 6:
      {
        statusLabel.setText(StringTable.getString(-382651037));
        break;
      }

      case 7:
      {
        statusLabel.setText(StringTable.getString(-903340501));
        startButton.setEnabled(true);
        stopButton.setEnabled(false);
        break;
      }
    }
  }

  // Keep the dialog at least as tall as it is wide
  public Dimension getDialogSize()
  {
    // Copies the Dimension from the superclass before changing it; a 300 by 200 size becomes 300
    // by 300.
    Dimension rval = new Dimension(super.getDialogSize());
    if (rval.height < rval.width) rval.height = rval.width;
    return rval;
  }

  // Make sure we stop the decoder when disposing this dialog
  public void dispose()
  {
    // Gives a running encoder 500 ms to stop before the dialog goes away.
    if (encoder != null)
    {
      encoder.awaitStop(500);
      encoder = null;
    }

    if (decoder != null)
    {
      decoder.stop();
      decoder = null;
    }

    if (timeout != null)
    {
      timeout.stop();
      timeout = null;
    }

    super.dispose();
  }

  // Gain is an amplitude; the slider moves 100 steps per doubling
  private int amplitudeToSlider(float amplitude)
  { return (int)(Math.log(amplitude)*(100.0/Math.log(2.0))); }

  /**
   * Inverse of amplitudeToSlider: a slider value of 100 gives 2.0 and -100 gives 0.5. The reverse
   * direction truncates, so a gain of 1.5 maps to 58.
   */
  private float sliderToAmplitude(int value)
  { return (float)Math.exp(Math.log(2.0)/100.0*value); }

  public void stateChanged(ChangeEvent event)
  {
    // Gain is static on AudioEncoder, so moving the slider affects any recording, including one
    // already running.
    AudioEncoder.setGain(sliderToAmplitude(gainSlider.getValue()));
  }

  // Player that remembers the loudest sample it has queued
  private class PeakTrackingPlayer extends SoundStreamPlayer
  {
    private float peak = 0;
    private float sumSquares = 0;
    private int count = 0;

    PeakTrackingPlayer(InputStream in)
    { super(in, AudioFormats.FRAMES_PER_BLOCK); }

    /**
     * Scans every sample before handing the block to the base class, keeping the largest absolute
     * value in peak.
     */
    public boolean queueSamples(float[] samples, int queuedFrames)
    {
      for (int i = 0; i < samples.length; i++)
      {
        float sample = samples[i];
        sumSquares += sample*sample;
        count++;
        if (Math.abs(sample) > peak) peak = Math.abs(sample);
      }
      return super.queueSamples(samples, queuedFrames);
    }

    public float getPeak() { return peak; }
  }
}
