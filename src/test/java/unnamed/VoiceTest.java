/*
 * Builds a short synthetic voice signal, writes it as an 8 kHz 16-bit mono WAV, records it through
 * AudioEncoder, plays the encoded bytes through SoundStreamPlayer and compares the played samples
 * with the input. System properties pick the devices: stub.sound.input names the file recorded
 * from, stub.sound.output the raw file written on play, and stub.sound.busy, set only in a
 * separate JVM, leaves the player without a line. play collects the kinds of the player's events
 * in a queue. The tests wait on the first kind: 1 after a clean end, 2 after a truncated block, 0
 * when no line is available.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Voice recorded from the stand-in device, encoded, played back and compared. */
class VoiceTest {
    @TempDir
    Path dir;

    /** Vowel-like speech peaking at peak: a pulse train with a gliding pitch through three
     * formants that change halfway, a pause, then more of it. */
    static short[] speech(int n, double peak) {
        double[] out = new double[n];
        double phase = 0;
        // Two past outputs per resonator: state[2r] is the last one and state[2r+1] the one
        // before.
        double[] state = new double[6];
        for (int i = 0; i < n; i++) {
            // Pitch rises from 110 Hz at the start to 150 Hz at the middle and falls back, since
            // the sine spans half a period over n samples.
            double f0 = 110 + 40 * Math.sin(Math.PI * i / n);
            // Dividing by the 8000 Hz rate turns pitch into cycles per sample. Each wrap past 1
            // emits one pulse, about every 64 samples at 125 Hz.
            phase += f0 / 8000;
            double v = 0;
            if (phase >= 1) {
                phase -= 1;
                v = 1;
            }
            // For n = 9600 the pause covers samples 4321 to 5759 and silences the pulses, while
            // the resonators still ring down from their state.
            if (i > n * 0.45 && i < n * 0.6)
                v = 0;
            // The switch at n/2, 4800 for n = 9600, falls inside the pause.
            double[] formants = i < n / 2 ? new double[] {700, 1200, 2600} : new double[] {350, 2000, 2800};
            for (int r = 0; r < 3; r++) {
                // A 100 Hz bandwidth gives a pole radius of exp(-π·100/8000), about 0.961.
                double radius = Math.exp(-Math.PI * 100 / 8000);
                double c = 2 * radius * Math.cos(2 * Math.PI * formants[r] / 8000);
                // Two-pole resonator y = v + c·y1 - r²·y2. The three run in cascade, each
                // filtering the output of the one before.
                double y = v + c * state[2 * r] - radius * radius * state[2 * r + 1];
                state[2 * r + 1] = state[2 * r];
                state[2 * r] = y;
                // The gain of a stage at 0 Hz is 1/(1 - c + r²), so this product brings that gain
                // to 1.
                v = y * (1 - c + radius * radius);
            }
            out[i] = v;
        }
        double max = 0;
        for (double v : out)
            max = Math.max(max, Math.abs(v));
        short[] samples = new short[n];
        for (int i = 0; i < n; i++)
            samples[i] = (short) (out[i] * peak / max);
        return samples;
    }

