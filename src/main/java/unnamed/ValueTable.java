package unnamed;

/** A table of text cells that the user edits one at a time. */
public class ValueTable {
	private final String[][] values;

	public ValueTable(int rows, int columns) {
		// Cells start null, and getValue reads them as "".
		values = new String[rows][columns];
	}

	/** The text of a cell; "" when none was set. */
	public String getValue(int row, int column) {
		String value = values[row][column];
		return value == null ? "" : value;
	}

	/** Stores an edited text in a cell of the table. */
	public static void applyValue(ValueTable table, int row, int column, String value) {
		// No check is made: a null reads back as "", and a row or column out of range throws
		// ArrayIndexOutOfBoundsException.
		table.values[row][column] = value;
	}
}
