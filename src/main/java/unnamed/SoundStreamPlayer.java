/*
 * Decodes frames from an input stream on a per-player thread into 16-bit little-endian byte chunks
 * and queues them for one shared feeder thread that writes them to a single 8 kHz mono output
 * line. Only one player at a time is current: play makes this player current when no other is, and
 * the feeder drains that player's queue until it reads a null marker, then releases it. stop and
 * the end of decoding both queue that marker, and run waits for the feeder to finish before
 * dispatching a completion event. When the queue grows past the ramp start, samples are dropped to
 * catch up.
 */
package unnamed;

import java.io.InputStream;
import java.util.LinkedList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Decodes an audio stream on its own thread and plays it through a
 * SourceDataLine that is shared by all players.
 */
public class SoundStreamPlayer extends AdRegistry implements Runnable {
   private FloatControl gainControl;
   private boolean muted = false;

   private InputStream input;
   private final int framesPerChunk;
   private boolean playing = false;
   private boolean started = false;
   private boolean active = false;
   private boolean cancelled = false;
   /** Set when the line can't be opened: the event the player then ends with. */
   private GameEvent failure;
   private final LinkedList queue = new LinkedList();
   /**
    * Stays at Integer.MAX_VALUE until setRampStart is called, so by default no samples are
    * dropped.
    */
   private int rampStart = Integer.MAX_VALUE;

   /**
    * Shared by all players and opened once on first use; current and feeder are guarded by lock.
    */
   private static SourceDataLine line;
   private static SoundStreamPlayer current;
   private static Object lock = new Object();
   private static Thread feeder;

   public SoundStreamPlayer(
         InputStream input, int framesPerChunk) {
      this.input = input;
      this.framesPerChunk = framesPerChunk;
   }

   /** Set the queue length at which samples start being dropped
    * to catch up.
    * 
    * @param ms  Ramp start in milliseconds */
   public void setRampStart(int ms) {
      // Converts milliseconds to a queue length at 20 ms per entry, so 200 ms gives 10 entries
      // (at least one, as queueSamples divides by it).
      rampStart = Math.max(ms / 20, 1);
   }

   /** Start the decoding thread; the sound is played once no other
    *  player holds the output line.
    */
   public void play() {
      // started keeps a second decoding thread from starting while one is running, while playing
      // is set on every call.
      boolean start = false;
      synchronized (this) {
         playing = true;
         if (! started) {
            started = true;
            start = true;
         }
      }
      synchronized (queue) {
         // Chunks left over from an earlier run are discarded before playback begins.
         queue.clear();
         synchronized (lock) {
            // The feeder is created once and never leaves its loop; it waits on lock until some
            // player becomes current.
            if (feeder == null) {
               feeder = new Thread() {
                  public void run() {
                     try {
                        while (true) {
                           SoundStreamPlayer player = null;
                           synchronized (lock) {
                              while (current == null)
                                 lock.wait();
                              player = current;
                           }
                           player.drainToLine();
                        }
                     }
                     catch (InterruptedException ex) {
                        throw new RuntimeException(); // can't happen
                     }
                  }
               };
               feeder.start();
            }
            // If another player holds the line, this one stays inactive, so its first queueSamples
            // returns false and decoding stops.
            if (current == null || current == this) {
               active = true;
               current = this;
               lock.notifyAll();
            }
         }
      }
      if (start)
         new Thread(this).start();
   }

   /** Unconditionally cancel the player
     * The thread started by play() will, on its next bit of work,
     * silently terminate
     */
   public void cancel() {
      // The flag only suppresses the error event in run; stop does the actual stopping.
      cancelled = true;
      stop();
   }

   /** Stop the player as soon as the current chunk is decoded
     */
   public void stop() {
      synchronized (this) {
         this.playing = false;
      }
      enqueue(null);
   }

   public void run() {
      GameEvent completionEvent = null;
      try {
         pump();
         // Kind 1 is a normal end and kind 2 a format error with its message; a failure to open
         // the line, kind 0, replaces either.
         completionEvent = new GameEvent(this, 1);
      }
      catch (GameFormatException ex) {
         if (! cancelled)
            completionEvent = new GameEvent(this, 2, ex.getMessage());
      }
      finally {
         synchronized (this) {
            started = false;
         }
         try {
            input.close();
         }
         catch (Exception ex) {}
         input = null;
         // The end marker is queued again in case decoding ended without stop; awaitIdle then
         // blocks until the feeder clears active.
         enqueue(null);
         awaitIdle();
         if (failure != null)
            completionEvent = failure;
         if (completionEvent != null)
            dispatch(completionEvent);
      }
   }

