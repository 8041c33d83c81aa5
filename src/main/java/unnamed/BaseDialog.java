package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A dialog window: a body panel laid out by CellGridLayout (components are added with its
 * constraint strings) above a row of buttons at the trailing edge. It closes with the window that
 * holds its parent.
 */
public abstract class BaseDialog extends AppWindow {
	/**
	 * Field initializers run after AppWindow's constructor, so nothing that constructor does can
	 * see these panels.
	 */
	private final JPanel contentPanel = createPanel(new CellGridLayout());
	private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 4, 2));

	public BaseDialog(String title) {
		this(title, null);
	}

	public BaseDialog(String title, Component parent) {
		super(title, parent);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// windowOpened fires only the first time the window is shown, so onShow runs once.
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				onShow();
			}
		});
	}

	/** The body panel; its layout is a CellGridLayout. */
	public JComponent getContentPanel() {
		return contentPanel;
	}

	/** Adds a button to the button row; the listener hears its clicks. */
	public JButton addButton(String text, ActionListener listener) {
		JButton button = new JButton(text);
		button.addActionListener(listener);
		buttonPanel.add(button);
		return button;
	}

	/** Adds a button that closes the dialog. */
	public JButton addCloseButton(String text) {
		// The dialog is disposed, not just hidden.
		return addButton(text, e -> dispose());
	}

	/** Packs the dialog and places it over the given component (the screen centre if none). */
	public void centerOn(Component parent) {
		packRelativeTo(parent);
	}

	/** Called once, when the dialog has first been shown. */
	public void onShow() {
	}

	/** The size the dialog asks for when no stored size applies. */
	public Dimension getDialogSize() {
		// Subclasses override this. An override that calls getDefaultPreferredSize would recurse;
		// super.getDialogSize gives AppWindow's size.
		return super.getDefaultPreferredSize();
	}

	public Dimension getDefaultPreferredSize() {
		return getDialogSize();
	}
}
