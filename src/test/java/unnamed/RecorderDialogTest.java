/*
 * Runs the recorder dialog on a speech WAV built by VoiceTest and checks which status each take
 * ends with. Before the dialog is built, system properties point sound input at that file and
 * sound output at a raw file in the temporary directory. take presses record, waits 1.5 s, presses
 * stop, and polls the dialog's HeaderLabels until one shows either end status.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The microphone test against the stand-in device: a quiet take gets its warning. */
class RecorderDialogTest extends Gui {
    @TempDir
    Path dir;

    static void click(RecorderDialog dialog, int textId) throws Exception {
        onEdt(() -> {
            button(dialog.getContentPane(), textId).doClick();
            return null;
        });
    }

    /** Records a take, stops, and returns the status once its playback has finished. */
    static String take(RecorderDialog dialog) throws Exception {
        click(dialog, -382651047);
        Thread.sleep(1500);
        click(dialog, -382651046);
        List<String> ends = List.of(StringTable.getString(-382651039), StringTable.getString(-382651042));
        String[] status = new String[1];
        waitFor(() -> {
            for (HeaderLabel label : findAll(dialog.getContentPane(), HeaderLabel.class, new ArrayList<>()))
                if (ends.contains(label.getText()))
                    status[0] = label.getText();
            return status[0] != null;
        });
        return status[0];
    }

    @Test
    void quietTakeWarnsUntilTheGainIsRaised() throws Exception {
        // Clearing exitOnClose keeps the test JVM running when the dialog is disposed.
        AppWindow.exitOnClose = false;
        StringTable.setBundle(new DefaultMessages(Locale.getDefault()));
        System.setProperty("stub.sound.input", VoiceTest.writeWav(dir, VoiceTest.speech(8000, 3000)).getPath());
        System.setProperty("stub.sound.output", dir.resolve("output.raw").toString());
        RecorderDialog[] dialog = new RecorderDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new RecorderDialog());
        try {
            // At the default gain the quiet take ends with status -382651039; raising the slider
            // to 300 makes the next take end with -382651042.
            assertEquals(StringTable.getString(-382651039), take(dialog[0]));
            // 300 is 2^3: eight times louder
            SwingUtilities.invokeAndWait(() -> findAll(dialog[0].getContentPane(), JSlider.class, new ArrayList<>()).get(0).setValue(300));
            assertEquals(StringTable.getString(-382651042), take(dialog[0]));
        }
        finally {
            SwingUtilities.invokeAndWait(dialog[0]::dispose);
            // The gain is static state, so the finally block resets it to 1 to keep it from
            // carrying into other tests.
            AudioEncoder.setGain(1);
        }
    }
}
