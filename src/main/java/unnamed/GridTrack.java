/*
 * Sizing totals for one grid row or column, filled by CellGridLayout.
 */
package unnamed;

public class GridTrack {
	public boolean grow = false;
	public int minSize = 0;
	public int prefSize = 0;
	public int fixedSize = 0;
}
