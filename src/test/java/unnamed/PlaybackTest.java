/*
 * Tests the replay of a stored game. The server offers a recording, the test accepts the offer,
 * and the client opens a GameFrame whose PlaybackMenu holds a time slider and a game tree. Each
 * test must call open() first. It returns only once the slider's maximum reaches 22000 ms, so the
 * whole stream has arrived. The static helpers find the slider, read the board's move number,
 * press slider buttons by position, count the tree's main line and click menu items by text id,
 * each doing its Swing work through onEdt.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/**
 * A stored game the server offers (event 104), opened into the playback window, which replays
 * the recording the server streams.
 */
class PlaybackTest extends ClientTestBase {
    /** Logs in, takes the server's offer of its stored game and returns the playback window once the recording has come. */
    PlaybackMenu open() throws Exception {
        logIn("bob", "secret");
        server.recording.offer("bob");
        waitFor(() -> dialog("Do you want to open boris vs. anna?") != null);
        onEdt(() -> {
            // Setting the JOptionPane's value to the table string 1436228521 answers the offer the
            // same way choosing that option would.
            find(dialog("Do you want to open boris vs. anna?"), JOptionPane.class).setValue(StringTable.getString(1436228521));
            return null;
        });
        waitFor(() -> !showing(GameFrame.class).isEmpty());
        PlaybackMenu menu = onEdt(() -> find(showing(GameFrame.class).get(0), PlaybackMenu.class));
        // Seeking or playing before the maximum reaches 22000 would act on a partial recording.
        waitFor(() -> slider(menu).getMaximum() == 22000);
        return menu;
    }

    static GameMenuOwner.Player slider(PlaybackMenu menu) {
        // The slider is the GameMenuOwner.Player inside the playback window, found by type.
        return find(menu, GameMenuOwner.Player.class);
    }

    /** The move number the board shows. */
    static int move(PlaybackMenu menu) throws Exception {
        return onEdt(() -> menu.getTreeHolder().getCurrentNode().getMoveNumber());
    }

    /**
     * These are the positions of the buttons within the panel next to the slider, used as the
     * index argument of press.
     */
    static final int REWIND = 0, PAUSE = 1, PLAY = 2, FAST = 3, END = 4;

    /** Presses the slider's button: its button panel follows the slider. */
    static void press(PlaybackMenu menu, int button) throws Exception {
        onEdt(() -> {
            // Component 2 of the slider's parent is taken as the button panel, so any change to
            // that layout breaks every press.
            java.awt.Container buttons = (java.awt.Container) slider(menu).getParent().getComponent(2);
            ((JButton) buttons.getComponent(button)).doClick();
            return null;
        });
    }

    /** The moves of the tree's main line. */
    static int moves(Delegate tree) throws Exception {
        // Follows child 0 from the root until a node has no children, counting one per step; for
        // this recording the count is 10.
        return onEdt(() -> {
            int moves = 0;
            for (GameNode n = tree.root; n.getChildCount() > 0; n = n.getChild(0))
                moves++;
            return moves;
        });
    }

    /** Clicks the item of the text id in the window's menu. */
    static void item(PlaybackMenu menu, int text) throws Exception {
        onEdt(() -> {
            // Only menu 0 is searched, and null entries are skipped, since JMenu.getItem returns
            // null for separators.
            javax.swing.JMenu m = find(menu, javax.swing.JMenuBar.class).getMenu(0);
            for (int i = 0; i < m.getItemCount(); i++)
                if (m.getItem(i) != null && m.getItem(i).getText().equals(StringTable.getString(text)))
                    m.getItem(i).doClick();
            return null;
        });
    }

