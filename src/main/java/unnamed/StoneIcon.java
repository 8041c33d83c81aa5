/*
 * Builds scaled shapes for drawing a board cell and a stone at one size. The constructor prepares
 * ten grid pieces (nine line crossings and a star point) plus the outline, ring and inner circle
 * of a stone. paintPoint picks a piece from a point's position and the board size. paintStone
 * fills either a solid stone or a white stone with a black ring.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

public class StoneIcon extends SizedIcon {
    private final Shape ring;
    private final Shape outline;
    private final Shape innerCircle;
    /**
     * Indexed by column plus row offset; index 4 is the middle crossing and 9 is the star point.
     */
    private final Shape[] pieces = new Shape[10];

    public StoneIcon(double size) {
        super(size, false);
        // Passes allowFractional as true, so the pixel-snapping branch is skipped here.
        this.buildPieces(size, true, true);
        this.setSize(size);
        this.outline = new Ellipse2D.Double(0.0D, 0.0D, size, size);
        // At size 30 the ring is 0.5 thick. The inner circle is inset by only half that, so the
        // white fill reaches under the ring.
        double ringThickness = size / 60.0D;
        Area ring = new Area(this.outline);
        ring.subtract(new Area(new Ellipse2D.Double(ringThickness, ringThickness, size - 2.0D * ringThickness, size - 2.0D * ringThickness)));
        this.ring = ring;
        this.innerCircle = new Ellipse2D.Double(ringThickness * 0.5D, ringThickness * 0.5D, size - ringThickness, size - ringThickness);
    }

    private void buildPieces(double size, boolean allowFractional, boolean thickEdges) {
        // Line width is size/30, which gives 1.0 at size 30.
        double bandWidth = size / 30.0D;
        double center;
        if(allowFractional || bandWidth >= 1.0D) {
            center = size * 0.5D;
        } else {
            // Thin lines are snapped to the middle of a pixel
            center = Math.floor(size * 0.5D) + 0.5D;
        }

        double thickHalf = center - bandWidth * 0.5D;

        // Grid pieces are indexed by column (0..2) plus row offset (0, 3, 6): near edge, middle, far edge
        for(int column = 0; column < 3; ++column) {
            for(int rowBase = 0; rowBase < 9; rowBase += 3) {
                double x = 0.0D;
                double width = size;
                double height = bandWidth;
                // With thickEdges, the outer rows double their horizontal line.
                if(thickEdges && (rowBase == 0 || rowBase == 6)) height *= 2.0D;

                double y = center - height * 0.5D;

                // Edge columns cut the line short so it stops at the crossing. At size 30 with an
                // edge height of 2, y is 14: column 0 spans 14 to 30 and column 2 spans 0 to 16.
                if(column == 0) {
                    x = y;
                    width -= y;
                } else if(column == 2) {
                    width = y + height;
                }

                Area horiz = new Area(new Rectangle2D.Double(x, y, width, height));
                double vertY = 0.0D;
                double vertHeight = size;
                double vertWidth = bandWidth;
                if(thickEdges && (column == 0 || column == 2)) vertWidth *= 2.0D;

                double vertX = center - vertWidth * 0.5D;
                // Rows trim the vertical line in the same way, from the top edge or down to the
                // bottom edge.
                if(rowBase == 0) {
                    vertY = vertX;
                    vertHeight -= vertX;
                } else if(rowBase == 6) {
                    vertHeight = vertX + vertWidth;
                }

                horiz.add(new Area(new Rectangle2D.Double(vertX, vertY, vertWidth, vertHeight)));
                this.pieces[column + rowBase] = horiz;
            }
        }

        // The dot scales with the line width: about 4.57 at size 30.
        double starSize = bandWidth * 4.571428571428571D;
        double starPos = center - starSize * 0.5D;
        Area starPoint = new Area(new Ellipse2D.Double(starPos, starPos, starSize, starSize));
        // The star point includes the middle crossing, so its grid lines are still drawn.
        starPoint.add((Area)this.pieces[4]);
        this.pieces[9] = starPoint;
    }

    public void paintStone(Graphics2D g2, int kind) {
        // Kinds 0 and 1 use the caller's current color; the other kinds leave g2 set to black.
        if(kind == 0 || kind == 1) {
            g2.fill(this.outline);
        } else {
            g2.setColor(Color.white);
            g2.fill(this.innerCircle);
            g2.setColor(Color.black);
            g2.fill(this.ring);
        }

    }

    public void paintStoneAt(Graphics2D g2, int style, int size) {
    }

    public final void paintPoint(Graphics2D g2, Point2 point, int boardSize) {
        int index;
        // Star points are at 2 and 6 on a 9 board. Larger boards use 3 and size-4, plus the centre
        // if the size is odd: 19 gives 3, 9 and 15, and 13 gives 3, 6 and 9.
        if(boardSize == 9 && !(point.x != 2 && point.x != 6 || point.y != 2 && point.y != 6) || boardSize > 9 && !(point.x != 3 && point.x != boardSize - 4 && ((boardSize & 1) != 1 || point.x != boardSize / 2) || point.y != 3 && point.y != boardSize - 4 && ((boardSize & 1) != 1 || point.y != boardSize / 2))) {
            index = 9;
        } else {
            byte charIndex;
            // Index is the row offset plus the column: (0,0) gives 0, (18,0) on a 19 board gives
            // 2, and (5,18) gives 7.
            if(point.x == 0) {
                charIndex = 0;
            } else if(point.x == boardSize - 1) {
                charIndex = 2;
            } else {
                charIndex = 1;
            }

            if(point.y == 0) {
                index = 0 + charIndex;
            } else if(point.y == boardSize - 1) {
                index = 6 + charIndex;
            } else {
                index = 3 + charIndex;
            }
        }

        paintPiece(g2, index);
    }

    /** Paints grid piece 0 to 8 (corner, edge and centre pieces row by row) or the star point 9. */
    public final void paintPiece(Graphics2D g2, int index) {
        g2.fill(this.pieces[index]);
    }
}
