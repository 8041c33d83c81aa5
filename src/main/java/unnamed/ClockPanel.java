/*
 * Shows one player's side of a game: a rendered name image sharing one area with three player
 * icons, and below it a card panel that flips between a captures-and-clock card while play goes on
 * and a score card once the panel is stopped or the game is over. Two listeners drive it: clock
 * events start or stop a one-second Swing timer, and game events call refresh when needed. Each
 * timer tick runs updateDisplay, which redraws the time text, toggles the blinking colours and may
 * play a warning clip. Both listeners are attached in addNotify and detached in removeNotify, so
 * clock and game events reach the panel only between those two calls.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;

public class ClockPanel extends JPanel implements InfoPanel {
    private final JLabel scoreLabel;
    private final DigitalDisplay capturesDisplay;
    private final JPanel cardPanel;
    /**
     * Ticks every 1000 ms after startCountdown has set a shorter first delay, which lines the
     * ticks up with changes of the whole-second count. It is stopped when the clock stops or
     * pauses, and when the panel is removed.
     */
    private final Timer refreshTimer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ClockPanel.refreshDisplayOf(ClockPanel.this);
            }
        });
    /**
     * Whether the time label currently has the inverted black-on-white colours; updateDisplay sets
     * the colours only when this changes.
     */
    private boolean blinking = false;
    /**
     * True while the score card is the visible card of cardPanel; refresh flips this flag together
     * with the card.
     */
    private boolean showingScore = false;
    private final JLabel timeLabel;
    private boolean stopped = false;
    /**
     * Rounded warning second from the previous updateDisplay; a clip plays only when the new
     * rounded second is lower, so each step sounds at most once. Long.MAX_VALUE is also what a
     * clock that is not counting down stores, and nothing is lower than that.
     */
    private long lastWarningSecond = Long.MAX_VALUE;
    private final ImagePanel nameDisplay;
    private static final Color WARNING_COLOR = new Color(0xff, 0x32, 0x32);
    /**
     * Formats scores with at least one fraction digit in the default locale, e.g. 6.5 stays 6.5
     * and 7 becomes 7.0.
     */
    public static final NumberFormat NUMBER_FORMAT = createNumberFormat();
    /**
     * Shared by every panel and created the first time any panel plays a warning.
     */
    private static SoundClip warningClip = null;
    /**
     * A running, unpaused clock (re)starts the countdown, which startCountdown ignores if the
     * timer already runs; any other clock state stops the timer. The time text is redrawn in both
     * cases.
     */
    private final GameListener timeListener = new GameListener() {

        public void onEvent(GameEvent evt) {
            if (clockOf(ClockPanel.this).isRunning()
                && !ClockPanel.clockOf(ClockPanel.this).isPaused()) {
                startCountdownOf(ClockPanel.this);
            } else {
                ClockPanel.getRefreshTimer(ClockPanel.this).stop();
            }
            refreshDisplayOf(ClockPanel.this);
        }
    };
    private final Game game;
    private final GameClock clock;
    private final int colour;
    /**
     * Refreshes when showingScore disagrees with whether the score card belongs on screen (stopped
     * or game over), or on event kinds 1 and 4; other game events change nothing here.
     */
    private final GameListener gameListener = new GameListener() {

        public void onEvent(GameEvent evt) {
            if (isShowingScore(ClockPanel.this) !=
                    (isStopped(ClockPanel.this)
                        || getGame(ClockPanel.this).isOver())
                || (evt.kind == 1)
                || (evt.kind == 4)) {
                ClockPanel.refreshOf(ClockPanel.this);
            }
        }
    };
    /**
     * Set through setActive; the warning clip also needs flag mask 2 and the global sound setting.
     */
    private boolean soundEnabled = false;

    public ClockPanel(int colour, Game game, GameClock clock, String playerName) {
        asComponent().setLayout(new BorderLayout());
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createBevelBorder(BevelBorder.RAISED),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        this.colour = colour;
        this.game = game;
        this.clock = clock;

        Font labelFont = UIManager.getFont("Label.font");
        Font currentFont = labelFont.deriveFont(Font.BOLD);

        JPanel namePanel = new JPanel();
        // OverlayLayout places the name image and the non-opaque icon row in the same area instead
        // of side by side.
        namePanel.setLayout(new OverlayLayout(namePanel));
        nameDisplay = new ImagePanel(-1, -1);
        namePanel.add(nameDisplay);
        // Runs after nameDisplay exists because setName pushes the rendered image into it; a null
        // name leaves it empty.
        setName(playerName);

        JPanel currentPanel = new JPanel(new GridLayout(1, 3, 0, 0));
        
        currentPanel.setOpaque(false);
        asComponent().add(BorderLayout.NORTH, namePanel);
        namePanel.add(currentPanel);
        namePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));

        // One icon per index 0 to 2, all for this panel's colour.
        for (int i = 0; i < 3; i++) {
            currentPanel.add(new JLabel(new PlayerIcon(colour, i)));
        }

        // One border instance shared by the time label, the per-name labels and the score label.
        CompoundBorder bevel =
            BorderFactory.createCompoundBorder(BorderFactory.
                createBevelBorder(BevelBorder.LOWERED,
                getBackground().darker(), Color.black),
                BorderFactory.createEmptyBorder(2, 2, 2, 2));

        JPanel capPanel = new JPanel(new GridLayout(2, 1, 2, 2));

        // The display is built with the opponent's colour, while refresh feeds it
        // game.getCaptures(colour).
        capPanel.add(capturesDisplay =
                new DigitalDisplay(StoneUtil.opponent(colour)));
        capturesDisplay.setFont(currentFont);

        // CardLayout shows the first card added, the live time label "a"; each clock name then
        // adds a further card keyed and labelled by that name.
        JPanel timePanel = new JPanel(new CardLayout());
        timeLabel = new JLabel("", SwingConstants.LEFT);
        timeLabel.setBorder(bevel);
        timeLabel.setFont(currentFont);
        timeLabel.setBackground(Color.black);
        timeLabel.setForeground(WARNING_COLOR);
        timeLabel.setOpaque(true);
        timePanel.add("a", timeLabel);

        for (Iterator i = clock.getNames().iterator(); i.hasNext();) {
            String name = (String)i.next();

            JLabel label = new JLabel(name, SwingConstants.LEFT);
            label.setBorder(bevel);
            label.setFont(currentFont);
            timePanel.add(name, label);
        }

        capPanel.add(timePanel);

        JPanel scorePanel = new JPanel(new GridLayout(2, 1, 2, 2));

        scorePanel.add(new JLabel(StringTable.getString(-451068484)));
        scorePanel.add(scoreLabel =
                new JLabel("", SwingConstants.LEFT));
        scoreLabel.setFont(currentFont);
        scoreLabel.setBackground(Color.black);
        scoreLabel.setForeground(WARNING_COLOR);
        scoreLabel.setBorder(bevel);
        scoreLabel.setOpaque(true);

        // Holds exactly two cards, "caps" first and "score" last, which is why refresh can switch
        // with first() and last().
        cardPanel = new JPanel(new CardLayout());
        asComponent().add(cardPanel);
        cardPanel.add("caps", capPanel);
        cardPanel.add("score", scorePanel);
        ((CardLayout)cardPanel.getLayout()).first(cardPanel);
        // Fills the time text and the captures or score before the panel is first shown.
        updateDisplay();
        refresh();
    }

    public JComponent asComponent() {
        return this;
    }    

    /**
     * Picks the card from stopped and game.isOver(): while play continues it shows captures and
     * time, otherwise the score of this colour. The showingScore test means the card switches only
     * on a real change, and the score label is updated only when its text would differ.
     */
    private void refresh() {
        if (!stopped && !game.isOver()) {
            if (showingScore) {
                showingScore = false;
                ((CardLayout)cardPanel.getLayout()).first(cardPanel);
            }

            capturesDisplay.setValue(game.getCaptures(colour));
            updateDisplay();
        } else {
            if (!showingScore) {
                showingScore = true;
                ((CardLayout)cardPanel.getLayout()).last(cardPanel);
            }

            String score = NUMBER_FORMAT.format(game.getScore(colour));

            if (!score.equals(scoreLabel.getText())) {
                scoreLabel.setText(score);
            }
        }
    }

    /**
     * Attaches both listeners, then refreshes to catch up on anything missed while detached, and
     * starts the countdown only for a running, unpaused clock.
     */
    public void addNotify() {
        clock.addListener(timeListener);
        game.addListener(gameListener);
        refresh();

        if (clock.isRunning() && !clock.isPaused()) {
            startCountdown();
        }

        super.addNotify();
    }

    /**
     * Removes both listeners from the clock and game and stops the timer, so a removed panel no
     * longer ticks.
     */
    public void removeNotify() {
        clock.removeListener(timeListener);
        game.removeListener(gameListener);
        refreshTimer.stop();
        super.removeNotify();
    }

    /**
     * Works in whole seconds (remaining millis / 1000). The rounded second gates the warning clip,
     * and the raw second drives blinking and the threshold tests.
     */
    private void updateDisplay() {
        long time = clock.getRemainingMillis() / 1000;
        long currentSecond;

        if (!clock.isCountdown()) {
            currentSecond = Long.MAX_VALUE;
        } else {
            currentSecond = time;

            // Rounds down to the seconds at which the warning sound may play.
            if (currentSecond > 0) {
                // Zero and negative seconds are kept as they are. From 1 to 10 the low bit of (s -
                // 1) is cleared and 1 added, so 10 becomes 9, 9 stays 9 and 8 becomes 7, giving a
                // possible warning every two seconds.
                if (currentSecond <= 10) {
                    currentSecond = 1 + ((currentSecond - 1) & ~1);
                } else {
                    // Above 10 it drops to the next multiple of 10 below s: 25 - (24 % 10 + 1) =
                    // 20, and 20 - (19 % 10 + 1) = 10, so 21 to 30 give 20 and 11 to 20 give 10.
                    currentSecond -= (currentSecond - 1) % 10 + 1;
                }
            }
        }

        // The clip needs flag mask 2, sound on both globally and for this panel, remaining seconds
        // at or under the threshold for the rules' time system, and a drop of the rounded second.
        // With threshold 10, going from 11 s (rounded 10) to 10 s (rounded 9) sounds, but 10 s to
        // 9 s (both 9) does not.
        if (((getFlags() & 2) != 0)
            && StringTable.isSoundEnabled() && soundEnabled
            && (time <= getThreshold(game.getRules().getTimeSystem()))
            && (currentSecond < lastWarningSecond)) {
            if (warningClip == null) {
                warningClip = new SoundClip("/org/igoweb/go/swing/sounds/timeWarning.au");
            }

            if (warningClip != null) {
                warningClip.play();
            }
        }

        // Stored on every call, so if the time goes up the comparison restarts from the higher
        // value and later drops can sound again.
        lastWarningSecond = currentSecond;

        // Blinks only for a running countdown below the threshold with flag mask 1: odd seconds
        // invert the label to black on white and even seconds restore red on black, so it
        // alternates on each tick. This test is strict, while the sound test is not, so at exactly
        // the threshold the clip can play without blinking.
        boolean newBlinking =
            clock.isRunning() && ((time & 1) != 0)
            && clock.isCountdown() && ((getFlags() & 1) != 0)
            && (time <
                getThreshold(game.getRules().getTimeSystem()));

        if (newBlinking != blinking) {
            blinking = newBlinking;

            if (newBlinking) {
                timeLabel.setForeground(Color.black);
                timeLabel.setBackground(Color.white);
            } else {
                timeLabel.setForeground(WARNING_COLOR);
                timeLabel.setBackground(Color.black);
            }
        }

        timeLabel.setText(clock.getDisplayText());
    }

    /**
     * Refreshes only when the value really changes; true forces the score card even while the game
     * is not over.
     */
    public void setStopped(boolean newStopped) {
        if (newStopped != stopped) {
            stopped = newStopped;
            refresh();
        }
    }

    private static NumberFormat createNumberFormat() {
        NumberFormat ret = NumberFormat.getInstance();
        ret.setMinimumFractionDigits(1);
        return ret;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    /**
     * Reads the warning threshold in seconds for a time-system level from Preferences, passing a
     * default of 10 for level 2 and 60 for any other level; setThreshold writes under the same two
     * keys.
     */
    public static int getThreshold(int warningLevel) {
        int defVal = (warningLevel == 2)
            ? 10
            : 60;
        String key = (warningLevel == 2)
            ? "sAvT{V(q"
            : "j8,>s**Q";

        return Preferences.get(key, defVal);
    }

    public static void setThreshold(int warningLevel, int newThreshold) {
        String key = (warningLevel == 2)
            ? "sAvT{V(q"
            : "j8,>s**Q";

        Preferences.set(key, newThreshold);
    }

    /**
     * updateDisplay tests mask 1 for blinking and mask 2 for the warning sound; the default passed
     * here is 1, which means blinking only.
     */
    public static int getFlags() {
        return Preferences.get("Y&,g{0UU", 1);
    }

    public static void setFlags(int flags) {
        Preferences.set("Y&,g{0UU", flags);
    }

    /**
     * The first delay is the sub-second part of the remaining time, so ticks fall when the
     * whole-second count changes: 4300 ms left gives a first tick after 300 ms and then one every
     * 1000 ms. An exact multiple gives 0, which is replaced by a full second. Nothing happens if
     * the timer already runs or the remaining time is negative.
     */
    private void startCountdown() {
        if (!refreshTimer.isRunning() && (clock.getRemainingMillis() >= 0)) {
            int delay = (int)(clock.getRemainingMillis() % 1000);

            if (delay == 0) {
                delay = 1000;
            }

            refreshTimer.setInitialDelay(delay);
            refreshTimer.start();
        }
    }

    // Draws the name in white and adds a soft halo around the letters.
    private static Image renderNameImage(String name) {
        Font font = UIManager.getFont("Label.font");
        GlyphVector gv =
                font.deriveFont(Font.BOLD).
                createGlyphVector(new FontRenderContext(new AffineTransform(), true, false), name);
        Shape glyphs = gv.getOutline();
        Rectangle2D bounds = glyphs.getBounds2D();

        // Leaves 2 pixels of margin on each side so the 3x3 blur below has room to spread around
        // the glyphs.
        int width = (int)Math.ceil(bounds.getWidth()) + 4;
        int height = (int)Math.ceil(bounds.getHeight()) + 4;
        BufferedImage wide = new BufferedImage(width, height,
                BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D wgr = (Graphics2D)wide.getGraphics();
        wgr.setColor(Color.white);
        // The offsets move the midpoint of the glyph bounds onto the midpoint of the image.
        wgr.drawGlyphVector(gv,
            (float)(0.5 * (width - (bounds.getMinX() + bounds.getMaxX()))),
            (float)(0.5 * (height - (bounds.getMinY() + bounds.getMaxY()))));

        // One pixel smaller on each side than the gray canvas, because the 3x3 kernel needs a
        // neighbour on every side; output pixel (x-1, y-1) comes from canvas pixel (x, y).
        BufferedImage blurred =
            new BufferedImage(width - 2, height - 2,
                BufferedImage.TYPE_INT_ARGB);

        for (int y = 1; y < height - 1; ++y) {
            for (int x = 1; x < width - 1; ++x) {
                int white = wide.getRGB(x, y) & 0xff;
                // Weighted 3x3 sum of gray levels: centre 4, edge neighbours 3, corners 2 (weight
                // 24) plus 2, so an all-white area sums to 24 * 255 + 2 = 6122.
                int bright =
                    white * 4 + 2
                    + (wide.getRGB(x - 1, y - 1) & 0xff) * 2
                    + (wide.getRGB(x, y - 1) & 0xff) * 3
                    + (wide.getRGB(x + 1, y - 1) & 0xff) * 2
                    + (wide.getRGB(x - 1, y) & 0xff) * 3
                    + (wide.getRGB(x + 1, y) & 0xff) * 3
                    + (wide.getRGB(x - 1, y + 1) & 0xff) * 2
                    + (wide.getRGB(x, y + 1) & 0xff) * 3
                    + (wide.getRGB(x + 1, y + 1) & 0xff) * 2;
                // The colour channels are 255 minus the centre gray, so glyph pixels come out dark
                // and the pixels around them white, visible only as far as the blurred alpha
                // reaches.
                int gray = 255 - white;
                // The sum is capped at 0x3fc (1020) and its low two bits are dropped; shifted by
                // 22 it lands in bits 24 to 31 as sum / 4. Any sum of 1020 or more is fully opaque
                // (255), and the halo fades where fewer white pixels are near.
                int alpha = (bright > 0x3fc)
                    ? 0x3fc
                    : (bright & 0x3fc);

                int color = (alpha << 22) | (gray << 16) | (gray << 8) | gray;
                blurred.setRGB(x - 1, y - 1, color);
            }
        }

        return blurred;
    }

    /**
     * A null name leaves the current image in place; otherwise the image is set with its own width
     * and height, which a BufferedImage reports at once.
     */
    public void setName(String name) {
        if (name != null) {
            Image image = renderNameImage(name);

            nameDisplay.setImage(image, image.getWidth(null),
                image.getHeight(null));
        }
    }

    public GameClock getClock() {
        return clock;
    }

    /** The local user plays: the clock sounds its warning when time runs low. */
    public void setActive(boolean active) {
        setSoundEnabled(active);
    }

    public GameClock getClockLabel() {
        return clock;
    }

    /**
     * Only the name with rank is used from the user; helper is not read.
     */
    public void setUser(NameValidator user, GameListeners helper) {
        setName(user.getNameWithRank(Messages.getInstance()));
    }

    /**
     * These static helpers let the anonymous listeners above reach the panel's private fields and
     * methods.
     */
    public static void refreshDisplayOf(ClockPanel panel) {
        panel.updateDisplay();
    }

    public static GameClock clockOf(ClockPanel panel) {
        return panel.clock;
    }

    public static void startCountdownOf(ClockPanel panel) {
        panel.startCountdown();
    }

    public static Timer getRefreshTimer(ClockPanel panel) {
        return panel.refreshTimer;
    }

    public static boolean isShowingScore(ClockPanel panel) {
        return panel.showingScore;
    }

    public static boolean isStopped(ClockPanel panel) {
        return panel.stopped;
    }

    public static Game getGame(ClockPanel panel) {
        return panel.game;
    }

    public static void refreshOf(ClockPanel panel) {
        panel.refresh();
    }
}
