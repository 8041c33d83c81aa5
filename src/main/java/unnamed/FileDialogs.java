package unnamed;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/** File choosers of the program. */
public class FileDialogs {
	private static File lastDirectory;

	/**
	 * Asks for a file to open (save false) or to save to (save true), starting in the folder of the
	 * last choice.
	 *
	 * @param initialName the name proposed at first; may be null
	 * @return the chosen file, or null when the user cancelled
	 */
	public static File chooseFile(Component parent, String title, String initialName, boolean save) {
		// A null lastDirectory starts in the chooser's default folder.
		JFileChooser chooser = new JFileChooser(lastDirectory);
		chooser.setDialogTitle(title);
		if (initialName != null)
			chooser.setSelectedFile(new File(lastDirectory, initialName));
		int result = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
		if (result != JFileChooser.APPROVE_OPTION)
			return null;
		File file = chooser.getSelectedFile();
		// Static, so shared by every dialog, open or save.
		lastDirectory = file.getParentFile();
		return file;
	}
}