    @Test
    void theStoredGameOpensAndItsRecordingReplaysByTime() throws Exception {
        PlaybackMenu menu = open();
        GameMenuOwner.Player slider = slider(menu);
        // The tree holds all ten moves while the board starts at move 0; END and REWIND jump to
        // the last move and to the first.
        assertEquals(10, moves(menu.getTreeHolder()));
        assertEquals(0, move(menu));
        press(menu, END);
        assertEquals(10, move(menu));
        press(menu, REWIND);
        assertEquals(0, move(menu));

        // dragging the knob to 12.5 s shows the sixth move
        onEdt(() -> {
            // The press, the adjusting value change and the release together imitate dragging the
            // knob to 12500.
            slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
            slider.setValueIsAdjusting(true);
            slider.setValue(12500);
            slider.setValueIsAdjusting(false);
            slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
            return null;
        });
        assertEquals(6, move(menu));
        assertEquals(12500, onEdt(() -> slider.getTime()));

        // The state is a float rate: two FAST presses give 3, and PLAY gives 1.
        press(menu, FAST);
        press(menu, FAST);
        assertEquals(3f, onEdt(() -> slider.getState()));
        waitFor(() -> move(menu) == 7);
        press(menu, PAUSE);
        long paused = onEdt(() -> slider.getTime());
        // While paused, 300 ms must pass without the time moving.
        Thread.sleep(300);
        assertEquals(paused, onEdt(() -> slider.getTime()));
        press(menu, PLAY);
        assertEquals(1f, onEdt(() -> slider.getState()));
        // After PLAY the time resumes from the paused point and never goes below it.
        assertTrue(onEdt(() -> slider.getTime()) >= paused);
    }

    @Test
    void seekingPastTheEndShowsTheLastMoveAndPlayingStopsThere() throws Exception {
        PlaybackMenu menu = open();
        GameMenuOwner.Player slider = slider(menu);
        onEdt(() -> {
            // A seek to 60000 with state 0 is clamped to the 22000 end, and the board shows the
            // last move.
            slider.seek(0, 60000);
            return null;
        });
        assertEquals(22000L, onEdt(() -> slider.getTime()));
        assertEquals(10, move(menu));

        onEdt(() -> {
            // At rate 4 from 21000 the last second runs out quickly; playback then stops with
            // state 0, and both time and value rest at 22000, not beyond.
            TimeSlider.setRate(slider, 4);
            slider.seek(4, 21000);
            return null;
        });
        waitFor(() -> slider.getState() == 0);
        assertEquals(22000L, onEdt(() -> slider.getTime()));
        assertEquals(22000, onEdt(() -> slider.getValue()));
    }

    @Test
    void theGameShownIsSavedAndExported() throws Exception {
        PlaybackMenu menu = open();
        File f = new File(dir.toFile(), "replay.sgf");
        // The item runs on a thread of its own because the file chooser it opens is modal, so the
        // onEdt call inside item would not return until the chooser closed.
        new Thread(() -> {
            try {
                item(menu, -903340612);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        waitFor(() -> !showing(javax.swing.JDialog.class).isEmpty()
            && find(showing(javax.swing.JDialog.class).get(0), JFileChooser.class) != null);
        onEdt(() -> {
            JFileChooser chooser = find(showing(javax.swing.JDialog.class).get(0), JFileChooser.class);
            // The proposed file name is built from the players and the .sgf extension.
            assertEquals("boris vs. anna.sgf", chooser.getSelectedFile().getName());
            chooser.setSelectedFile(f);
            chooser.approveSelection();
            return null;
        });
        waitFor(() -> f.exists() && f.length() > 0);
        String record = Files.readString(f.toPath());
        // The saved record must hold anna as PB, the opening moves and the closing comment; the
        // record is the failure message.
        assertTrue(record.contains("PB[anna]") && record.contains(";B[ee];W[cg]") && record.contains("C[boris resigns.]"),
            record);

        // The second item opens the game in an editor, a second GameFrame whose tree must again
        // count ten moves.
        item(menu, -903340570);
        waitFor(() -> showing(GameFrame.class).size() == 2);
        EditorWindow editor = onEdt(() -> find(showing(GameFrame.class).get(1), EditorWindow.class));
        assertEquals(10, moves(editor.getTreeHolder()));
    }
}
