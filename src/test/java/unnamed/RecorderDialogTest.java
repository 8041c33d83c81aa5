package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The microphone test against the stand-in device: a quiet take gets its warning. */
class RecorderDialogTest {
    @TempDir
    Path dir;

    static <T> List<T> find(Container parent, Class<T> type, List<T> found) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                find((Container) c, type, found);
        }
        return found;
    }

    static void click(RecorderDialog dialog, int textId) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (JButton b : find(dialog.getContentPane(), JButton.class, new ArrayList<>()))
                if (b.getText().equals(StringTable.getString(textId)))
                    b.doClick();
        });
    }

    /** Records a take, stops, and returns the status once its playback has finished. */
    static String take(RecorderDialog dialog) throws Exception {
        click(dialog, -382651047);
        Thread.sleep(1500);
        click(dialog, -382651046);
        List<String> ends = List.of(StringTable.getString(-382651039), StringTable.getString(-382651042));
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            String[] status = new String[1];
            SwingUtilities.invokeAndWait(() -> {
                for (HeaderLabel label : find(dialog.getContentPane(), HeaderLabel.class, new ArrayList<>()))
                    if (ends.contains(label.getText()))
                        status[0] = label.getText();
            });
            if (status[0] != null)
                return status[0];
        }
        return "no end of playback";
    }

    @Test
    void quietTakeWarnsUntilTheGainIsRaised() throws Exception {
        AppWindow.exitOnClose = false;
        StringTable.setBundle(new DefaultMessages(Locale.getDefault()));
        System.setProperty("stub.sound.input", VoiceTest.writeWav(dir, VoiceTest.speech(8000, 3000)).getPath());
        System.setProperty("stub.sound.output", dir.resolve("output.raw").toString());
        RecorderDialog[] dialog = new RecorderDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new RecorderDialog());
        try {
            assertEquals(StringTable.getString(-382651039), take(dialog[0]));
            // 300 is 2^3: eight times louder
            SwingUtilities.invokeAndWait(() -> find(dialog[0].getContentPane(), JSlider.class, new ArrayList<>()).get(0).setValue(300));
            assertEquals(StringTable.getString(-382651042), take(dialog[0]));
        }
        finally {
            SwingUtilities.invokeAndWait(dialog[0]::dispose);
            AudioEncoder.setGain(1);
        }
    }
}
