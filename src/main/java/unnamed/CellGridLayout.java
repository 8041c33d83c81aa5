/*
 * Lays out a container's components in a grid of rows and columns, driven by short name=value
 * constraint strings. computeLayout parses each component's string with a stateful CellPlacer, so
 * a component without a string is placed after the previous one and inherits its settings. It then
 * fills per-column and per-row GridTrack totals and derives the minimum and preferred sizes. The
 * size queries and layoutContainer run computeLayout lazily when the cached grid is null.
 * layoutContainer spreads spare space over the tracks, places and aligns each component, then
 * drops the cache so the next pass measures again.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.StringTokenizer;

public class CellGridLayout implements LayoutManager2 {
	/**
	 * Per-track totals: the grow flag, the gap after the track in minSize, the largest minimum
	 * extent in prefSize and the largest preferred extent in fixedSize.
	 */
	private GridTrack[] rows;
	private GridTrack[] columns;
	/**
	 * Grid totals without insets: the minimum sums prefSize plus gaps, the preferred sums
	 * fixedSize plus gaps, and the grow counts give how many tracks share surplus space.
	 */
	private int minWidth;
	private int prefWidth;
	private int growColumns;
	private int minHeight;
	private int prefHeight;
	private int growRows;
	/**
	 * Indexed [column][row] by each component's start cell; null marks the cached grid as stale,
	 * so the next size query or layout recomputes it first.
	 */
	private CellConstraints[][] cells = null;
	/**
	 * Maps components to their constraint strings; a component without an entry is still laid out,
	 * placed after the previous component.
	 */
	private final HashMap constraints = new HashMap();

	public CellGridLayout() {
	}

	/**
	 * Only drops the cache; the target is ignored, which lets add and remove pass null.
	 */
	public void invalidateLayout(Container target) {
		cells = null;
		rows = null;
		columns = null;
	}

	/**
	 * The constraint object is cast to String, so a non-null constraint of any other type raises
	 * ClassCastException.
	 */
	public void addLayoutComponent(Component component, Object arg) {
		addLayoutComponent((String)arg, component);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void addLayoutComponent(final String name, Component comp) {
		// A null name stores nothing and leaves any earlier string for the component in place.
		if(name != null) constraints.put(comp, name);
		invalidateLayout(null);
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
		invalidateLayout(null);
	}

	private void computeLayout(final Container parent) {
		final Component[] comps = parent.getComponents();
		// Carries the parse position and settings from component to component: every field but sz
		// persists, and next only moves right by the span.
		final class CellPlacer {
			public int x = 0;
			public int y = 0;
			public boolean w = false;
			public boolean h = false;
			public boolean sz = false;
			public int xW = 2;
			public int yW = 2;
			public int xSpan = 1;
			public int ySpan = 1;
			// alignment bits: 1 left, 2 right (3 fills), 4 top, 8 bottom (12 fills); 0 centers
			public int fill = 15;

			public final void next() {
				sz = false;
				// A following unconstrained component starts just past this one, e.g. x=1,xSpan=2
				// puts the next one at x=3 on the same row.
				x += xSpan;
			}

			/**
			 * Reads comma-separated name=value pairs; an unknown name throws RuntimeException, a
			 * name without a value fails in nextToken, and an unrecognised first character for
			 * fill or sz keeps the old value.
			 */
			public void parse(String str) {
				boolean xW1 = true;
				boolean yW1 = true;
				if(str == null) return;
				StringTokenizer tok = new StringTokenizer(str, "=,");
				while(tok.hasMoreTokens()) {
					Integer tokId = (Integer)tokens.get(tok.nextToken());
					if(tokId == null) throw new RuntimeException();
					String tokVal = tok.nextToken();
					switch(tokId) {
						case 0:
							switch(tokVal.charAt(0)) {
								case 'l':
									fill = 1;
									break;
								case 'r':
									fill = 2;
									break;
								case 'h':
									fill = 3;
									break;
								case 't':
									fill = 4;
									break;
								case 'b':
									fill = 8;
									break;
								case 'v':
									fill = 12;
									break;
								case '1':
									fill = 15;
									break;
								case '0':
									fill = 0;
									break;
							}
							break;
						case 1:
							int i = Integer.parseInt(tokVal);
							// An explicit x=0 with no earlier y in the same string wraps to the
							// next row, e.g. after a cell at x=2,y=0 the string x=0 lands at
							// x=0,y=1.
							if((xW1) && (i == 0) && (x != 0)) ++y;
							x = i;
							yW1 = false;
							break;
						case 2:
							// Only the exact value t turns growth on; any other value turns it off
							// for this and the following components.
							w = tokVal.equals("t");
							break;
						case 3:
							switch(tokVal.charAt(0)) {
								case 'l':
									// -1 makes resolveSize use the font line height; s means 2;
									// any other value is parsed as an integer.
									xW = -1;
									break;
								case 's':
									xW = 2;
									break;
								default:
									xW = Integer.parseInt(tokVal);
							}
							break;
						case 4:
							xSpan = Integer.parseInt(tokVal);
							break;
						case 5:
							y = Integer.parseInt(tokVal);
							xW1 = false;
							// A y with no earlier x in the same string restarts at column zero,
							// while x=3,y=1 keeps column 3.
							if(yW1) x = 0;
							break;
						case 6:
							h = tokVal.equals("t");
							break;
						case 7:
							switch(tokVal.charAt(0)) {
								case 'l':
									yW = -1;
									break;
								case 's':
									yW = 2;
									break;
								default:
									yW = Integer.parseInt(tokVal);
							}
							break;
						case 8:
							ySpan = Integer.parseInt(tokVal);
							break;
						case 9:
							// sz=0 makes the component use its minimum size as its preferred size;
							// next clears it, so it affects one component only.
							switch(tokVal.charAt(0)) {
								case '1':
									sz = false;
									break;
								case '0':
									sz = true;
									break;
							}
							break;
					}
				}
			}

			/**
			 * Each token name maps to its position in the list below, which is its case number in
			 * parse.
			 */
			private final HashMap tokens = new HashMap();

			{
				int cnt = 0;
				StringTokenizer tok = new StringTokenizer("fill x xGrow xBorder xSpan y yGrow yBorder ySpan sz");
				while(tok.hasMoreElements()) {
					tokens.put(tok.nextToken(), new Integer(cnt++));
				}
			}
		};
		final CellPlacer parser = new CellPlacer();
		int maxX = 0;
		int maxY = 0;
		// The first pass finds only the highest start column and row; spans are not counted, so a
		// span must end within a column or row where some component starts.
		for(int i = 0; i < comps.length; ++i) {
			final Component comp = comps[i];
			final String cons = (String)constraints.get(comp);
			if(cons != null) parser.parse(cons);
			if(parser.x > maxX) maxX = parser.x;
			if(parser.y > maxY) maxY = parser.y;
			parser.next();
		}
		// Start indexes become counts, e.g. a highest start row of 2 gives three rows.
		++maxY;
		rows = new GridTrack[maxY];
		for(int i = 0; i < maxY; ++i) {
			rows[i] = new GridTrack();
		}
		++maxX;
		columns = new GridTrack[maxX];
		for(int i = 0; i < maxX; ++i) {
			columns[i] = new GridTrack();
		}
		cells = new CellConstraints[maxX][maxY];
		// A fresh placer replays the same strings, so positions match the first pass.
		final CellPlacer _cellsPlacer = new CellPlacer();
		for(int i = 0; i < comps.length; ++i) {
			final Component comp = comps[i];
			final String cons = (String)constraints.get(comp);
			if(cons != null) _cellsPlacer.parse(cons);
			// The border after a cell becomes 0 when the cell reaches the last column or row.
			final CellConstraints cc = new CellConstraints(comp, _cellsPlacer.sz,
					_cellsPlacer.xSpan, _cellsPlacer.ySpan,
					(_cellsPlacer.x + _cellsPlacer.xSpan == maxX) ? 0 : _cellsPlacer.xW,
					(_cellsPlacer.y + _cellsPlacer.ySpan == maxY) ? 0 : _cellsPlacer.yW,
					_cellsPlacer.fill);
			cells[_cellsPlacer.x][_cellsPlacer.y] = cc;
			// A span past the last track throws RuntimeException, after the cell has already been
			// stored.
			if((cc.xSpan + _cellsPlacer.x > maxX)
			|| (cc.ySpan + _cellsPlacer.y > maxY)) {
				throw new RuntimeException();
			}
			// Only the start column's and start row's grow flags are raised, and they stay set
			// once any cell there asks for growth.
			columns[_cellsPlacer.x].grow |= _cellsPlacer.w;
			rows[_cellsPlacer.y].grow |= _cellsPlacer.h;
			// The gap belongs to the last spanned track and keeps the largest border asked for
			// there.
			if(columns[_cellsPlacer.x + cc.xSpan - 1].minSize < resolveSize(parent, _cellsPlacer.xW))
				columns[_cellsPlacer.x + cc.xSpan - 1].minSize = resolveSize(parent, _cellsPlacer.xW);
			if(rows[_cellsPlacer.y + cc.ySpan - 1].minSize < resolveSize(parent, _cellsPlacer.yW))
				rows[_cellsPlacer.y + cc.ySpan - 1].minSize = resolveSize(parent, _cellsPlacer.yW);
			// Single-span cells raise their column's largest minimum and preferred widths;
			// spanning cells are fitted later, once every track is known.
			if(cc.xSpan == 1) {
				if(columns[_cellsPlacer.x].prefSize < cc.minimum.width)
					columns[_cellsPlacer.x].prefSize = cc.minimum.width;
				if(columns[_cellsPlacer.x].fixedSize < cc.preferred.width)
					columns[_cellsPlacer.x].fixedSize = cc.preferred.width;
			}
			if(cc.ySpan == 1) {
				if(rows[_cellsPlacer.y].prefSize < cc.minimum.height)
					rows[_cellsPlacer.y].prefSize = cc.minimum.height;
				if(rows[_cellsPlacer.y].fixedSize < cc.preferred.height)
					rows[_cellsPlacer.y].fixedSize = cc.preferred.height;
			}
			_cellsPlacer.next();
		}
		// No gap follows the last column or row.
		columns[maxX - 1].minSize = 0;
		rows[maxY - 1].minSize = 0;
		int fixedWdth = 0;
		growColumns = 0;
		minWidth = 0;
		for(int i = 0; i < maxX; ++i) {
			minWidth += columns[i].prefSize + columns[i].minSize;
			if(columns[i].grow) {
				++growColumns;
				// All growing columns share one preferred width, which starts as the largest
				// preferred width among them.
				if(columns[i].fixedSize > fixedWdth) fixedWdth = columns[i].fixedSize;
			}
		}
		int fixedHght = 0;
		growRows = 0;
		minHeight = 0;
		for(int i = 0; i < maxY; ++i) {
			minHeight += rows[i].prefSize + rows[i].minSize;
			if(rows[i].grow) {
				++growRows;
				if(rows[i].fixedSize > fixedHght) fixedHght = rows[i].fixedSize;
			}
		}
		for(int x = 0; x < maxX; ++x) {
			for(int y = 0; y < maxY; ++y) {
				final CellConstraints _c = cells[x][y];
				if(_c == null) continue;
				// A spanning cell measures its tracks with growing ones at the shared width; it
				// throws when none of them grows, since only growing tracks are widened.
				if(_c.xSpan != 1) {
					int preferred = 0;
					int width = 0;
					int grow = 0;
					for(int i = 0; i < _c.xSpan; ++i) {
						int localFixed;
						if(columns[x + i].grow) {
							++grow;
							localFixed = width + fixedWdth;
						} else {
							localFixed = width + columns[x + i].fixedSize;
						}
						width = localFixed + columns[x + i].minSize;
						preferred += columns[x + i].prefSize + columns[x + i].minSize;
					}
					if(grow == 0) throw new RuntimeException();
					if(width < _c.preferred.width) {
						// Raises the shared width so the span fits, rounding up: preferred 250, a
						// fixed part of 50 and two growing columns give (200+1)/2 = 100 each.
						fixedWdth = (_c.preferred.width - (width - (grow * fixedWdth)) + (grow - 1)) / grow;
					}
					if(preferred < _c.minimum.width) {
						int extra = _c.minimum.width - preferred;
						for(int i = 0; i < _c.xSpan; ++i) {
							if(columns[x + i].grow) {
								// The missing minimum width is split over the growing columns,
								// with the last one taking the remainder: 10 over three gives 3, 3
								// and 4, also added to minWidth.
								int update = extra / grow;
								extra -= update;
								minWidth += update;
								columns[x + i].prefSize += update;
								--grow;
							}
						}
					}
				}
				// Rows repeat the column logic, using the shared row height.
				if(_c.ySpan != 1) {
					int preferred = 0;
					int height = 0;
					int grow = 0;
					for(int i = 0; i < _c.ySpan; ++i) {
						int localFixed;
						if(rows[y + i].grow) {
							++grow;
							localFixed = height + fixedHght;
						} else {
							localFixed = height + rows[y + i].fixedSize;
						}
						height = localFixed + rows[y + i].minSize;
						preferred += rows[y + i].prefSize + rows[y + i].minSize;
					}
					if(grow == 0) throw new RuntimeException();
					if(height < _c.preferred.height) {
						fixedHght = (_c.preferred.height - (height - (grow * fixedHght)) + (grow - 1)) / grow;
					}
					if(preferred < _c.minimum.height) {
						int extra = _c.minimum.height - preferred;
						for(int i = 0; i < _c.ySpan; ++i) {
							if(rows[y + i].grow) {
								int update = extra / grow;
								extra -= update;
								minHeight += update;
								rows[y + i].prefSize += update;
								--grow;
							}
						}
					}
				}
			}
		}
		prefWidth = 0;
		for(int i = 0; i < maxX; ++i) {
			// Growing columns take the final shared width, so prefWidth counts it once for each
			// growing column.
			if(columns[i].grow) columns[i].fixedSize = fixedWdth;
			prefWidth += columns[i].fixedSize + columns[i].minSize;
		}
		prefHeight = 0;
		for(int i = 0; i < maxY; ++i) {
			if(rows[i].grow) rows[i].fixedSize = fixedHght;
			prefHeight += rows[i].fixedSize + rows[i].minSize;
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		// The grid is computed only when needed; insets are added on top of the grid totals.
		if(cells == null) computeLayout(parent);
		Insets insets = parent.getInsets();
		return new Dimension(prefWidth + insets.left + insets.right,
									prefHeight + insets.top + insets.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		if(cells == null) computeLayout(parent);
		Insets insets = parent.getInsets();
		return new Dimension(minWidth + insets.left + insets.right,
									minHeight + insets.top + insets.bottom);
	}

	public void layoutContainer(final Container parent) {
		final boolean _ltor = parent.getComponentOrientation().isLeftToRight();
		if(cells == null) computeLayout(parent);
		Dimension size = parent.getSize();
		Insets insets = parent.getInsets();
		int width = size.width - (insets.left + insets.right);
		// Below the minimum, the grid keeps its minimum widths and overflows the container.
		if(width < minWidth) width = minWidth;
		// At or above the preferred width, surplus goes to growing columns; below it, each column
		// grows from its minimum toward its preferred width.
		boolean prefX = (width >= prefWidth);
		int newX = width - ((prefX) ? prefWidth : minWidth);
		int newGX = (prefX) ? growColumns : prefWidth - minWidth;
		int wdths[] = new int[columns.length];
		for(int x = 0; x < columns.length; ++x) {
			int grow = 0;
			if(prefX) {
				if(columns[x].grow) {
					// Remaining surplus over remaining growing columns, so the last one gets any
					// remainder: 10 over three gives 3, 3, 4.
					grow = newX / newGX--;
				}
			} else {
				if(newGX == 0) grow = 0;
				else {
					// The share is proportional to the column's preferred-minus-minimum range:
					// width 150 with minimum 100 and preferred 200 leaves 50, so a column with
					// range 60 gets 50*60/100 = 30.
					grow = (newX * (columns[x].fixedSize - columns[x].prefSize)) / newGX;
					newGX -= columns[x].fixedSize - columns[x].prefSize;
				}
			}
			wdths[x] = ((prefX) ? columns[x].fixedSize : columns[x].prefSize) + grow;
			newX -= grow;
		}
		int height = size.height - (insets.top + insets.bottom);
		if(height < minHeight) height = minHeight;
		boolean prefY = (height >= prefHeight);
		int newY = height - ((prefY) ? prefHeight : minHeight);
		int newGY = (prefY) ? growRows : prefHeight - minHeight;
		int hghts[] = new int[rows.length];
		// Heights are shared out the same way as widths.
		for(int y = 0; y < rows.length; ++y) {
			int grow = 0;
			if(prefY) {
				if(rows[y].grow) {
					grow = newY / newGY--;
				}
			} else {
				if(newGY == 0) grow = 0;
				else {
					grow = (newY * (rows[y].fixedSize - rows[y].prefSize)) / newGY;
					newGY -= rows[y].fixedSize - rows[y].prefSize;
				}
			}
			hghts[y] = ((prefY) ? rows[y].fixedSize : rows[y].prefSize) + grow;
			newY -= grow;
		}
		// Walks rows, then columns, adding each track's size plus its gap, so a cell's origin is
		// the sum of the tracks before it.
		int y = insets.top;
		for(int i = 0; i < rows.length; ++i) {
			int x = insets.left;
			for(int j = 0; j < columns.length; ++j) {
				final CellConstraints _c = cells[j][i];
				if(_c != null) {
					int sx = x;
					int sy = y;
					int sw = 0;
					int sh = 0;
					for(int k = 0; k < _c.xSpan; ++k) {
						// Tracks covered by a span must hold no other start cell along the span's
						// first row and column, otherwise RuntimeException; gaps between spanned
						// tracks count, but not the gap after the last one.
						if((k == 0) || (cells[j + k][i] == null)) sw += wdths[j + k];
						else throw new RuntimeException();
						if(k + 1 < _c.xSpan) sw += columns[j + k].minSize;
					}
					for(int k = 0; k < _c.ySpan; ++k) {
						if((k == 0) || (cells[j][i + k] == null)) sh += hghts[i + k];
						else throw new RuntimeException();
						if(k + 1 < _c.ySpan) sh += rows[i + k].minSize;
					}
					if(sw > _c.preferred.width) {
						// Width beyond the preferred width follows the fill bits: 0 centres, 1
						// keeps left, 2 shifts right and falls through to take the preferred
						// width, 3 fills the cell.
						switch(_c.fill & 3) {
							case 0:
								sx += (sw - _c.preferred.width) / 2;
								sw = _c.preferred.width;
								break;
							case 2:
								sx += sw - _c.preferred.width;
							case 1:
								sw = _c.preferred.width;
								break;
						}
					}
					if(sh > _c.preferred.height) {
						// Vertical alignment works the same way with bit 4 for top and bit 8 for
						// bottom.
						switch(_c.fill & 12) {
							case 0:
								sy += (sh - _c.preferred.height) / 2;
								sh = _c.preferred.height;
								break;
							case 8:
								sy += sh - _c.preferred.height;
							case 4:
								sh = _c.preferred.height;
								break;
						}
					}
					// Right-to-left containers mirror the x position inside the insets, so the
					// first column lands at the right edge.
					_c.component.setBounds((_ltor) ? sx : size.width + insets.left - insets.right - sx - sw, sy, sw, sh);
				}
				x += wdths[j] + columns[j].minSize;
			}
			y += hghts[i] + rows[i].minSize;
		}
		// Clearing the cache makes the next query measure components again, picking up any size
		// changes.
		rows = null;
		columns = null;
		cells = null;
	}

	// a border size of -1 stands for the height of one line of the component's font
	private int resolveSize(Component _c, int sz) {
		// computeLayout passes the parent container, so the line height comes from the parent's
		// font.
		return (sz == -1) ?
				_c.getFontMetrics(_c.getFont()).getHeight() : sz;
	}

	/** A component's sizes, spans, borders and alignment within the grid. */
	private static final class CellConstraints {
		public final Dimension preferred;
		public final Dimension minimum;
		public final Component component;
		public final int xSpan;
		public final int ySpan;
		public final int fill;
		public final int xBorder;
		public final int yBorder;

		CellConstraints(Component comp, boolean minimumOnly, int xSpan, int ySpan,
				int xBorder, int yBorder, int fill) {
			component = comp;
			minimum = comp.getMinimumSize();
			preferred = (minimumOnly) ? minimum : comp.getPreferredSize();
			// The minimum is clamped so it never exceeds the preferred size, so a single-span cell
			// never raises a column's prefSize above its fixedSize.
			if(preferred.width < minimum.width) minimum.width = preferred.width;
			if(preferred.height < minimum.height) minimum.height = preferred.height;
			this.xSpan = xSpan;
			this.ySpan = ySpan;
			this.xBorder = xBorder;
			this.yBorder = yBorder;
			this.fill = fill;
		}
	}
}
