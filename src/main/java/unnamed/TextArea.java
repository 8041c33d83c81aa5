package unnamed;

import javax.swing.JTextPane;

/** A styled text pane; its document is a DefaultStyledDocument. */
public class TextArea extends JTextPane {
}
