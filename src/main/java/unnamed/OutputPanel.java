/*
 * Shows chat lines marked for output in a history pane inside a two-tab panel, lets the user pick
 * one line by clicking it, and hands that line's user name and text to the target. display either
 * appends the line and records where it starts in lineEntries or, while the hold box is ticked,
 * parks it in pendingEntries until the box is cleared. The click handler and applySelection share
 * selectionStart and selectionEnd, document positions that move with edits, and the apply button
 * is enabled only while a usable selection exists. One panel per item is kept in the context
 * properties, so a new tab panel reuses it until event 16 removes it.
 */
package unnamed;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class OutputPanel extends HistoryPanel {

   /**
    * Links a document position to the chat line shown from there; applySelection picks the last
    * entry starting at or before the selection.
    */
   private static class LineEntry {
      /** Offset of the start of this line,
        * in characters from the beginning of the text box.
        */
      public final Position position;
      public final ChatLine line;
      LineEntry(Position position, ChatLine line) {
         this.position = position;
         this.line = line;
      }
   }

   /**
    * Selection marks a clicked paragraph, output restores normal text, and highlight copies output
    * with a darker foreground that handleClick later checks to refuse lines already applied.
    */
   private static final SimpleAttributeSet selectionStyle =
         new SimpleAttributeSet();
   private static final SimpleAttributeSet outputStyle =
         new SimpleAttributeSet();
   private static final SimpleAttributeSet highlightStyle;

   static {
      StyleConstants.setBackground(selectionStyle,
         UIManager.getColor("org.igoweb.selTextBg"));
      StyleConstants.setBackground(outputStyle,
         UIManager.getColor("org.igoweb.outputBg"));
      highlightStyle = new SimpleAttributeSet(
         outputStyle);
      StyleConstants.setForeground(highlightStyle,
         UIManager.getColor("org.igoweb.stdBg").darker());
   }

   private JTabbedPane tabs;
   /**
    * Lines held back while the hold box is ticked, capped at MAX_ENTRIES by dropping the oldest.
    */
   private final LinkedList pendingEntries = new LinkedList();
   /**
    * Start positions of displayed lines in display order; each Position shifts as the document
    * changes.
    */
   private final LinkedList lineEntries = new LinkedList();
   private final static int MAX_ENTRIES = 100;
   private final JCheckBox holdCheckBox = new JCheckBox(
         StringTable.getString(-903340495));
   private final JButton applyButton = new JButton(
         StringTable.getString(-903340541));
   /**
    * Both null, or both set to the bounds of the selected paragraph.
    */
   private Position selectionStart;
   private Position selectionEnd;
   /**
    * Set once a line has been shown; finishOutput then appends a space line before the panel is
    * shown again and clears it.
    */
   private boolean dirty = false;

   public OutputPanel(AppContext context, Openable target) {
      super(context, target, MAX_ENTRIES);
      setLocalized(true);

      applyButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            applySelection();
         }
      });
      applyButton.setEnabled(false);

      holdCheckBox.setSelected(false);
      holdCheckBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            flushPending();
         }
      });

      getTextPane().addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            handleClick(e);
         }
      });
   }

   /**
    * Called on every createPanel because each call builds a new tab pane; selecting a tab clears
    * the background colour that display sets to flag new output.
    */
   private void attachTabs(JTabbedPane tabs) {
      this.tabs = tabs;
      tabs.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent ev) {
            int ix = getTabs().getSelectedIndex();
            if (ix >= 0)
               getTabs().setBackgroundAt(ix, null);
         }
      });
   }

   public static JComponent createPanel(AppContext context,
         JComponent innerPanel, Openable item) {
      JTabbedPane tabs = new JTabbedPane();
      tabs.add(StringTable.getString(-903340497), innerPanel);

      // The key is "a" followed by the item id, so id 7 gives "a7"; onEvent removes the same key.
      String outputKey = "a" + item.id;
      OutputPanel panel = (OutputPanel)
            context.properties.get(outputKey);
      if (panel == null) {
         panel = new OutputPanel(context, item);
         panel.attachTabs(tabs);
         context.properties.put(outputKey, panel);
      }
      else {
         panel.attachTabs(tabs);
         // A reused panel is finished off so its earlier output is set apart from what follows.
         panel.finishOutput();
      }

      JPanel outputPanel = new JPanel(
            new CellGridLayout());
      outputPanel.add("xSpan=2,xGrow=t,yGrow=t", panel);
      outputPanel.add("x=0,xSpan=1,yGrow=f", panel.holdCheckBox);
      outputPanel.add("xGrow=f", panel.applyButton);
      tabs.add(StringTable.getString(-903340496),
            outputPanel);
      return tabs;
   }

   public void display(ChatLine line) {
      // Lines not meant for output or marked hidden are dropped here, before they can reach the
      // hold queue.
      if (! line.toOutput || line.hidden)
         return;

      // When the output tab is not the selected one, its tab background is coloured to flag new
      // text.
      if (tabs != null && tabs.getSelectedComponent() != getParent()) {
         int ix = tabs.indexOfComponent(getParent());
         if (ix >= 0)
            tabs.setBackgroundAt(ix, UIManager.getColor(
                  "org.igoweb.selTextBg"));
      }

      if (holdCheckBox.isSelected()) {
         // The check box turns bold on the first held line, and flushPending sets it plain again.
         if (pendingEntries.isEmpty())
            holdCheckBox.setFont(holdCheckBox.getFont().
                  deriveFont(Font.BOLD));
         pendingEntries.add(line);
         if (pendingEntries.size() > MAX_ENTRIES)
            pendingEntries.removeFirst();
      }
      else {
         dirty = true;
         int selLen = -1;
         // The selection length is kept so it can be restored if the new text moves the end
         // position but not the start.
         if (selectionStart != null)
            selLen = selectionEnd.getOffset() - selectionStart.getOffset();
         getDocument().getLength();
         showMessage(line);
         try {
            Position pos;
            if (lineEntries.isEmpty())
               pos = getDocument().getStartPosition();
            else {
               // Estimates where the new line starts by backing up the lengths of its text and
               // user name from the document end, then walks back to just after the previous
               // newline. With a length of 50 and a text plus name total of 20, the search starts
               // at 30. Reaching offset 0 uses the document start.
               int ix = getDocument().getLength() -
                     (line.text.length() + line.user.name.length());
               while (ix > 0 && getDocument().getText(ix, 1).
                     charAt(0) != '\n')
                  ix--;
               pos = getDocument().createPosition(
                     ix == 0 ? 0 : ix + 1);
            }
            lineEntries.add(new LineEntry(pos, line));
         }
         catch (BadLocationException ex) {
            throw new RuntimeException(); // can't happen
         }
         // Drops older entries that now share a start offset with the next one, so only the newest
         // entry at each offset remains.
         while (lineEntries.size() > 1 &&
               ((LineEntry) lineEntries.get(1)).position.getOffset() ==
               ((LineEntry) lineEntries.get(0)).position.getOffset())
            lineEntries.removeFirst();
         // Text inserted exactly at the selection end can stretch the selection; the end is
         // recreated at start plus the saved length to restore its size.
         if (selLen >= 0 && selLen !=
               selectionEnd.getOffset() - selectionStart.getOffset()) {
            try {
               selectionEnd = getDocument().createPosition(
                     selectionStart.getOffset() + selLen);
            }
            catch (BadLocationException ex) {
               // This shouldn't happen
               throw new RuntimeException(ex.toString());
            }
         }
         // A selection that has shrunk to zero length is cleared and the button disabled.
         if (selectionStart != null &&
             selectionStart.getOffset() == selectionEnd.getOffset()) {
            selectionStart = null;
            selectionEnd = null;
            applyButton.setEnabled(false);
         }
      }
   }

   /**
    * Needs at least 4 selected characters. It finds the last entry starting at or before the
    * selection start, repaints the range in the highlight style and passes that entry's user name
    * and text to the target. With entries at 0, 40 and 90 and a start of 55, the entry at 40 is
    * used.
    */
   private void applySelection() {
      if (selectionStart != null) {
         int startOffset = selectionStart.getOffset();
         int len = selectionEnd.getOffset() - startOffset;
         if (len < 4)
            return;
         LineEntry entry = null;
         for (Iterator iter = lineEntries.iterator(); iter.hasNext(); ) {
            LineEntry nextEntry = (LineEntry) iter.next();
            if (startOffset < nextEntry.position.getOffset())
               break;
            entry = nextEntry;
         }
         if (entry == null)  // Shouldn't happen
            return;
         getDocument().setCharacterAttributes(startOffset, len,
               highlightStyle, false);
         selectionStart = null;
         selectionEnd = null;
         getTarget().applyLine(entry.line.user.name, entry.line.text);
         applyButton.setEnabled(false);
      }
   }

   private void flushPending() {
      // Runs on every toggle but acts only when the box has been cleared, replaying held lines
      // through display in arrival order.
      if (! holdCheckBox.isSelected()) {
         holdCheckBox.setFont(holdCheckBox.getFont().deriveFont(
               Font.PLAIN));
         Iterator iter = pendingEntries.iterator();
         while (iter.hasNext())
            display((ChatLine) iter.next());
         pendingEntries.clear();
      }
   }

   private void handleClick(MouseEvent e) {
      // Finds the paragraph under the click; a selection on another paragraph is first repainted
      // in the output style and dropped, while a click on the same paragraph keeps it.
      int offset = getTextPane().viewToModel(e.getPoint());
      Element paragraphElement = getDocument().getParagraphElement(
         offset);
      if (selectionStart != null) {
         int selStartOffset = selectionStart.getOffset();
         if (selStartOffset != paragraphElement.
               getStartOffset()) {
            getDocument().setCharacterAttributes(selStartOffset,
               selectionEnd.getOffset() - selStartOffset,
               outputStyle, false);
            selectionStart = null;
            selectionEnd = null;
         }
      }

      // Text already shown in the highlight color can't be selected again
      AttributeSet attrs =
         getDocument().getCharacterElement(offset).
         getAttributes();
      // A foreground equal to the highlight colour means the line was already applied.
      if (StyleConstants.getForeground(highlightStyle).
            equals(
            StyleConstants.getForeground(attrs))) {
         // can't be highlighted
         applyButton.setEnabled(false);
         return;
      }
      // Selects the whole paragraph up to its end offset and paints it in the selection style.
      if (selectionStart == null) {
         int startOffset = paragraphElement.getStartOffset();
         int endOffset = paragraphElement.getEndOffset();
         try {
            selectionStart = getDocument().createPosition(
                  startOffset);
            selectionEnd = getDocument().createPosition(
                  endOffset);
         }
         catch (BadLocationException ex) {
            // This shouldn't happen
            throw new RuntimeException(ex.toString());
         }
         getDocument().setCharacterAttributes(startOffset,
               endOffset - startOffset, selectionStyle, false);
      }
      applyButton.setEnabled(true);
      // A double click applies at once, the same as pressing the button.
      if (e.getClickCount() == 2)
         applySelection();
   }

   public void onEvent(GameEvent ev) {
      // Event 16 forgets the cached panel so the next createPanel builds a fresh one; other events
      // go to the base class.
      if (ev.kind == 16)
         context.properties.remove("a" + getTarget().
               id);
      else
         super.onEvent(ev);
   }

   private void finishOutput() {
      if (dirty)
         appendLine(" ");
      // When the last held line has a user, a further ChatLine built with null user and text is
      // passed through display.
      if (! pendingEntries.isEmpty() &&
            ((ChatLine)
            pendingEntries.getLast()).user !=
            null) {
         ChatLine fakeLine = new ChatLine(null,
               false, true, null);
         display(fakeLine);
      }
      dirty = false;
   }

   JTabbedPane getTabs() {
      return tabs;
   }
}
