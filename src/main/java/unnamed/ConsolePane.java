/*
 * A read-only console that appends styled text to the end of a DefaultStyledDocument and, when
 * maxLines is positive, drops the oldest entries once that many appends are held. A replacement
 * viewport raises suspendDepth around its own layout, resize and scroll calls. The scrollbar
 * listener recomputes autoScroll only when that count is zero, so only scroll changes made outside
 * those calls decide whether the view follows new text. While autoScroll is false, the viewport
 * ignores scrollRectToVisible, so a view the user has scrolled back stays where it is.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.LinkedList;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ConsolePane extends JScrollPane
{
  private final DefaultStyledDocument document;
  private final TextArea textPane = new TextArea();
  /**
   * Holds one Position per appendText call, marking where that call's text began; Positions follow
   * later edits, so after the front is removed they still mark their own text. It is null when
   * maxLines is 0, which turns trimming off.
   */
  private final LinkedList lineOffsets;
  private final int maxLines;
  private boolean autoScroll = true;
  private int suspendDepth = 0; // Layout calls interfere with autoScroll
  /**
   * Index 0 is the default paragraph style and the style of any newline appendText inserts;
   * appendText's colorNum indexes this array.
   */
  private final SimpleAttributeSet[] attributes;

  public ConsolePane(SimpleAttributeSet[] attributes, int maxLines)
  {
    super(VERTICAL_SCROLLBAR_ALWAYS, HORIZONTAL_SCROLLBAR_NEVER);

    if (attributes == null)
      attributes = new SimpleAttributeSet[] { createAttributes(false) };
    this.attributes = attributes;
    this.maxLines = maxLines;

    // Wire up to our text area
    setViewport(new JViewport()
    {
      // Skipped entirely while autoScroll is false, so the caret moving to the end on each append
      // cannot drag a scrolled-back view down.
      public void scrollRectToVisible(Rectangle aRect)
      { if (autoScroll) { suspendDepth++; try { super.scrollRectToVisible(aRect); } finally { suspendDepth--; } } }
      public void setViewSize(Dimension newSize)
      { suspendDepth++; try { super.setViewSize(newSize); } finally { suspendDepth--; } }
      public void doLayout()
      { suspendDepth++; try { super.doLayout(); } finally { suspendDepth--; } }
      public void resize(int width, int height)
      { suspendDepth++; try { super.resize(width, height); } finally { suspendDepth--; } }
      public void resize(Dimension d)
      { suspendDepth++; try { super.resize(d); } finally { suspendDepth--; } }
      public void setSize(Dimension d)
      { suspendDepth++; try { super.setSize(d); } finally { suspendDepth--; } }
      public void setSize(int width, int height)
      { suspendDepth++; try { super.setSize(width, height); } finally { suspendDepth--; } }
      public void setBounds(int x, int y, int width, int height)
      { suspendDepth++; try { super.setBounds(x, y, width, height); } finally { suspendDepth--; } }
      public void setBounds(Rectangle rect)
      { suspendDepth++; try { super.setBounds(rect); } finally { suspendDepth--; } }
      public void reshape(int x, int y, int w, int h)
      { suspendDepth++; try { super.reshape(x, y, w, h); } finally { suspendDepth--; } }
    });
    setViewportView(textPane);
    textPane.setEditable(false);
    textPane.setBackground(UIManager.getColor("org.igoweb.outputBg"));
    // Uses set 0 as the paragraph default, which is also what a null attributes argument was
    // replaced with above.
    textPane.setParagraphAttributes(attributes[0], true);
    int fontHeight = UIManager.getInt("org.igoweb.fontH");
    // Preferred size is five font heights wide by two tall, e.g. 80 by 32 for a font height of 16.
    setPreferredSize(new Dimension(5*fontHeight, 2*fontHeight));
    document = (DefaultStyledDocument)textPane.getDocument();
    lineOffsets = (maxLines == 0 ? null : new LinkedList());
    getVerticalScrollBar().setUnitIncrement(fontHeight);
    getVerticalScrollBar().getModel().addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent event)
      {
        if (suspendDepth == 0)
        {
          BoundedRangeModel model = getVerticalScrollBar().getModel();
          // The view counts as at the bottom when value plus extent reaches the maximum; with
          // maximum 500 and extent 100, a value of 400 turns autoScroll on and 399 turns it off.
          autoScroll = (model.getValue() >= model.getMaximum() - model.getExtent());
        }
      }
    });
  }

  public void appendLine(String str) { appendText(str, 0, true); }

  public void appendText(String str, int colorNum, boolean startOnNewLine)
  {
    try
    {
      // Remove the first line if we're at our limit
      if (lineOffsets != null && lineOffsets.size() >= maxLines)
      {
        // The oldest entry runs up to the start of the next one (or the end, if none is left).
        lineOffsets.removeFirst();
        // With offsets [0, 10, 25] and maxLines 3, the fourth append drops the first entry and
        // removes characters 0 to 10, leaving the others shifted to 0 and 15. With maxLines 1, the
        // list is empty after the drop, so the whole document is cleared.
        int end = lineOffsets.isEmpty() ? document.getLength() : ((Position)lineOffsets.getFirst()).getOffset();
        if (end > 0)
          document.remove(0, end);
      }

      // Make sure we are on a separate line
      int pos = document.getLength();
      // The check pos > 0 keeps an empty document from starting with a blank line, and no newline
      // is added if the text already ends in one.
      if (startOnNewLine && pos > 0 && !document.getText(pos-1, 1).equals("\n"))
      {
        document.insertString(pos, "\n", attributes[0]);
        pos = document.getLength();
      }

      // Move the caret to the end, then insert the text
      textPane.getCaret().setDot(document.getLength());

      // The caret has just been moved to the end, so scrolling that follows the caret runs only
      // while autoScroll lets it. An out-of-range colorNum throws here, after any trimming has
      // already happened.
      document.insertString(pos, str, attributes[colorNum]);
      if (lineOffsets != null)
        lineOffsets.addLast(document.createPosition(pos));
    }
    catch (BadLocationException e) { throw new RuntimeException(e.toString()); }
  }

  public void addNotify()
  {
    super.addNotify();
    // Deferred so the scroll to the bottom runs after the layout that follows being added has set
    // the scrollbar's final maximum.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run() { getVerticalScrollBar().setValue(getVerticalScrollBar().getMaximum()); }
    });
  }

  // Accessors ================================================================
  public DefaultStyledDocument getDocument() { return document; }
  public TextArea getTextPane() { return textPane; }

  /**
   * Creates an attribute set to be used by this pane.
   *
   * @param hangingIndent true to make appended lines use an outdent
   */
  public static SimpleAttributeSet createAttributes(boolean hangingIndent)
  {
    SimpleAttributeSet rval = new SimpleAttributeSet();
    StyleConstants.setFontFamily(rval, "SansSerif");
    // Font size copies the look-and-feel label font, so console text matches label text size.
    StyleConstants.setFontSize(rval, UIManager.getFont("Label.font").getSize());
    // The indent is applied only when the Java version is later than 1.4.0.
    if (hangingIndent) try
    {
      /* Only apply the hanging indent on Java versions newer than 1.4.0 */
      int majorVer, minorVer, bugVer;
      Runtime.Version ver = Runtime.version();
      majorVer = ver.feature();
      minorVer = ver.interim();
      bugVer = ver.update();
      // On any current runtime the feature number is above 1, so this test passes and the indent
      // is applied.
      if ((majorVer > 1) || (majorVer == 1 && (minorVer > 4 || (minorVer == 4 && bugVer > 0))))
      {
        int indentStrutSize = UIManager.getInt("org.igoweb.fontH");
        StyleConstants.setLeftIndent(rval, indentStrutSize);
        // A negative first-line indent equal to the left indent makes each paragraph's first line
        // start at the margin and its wrapped lines start one font height in.
        StyleConstants.setFirstLineIndent(rval, -indentStrutSize);
      }
    }
    catch (Exception e) { }
    // If reading the version throws, the exception is swallowed and the set is returned without
    // the indent.
    return rval;
  }
}