   private void pump() throws GameFormatException {
      FrameDecoder converter = new FrameDecoder();
      converter.init();
      float[] outSamples = new float[converter.getSampleCount()];
      SampleReader in = new SampleReader(input);

      while(true) {
         synchronized (this) {
            if (! playing)
               return;
         }
         // The input may end between blocks; that is its normal end.
         if (in.atEnd())
            return;
         // The queue length is sampled once per block and used for every frame in it, so the drop
         // rate is fixed within a block.
         int queuedFrames;
         synchronized (queue) {
            queuedFrames = queue.size();
         }
         for (int i = 0; i < framesPerChunk; i++) {
            converter.decode(in, outSamples);
            if (! queueSamples(outSamples, queuedFrames))
               return;
         }
         in.nextBlock();
      }
   }

   /**
    * Clamps each float sample to the short range and writes it as two bytes, low byte first. Once
    * the queue length reaches rampStart, ramp grows by 4 for every rampStart of excess, up to 16,
    * and about ramp samples in every 160 are skipped. With rampStart 10 and 15 queued, ramp is 2.
    */
   public boolean queueSamples(float[] samples, int queuedFrames) {
      int ramp;
      if (queuedFrames < rampStart)
         ramp = 0;
      else {
         ramp = (queuedFrames - rampStart) * 4 / rampStart;
         if (ramp > 16)
            ramp = 16;
      }
      // Sized for the samples kept after dropping: 160 samples with ramp 2 give (160*158+2)/160*2
      // = 316 bytes.
      byte[] out = new byte[(
            samples.length * (160 - ramp) + ramp) / 160 * 2];
      int ix = 0;
      int outputCredit = 1;
      for (int i = 0; i < samples.length; i++) {
         int sample = (int) samples[i];
         if (sample > Short.MAX_VALUE)
            sample = Short.MAX_VALUE;
         else if (sample < Short.MIN_VALUE)
            sample = Short.MIN_VALUE;
         out[ix++] = (byte) sample;
         out[ix++] = (byte) (sample >> 8);
         // Credit falls by ramp per written sample; when it runs out, the next input sample is
         // skipped and 160 - ramp is added back.
         outputCredit -= ramp;
         if (outputCredit <= 0) {
            outputCredit += 160 - ramp;
            i++;
         }
      }
      return enqueue(out);
   }

   private void awaitIdle() {
      try {
         synchronized (queue) {
            // active is cleared in drainToLine's finally block, which also notifies the queue.
            while (active)
               queue.wait();
         }
      }
      catch (InterruptedException ex) {
         throw new RuntimeException(); // can't happen
      }
   }

   /**
    * @return  Whether this player still owns the output line.
    */
   private boolean enqueue(byte[] sample) {
      // pump stops decoding once this returns false.
      synchronized (queue) {
         queue.addLast(sample);
         queue.notifyAll();
         return active;
      }
   }

   private void drainToLine() {
      try {
      // The line is opened lazily on the feeder thread as 8000 Hz, 16-bit, mono, signed and
      // little-endian, matching the byte order queueSamples writes.
      if (line == null) {
         AudioFormat format =
            new AudioFormat(8000.0f, 16, 1, true, false);
         try {
            SourceDataLine newLine = (SourceDataLine)
               AudioSystem.getLine(
                  new DataLine.Info(SourceDataLine.class, format));
            newLine.open(format);
            newLine.start();
            line = newLine;
         }
         catch (LineUnavailableException ex) {
            // The failure is stored and the method returns, yet the finally block still clears
            // active and current, so run ends with this event.
            failure = new GameEvent(this, 0, ex.toString());
            return;
         }
         catch (IllegalArgumentException ex) {
            failure = new GameEvent(this, 0, ex.toString());
            return;
         }
      }
      gainControl = (FloatControl)
         line.getControl(FloatControl.Type.MASTER_GAIN);
         while (true) {
            byte[] sample;
            synchronized (queue) {
               while (queue.isEmpty())
                  queue.wait();
               sample = (byte[]) queue.removeFirst();
            }
            // A null chunk ends this player's turn, and the feeder goes back to waiting for the
            // next current player.
            if (sample == null)
               break;
            // When muted, chunks are still taken off the queue so it keeps draining.
            if (! muted)
               line.write(sample, 0, sample.length);
         }
      }
      catch (InterruptedException ex) {
         throw new RuntimeException(); // can't happen
      }
      finally {
         // Clearing active wakes awaitIdle and makes later enqueue calls return false.
         synchronized (queue) {
            active = false;
            queue.notifyAll();
         }
         synchronized (lock) {
            current = null;
         }
      }
   }

   public boolean isPlaying() {
      synchronized (queue) {
         return current == this && started;
      }
   }

   public int getChunkSize() {
      return framesPerChunk;
   }
}