    static File writeWav(Path dir, short[] samples) throws Exception {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            // Little-endian, low byte first, to match bigEndian false in the format below; the
            // cast keeps the low 8 bits and the shift by 8 gives the high byte.
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        File file = dir.resolve("input.wav").toFile();
        // The frame count is the sample count, since one mono 16-bit frame is one sample.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes),
            new AudioFormat(8000f, 16, 1, true, false), samples.length), AudioFileFormat.Type.WAVE, file);
        return file;
    }

    /** Plays the stream through a new player; returns its events' kinds as they come. */
    static BlockingQueue<Integer> play(InputStream in) {
        BlockingQueue<Integer> kinds = new LinkedBlockingQueue<>();
        SoundStreamPlayer player = new SoundStreamPlayer(in, AudioFormats.FRAMES_PER_BLOCK);
        // The listener is added before play, so events from the start of playback reach the queue.
        player.addListener(e -> kinds.add(e.kind));
        player.play();
        return kinds;
    }

    @Test
    void speechRecordedEncodedAndPlayedComesBackClose() throws Exception {
        // 9600 samples at 8 kHz is 1.2 s of signal.
        short[] input = speech(9600, 25000);
        // The property is set before the encoder is made; it names the file the recording reads.
        System.setProperty("stub.sound.input", writeWav(dir, input).getPath());
        ByteArrayOutputStream take = new ByteArrayOutputStream();
        AudioEncoder encoder = new AudioEncoder(take, AudioFormats.FRAMES_PER_BLOCK);
        encoder.start();
        // 1.5 s of recording covers the 1.2 s of input.
        Thread.sleep(1500);
        assertTrue(encoder.awaitStop(5000));
        // 5.6 kbit/s at most
        assertTrue(take.size() < 1.5 * 700, "size " + take.size());

        Path output = dir.resolve("output.raw");
        System.setProperty("stub.sound.output", output.toString());
        BlockingQueue<Integer> kinds = play(new ByteArrayInputStream(take.toByteArray()));
        // Kind 1 marks playback that ran to its end; the output file is read only after that.
        assertEquals(1, kinds.poll(10, TimeUnit.SECONDS));
        byte[] played = Files.readAllBytes(output);
        // Two bytes per sample, so at least as many samples came back as went in.
        assertTrue(played.length >= 2 * input.length, "played " + played.length);
        double xy = 0, xx = 0, yy = 0;
        for (int i = 0; i < input.length; i++) {
            // The low byte is masked to stay unsigned, the high byte keeps its sign through the
            // shift, and the cast to short gives the signed sample.
            double y = (short) ((played[2 * i] & 0xff) | (played[2 * i + 1] << 8));
            xy += input[i] * y;
            xx += input[i] * (double) input[i];
            yy += y * y;
        }
        // Correlation at zero lag, scaled by both energies, is 1 for identical shapes at any
        // level, so a delay or distortion in the codec lowers it.
        double correlation = xy / Math.sqrt(xx * yy);
        assertTrue(correlation > 0.9, "correlation " + correlation);
    }

    @Test
    void streamEndingInsideABlockIsADecodeError() throws Exception {
        System.setProperty("stub.sound.output", dir.resolve("output.raw").toString());
        byte[] block = {(byte) 0x55, (byte) 0x55, (byte) 0x55};
        // Three bytes end inside a block and give kind 2, while an empty stream ends at a block
        // boundary and gives the normal kind 1.
        assertEquals(2, play(new ByteArrayInputStream(block)).poll(10, TimeUnit.SECONDS));
        assertEquals(1, play(new ByteArrayInputStream(new byte[0])).poll(10, TimeUnit.SECONDS));
    }

    /** Run in a JVM of its own whose sound device is busy: prints the kinds of the events. */
    public static void main(String[] args) throws Exception {
        BlockingQueue<Integer> kinds = play(new ByteArrayInputStream(new byte[0]));
        System.out.println(kinds.poll(10, TimeUnit.SECONDS));
        // The pause lets any further event arrive before the queue is counted; the parent expects
        // none.
        Thread.sleep(300);
        System.out.println(kinds.size());
        // System.exit ends the JVM even if player threads are still alive, so the parent's waitFor
        // returns.
        System.exit(0);
    }

    @Test
    void playerWithNoLineEndsWithItsEvent() throws Exception {
        // Running in a JVM of its own keeps stub.sound.busy away from the players of the other
        // tests.
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Dstub.sound.busy=true", "-cp", System.getProperty("java.class.path"), VoiceTest.class.getName())
            .redirectErrorStream(true).start();
        assertTrue(child.waitFor(20, TimeUnit.SECONDS));
        // one line-unavailable event, then nothing more
        assertEquals("0\n0\n", new String(child.getInputStream().readAllBytes()));
    }

    @Test
    void bellRingsOnlyWithTheSoundSwitchOn() throws Exception {
        Path output = dir.resolve("bell.raw");
        System.setProperty("stub.sound.output", output.toString());
        StringTable.setSoundEnabled(false);
        StringTable.playBell();
        // 300 ms gives a bell time to write its file, so a file that is still absent means nothing
        // was played.
        Thread.sleep(300);
        assertFalse(Files.exists(output));
        StringTable.setSoundEnabled(true);
        StringTable.playBell();
        Gui.waitFor(() -> Files.exists(output));
        // The resource path names no file, so play starts nothing and isPlaying stays false.
        SoundClip missing = new SoundClip("/org/igoweb/go/sounds/none.wav");
        missing.play();
        assertFalse(missing.isPlaying());
    }
}
