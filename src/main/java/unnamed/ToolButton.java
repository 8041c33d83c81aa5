/*
 * Paints one board point as a glyph and forwards mouse activity to an InputHandler. Entering,
 * pressing and releasing ask the handler's stateFor for a highlight state from 0 to 3, with 2 as
 * the plain look, and a press then release while hovered becomes a click. The st bits are merged
 * with the state at paint time, and the bit and label setters repaint only on a change. Shift, or
 * Caps Lock where the handler honors it, reaches the handler as the modifier flag.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.UIManager;

public class ToolButton extends Component implements MouseListener
{

    public ToolButton(Point2 pt, int st, int buttonType, int boardSize)
    {
        variant = buttonType;
        point = pt;
        this.st = st;
        addMouseListener(this);
        this.boardSize = boardSize;
    }

    public void setBoardSize(int boardSize) {
        this.boardSize = boardSize;
    }

    public void clearGlyph() { this.glyph = null; }

    public void paint(Graphics g)
    {
        // Create the glyph if we need to
        int size = (int)Math.floor(getSize().width / (1 + Glyph.padding));
        if (glyph == null || glyph.size != size)
            glyph = Glyph.forSize(size);

        // Paint
        Graphics2D g2 = (Graphics2D)g;
        RenderingHints.Key key = RenderingHints.KEY_ANTIALIASING;
        g2.setRenderingHint(key, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
            RenderingHints.VALUE_STROKE_PURE);
        g2.setColor(Color.black);
        int draw = st;
        // Bit 0x100 is dropped when the last-move preference is off.
        if ((draw & 0x100)!=0 && !Preferences.get(lastMoveMarkKey, true))
            draw &= ~0x100;
        // Works on a local copy so st is unchanged: state 0 adds 0x200, 1 adds 0x400, 3 adds bit
        // 1, and 2 adds nothing.
        switch (state)
        {
            case 0:
                draw |= 0x200;
                break;
            case 1:
                draw |= 0x400;
                break;
            case 3:
                draw |= 1;
                break;
        }
        glyph.draw(g2, variant, draw, fontKey, label, boardSize);
    }

    public Dimension getMinimumSize()
    { return new Dimension(5, 5); }

    public Dimension getPreferredSize()
    {
        // A square as wide as the integer font height stored in UIManager.
        int height = UIManager.getInt("org.igoweb.fontH");
        return new Dimension(height, height);
    }

    public void setListener(InputHandler listener)
    {
        this.listener = listener;
        // Recomputes the highlight for the new handler; the null event leaves lastEnter alone.
        if (hovered && !pressed)
            mouseEntered(null);
    }

    public void mouseClicked(MouseEvent e)
    {}

    public void mousePressed(MouseEvent e)
    {
        // A press within 250 ms of entering, with a handler that asks for the bell, rings it and
        // stops before pressed is set. Example: entering at t and pressing at t plus 200 gives the
        // bell and no click on release.
        if (listener != null && listener.bellOnRepeat() &&
            getParent().isEnabled() &&
            System.currentTimeMillis() <= lastEnter+250)
        {
            if (listener == null || !listener.bellOnRepeat() ||
                !getParent().isEnabled())
            { return; }
            StringTable.playBell();
            return;
        }
        pressed = true;

        if (listener == null || !getParent().isEnabled())
            return;
        int prevState = state;
        int modifiers = e.getModifiers();
        boolean forceHilite = isModifierActive(modifiers);
        state = listener.stateFor(point, modifiers, forceHilite);
        if (state != prevState)
            repaint();
    }

    public void mouseReleased(MouseEvent e)
    {
        // A click needs a recorded press, the pointer still over the button, a handler and an
        // enabled parent.
        boolean hadMove = pressed;
        pressed = false;
        int modifiers = e.getModifiers();
        boolean forceHilite = isModifierActive(modifiers);

        // If there was a mouse down/up event pair, then it was a "click." In
        // that case, notify the listener.
        if (hovered && hadMove && listener != null && getParent().isEnabled())
        {
            listener.click(point, e.getModifiers(), forceHilite);
        }

        // Determine whether to highlight the button or not
        int newState = state;
        // Without hover, handler or enabled parent, the state falls back to 2.
        state = 2;
        if (hovered && listener != null && getParent().isEnabled())
            state = listener.stateFor(point, modifiers, forceHilite);

        // Repaint if the state has changed
        if (state != newState)
            repaint();
    }

    public void mouseEntered(MouseEvent e)
    {
        hovered = true;
        if (e != null)
            lastEnter = System.currentTimeMillis();

        // Ask the listener for the new state
        int newState = state;
        state = 2;
        if (listener != null && getParent().isEnabled())
        {
            // The event is null only when setListener calls this, and then no modifiers are sent.
            int modifiers = e == null ? 0 : e.getModifiers();
            state = listener.stateFor(point, modifiers,
                isModifierActive(modifiers));
        }

        // Repaint if needed
        if (newState != state)
            repaint();
    }

    public void mouseExited(MouseEvent e)
    {
        hovered = false;
        if (state != 2)
        {
            state = 2;
            repaint();
        }
    }

    public void setVariant(int variant)
    {
        if (variant != this.variant)
        {
            this.variant = variant;
            repaint();
        }
    }

    public boolean isFocusTraversable()
    { return false; }

    /**
     * -1538 is the complement of 0x601, so every bit except 1, 0x200 and 0x400 is cleared.
     */
    public void resetFlags()
    { clearFlagBits(-1538); }

    public boolean clearFlagBits(int flags)
    {
        // Returns true and repaints only when at least one of the bits was set.
        if ((st & flags) != 0)
        {
            st &= ~flags;
            repaint();
            return true;
        }
        return false;
    }

    public final int getVariant()
    { return variant; }

    public final int getFlags()
    { return st; }

    /**
     * Bit 2 marks a label as present; without it the label reads as null.
     */
    public String getLabel()
    { return (st & 2) == 0 ? null : label; }

    public boolean setFlagBits(int flags)
    {
        // Returns true and repaints when at least one requested bit was missing.
        if ((st & flags) != flags)
        {
            st |= flags;
            repaint();
            return true;
        }
        return false;
    }

    public final void setLabel(String newLabel)
    {
        // Repaints when no label was set or the text differs, and sets bit 2.
        if ((st & 2) == 0 || !newLabel.equals(label))
        {
            label = newLabel;
            st |= 2;
            repaint();
        }
    }

    private boolean isModifierActive(int modifiers)
    {
        try
        {
            // Shift is tested first, so when getLockingKeyState is unsupported only the Caps Lock
            // answer is lost.
            return (modifiers & InputEvent.SHIFT_MASK) != 0 ||
                (listener != null && listener.honorsCapsLock() &&
                 getParent().isEnabled() &&
                 getToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK));
        }
        catch (UnsupportedOperationException e)
        { return false; }
    }


    private int st = 0;
    /**
     * Highlight state from the handler; 2 is the plain look.
     */
    private int state = 2;
    private int initialState = 2;
    private int variant = 2;
    private int boardSize;
    private String label = null;
    /**
     * Id drawn from Glyph.nextId and passed to the glyph on each paint.
     */
    private final int fontKey = Glyph.nextId();
    public static String lastMoveMarkKey = "i?AA3|zy";

    private Glyph glyph = null;

    private boolean pressed = false;
    private boolean hovered;
    public final Point2 point;
    private InputHandler listener = null;
    /**
     * Time of the last real mouse entry, for the 250 ms check in mousePressed.
     */
    private long lastEnter = 0;
}
