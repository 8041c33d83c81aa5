package unnamed;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;

/** Text and resource helpers: trimming text to a width, class-path images and help pages. */
public class TextWrap {
	private static final String ELLIPSIS = "...";

	/** Returns the text, cut and ended with "..." when it is wider than width in g's font. */
	public static String fit(String text, Graphics g, int width) {
		FontMetrics fm = g.getFontMetrics();
		// A null text is returned as it is.
		if (text == null || fm.stringWidth(text) <= width)
			return text;
		int end = text.length();
		// This shortens one character at a time. At end 0 the result is "..." alone, even if that
		// is wider than width.
		while (end > 0 && fm.stringWidth(text.substring(0, end) + ELLIPSIS) > width)
			end--;
		return text.substring(0, end) + ELLIPSIS;
	}

	/** Loads the image at the class-path path; null when there is none or it cannot be read. */
	public static Image loadImage(String path) {
		// Class-loader paths start at the class-path root, without a leading '/'.
		URL url = TextWrap.class.getClassLoader().getResource(path);
		if (url == null)
			return null;
		try {
			return ImageIO.read(url);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Shows a help page of the program, an HTML resource at the class-path path (an anchor may
	 * follow after '#'), in a window of its own. Links are followed in the same window.
	 */
	public static void openPage(String path) {
		// The anchor is removed to find the resource, then resolved against its URL below.
		int hash = path.indexOf('#');
		URL url = TextWrap.class.getClassLoader().getResource(hash < 0 ? path : path.substring(0, hash));
		if (url == null) {
			System.err.println("No help page " + path);
			return;
		}
		final JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		final AppWindow window = new AppWindow(path);
		pane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
					showPage(pane, e.getURL());
			}
		});
		// The window takes the title of each page once it has loaded.
		pane.addPropertyChangeListener("page", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				Object title = pane.getDocument().getProperty(Document.TitleProperty);
				if (title != null)
					window.setTitle(title.toString());
			}
		});
		try {
			// Only new URL can throw here, since showPage reports its own failures. In that case
			// no window is shown.
			showPage(pane, hash < 0 ? url : new URL(url, path.substring(hash)));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The window is 40 by 30 font heights.
		int fontHeight = UIManager.getInt("org.igoweb.fontH");
		window.getContentPane().add(new JScrollPane(pane));
		window.setSize(fontHeight * 40, fontHeight * 30);
		window.setLocationRelativeTo(null);
		window.setVisible(true);
	}

	private static void showPage(JEditorPane pane, URL url) {
		try {
			pane.setPage(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
