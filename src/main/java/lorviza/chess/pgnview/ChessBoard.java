package lorviza.chess.pgnview;

import java.awt.Canvas;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

/**
 * The board PgnView plays its games on: 64 squares, row * 8 + col with row 0 the eighth rank,
 * holding the piece values GameParser uses (24 is empty). The last move's squares and the square
 * under the pointer are kept here for the drawing subclass.
 */
public abstract class ChessBoard extends Canvas {

    protected final int squares[] = new int[64];
    protected int pieceSize = 32;
    protected boolean showRect = true;
    protected boolean followMouse = true;
    protected int startCol = -1, startRow = -1, endCol = -1, endRow = -1;
    protected int mouseCol = -1, mouseRow = -1;
    protected double showingPercent = 1.0;

    protected ChessBoard() {
        MouseAdapter mouse = new MouseAdapter() {
            public void mouseMoved(MouseEvent e) {
                setMouseSquare(e.getX() / pieceSize, e.getY() / pieceSize);
            }

            public void mouseExited(MouseEvent e) {
                setMouseSquare(-1, -1);
            }

            public void mousePressed(MouseEvent e) {
                requestFocus();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public void setPieceSize(int size) {
        pieceSize = size;
    }

    public void init(PgnView parent, URL base) {
        System.arraycopy(GameParser.startPosition(), 0, squares, 0, 64);
        setStartSquare(-1, -1);
        repaint();
    }

    public void doMove(int from, int fromValue, int to, int toValue) {
        squares[from] = fromValue;
        squares[to] = toValue;
    }

    public int getSquareValue(int sq) {
        return squares[sq];
    }

    public void setStartSquare(int col, int row) {
        startCol = col;
        startRow = row;
        // Clearing the start clears the whole last move.
        if (col < 0) endCol = endRow = -1;
    }

    public void setEndSquare(int col, int row) {
        endCol = col;
        endRow = row;
    }

    public void setShowRect(boolean show) {
        showRect = show;
    }

    public void setFollowMouse(boolean follow) {
        followMouse = follow;
        if (!follow) mouseCol = mouseRow = -1;
    }

    public void setShowingPercent(double percent) {
        showingPercent = percent;
        repaint();
    }

    private void setMouseSquare(int col, int row) {
        if (!followMouse || (col == mouseCol && row == mouseRow)) return;
        mouseCol = col;
        mouseRow = row;
        repaint();
    }
}
