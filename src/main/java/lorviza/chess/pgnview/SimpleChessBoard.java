/*
 * Draws the 8 by 8 board at pieceSize pixels a square and marks each piece with its type letter.
 * White pieces are white letters with a black outline, and black pieces the reverse. On top it can
 * draw red outlines on the last move's squares, a blue outline on the square under the pointer,
 * and a download-progress box while showingPercent is below 1.
 */
package lorviza.chess.pgnview;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The board the forms create. It draws its squares and a letter for each piece in its side's
 * colour, so no piece images are needed.
 */
public class SimpleChessBoard extends ChessBoard {

    private static final Color LIGHT = new Color(0xf0d9b5);
    private static final Color DARK = new Color(0xb58863);
    private static final Color LAST_MOVE = Color.red;
    private static final Color UNDER_MOUSE = Color.blue;

    /**
     * Paints without first clearing the canvas, which AWT's default update does; every square is
     * filled anyway.
     */
    @Override
    public void update(Graphics g) {
        paint(g);
    }

    @Override
    public void paint(Graphics g) {
        int s = pieceSize;
        // The letter is two thirds of the square; at 32 pixels that is a 21-point font.
        g.setFont(new Font("SansSerif", Font.BOLD, s * 2 / 3));
        FontMetrics fm = g.getFontMetrics();
        for (int sq = 0; sq < 64; sq++) {
            int x = (sq % 8) * s, y = (sq / 8) * s;
            // A square is light when column plus row is even, so a8 (0, 0) is light.
            g.setColor((sq % 8 + sq / 8) % 2 == 0 ? LIGHT : DARK);
            g.fillRect(x, y, s, s);
            if (squares[sq] >= GameParser.EMPTY) continue;
            // Value / 2 % 6 indexes the type letters: a black knight, 16, gives 8 % 6 = 2, 'N'.
            String letter = String.valueOf(GameParser.TYPES.charAt(squares[sq] / 2 % 6));
            int lx = x + (s - fm.stringWidth(letter)) / 2;
            // The baseline is set so the glyph sits vertically centred in the square.
            int ly = y + (s + fm.getAscent() - fm.getDescent()) / 2;
            boolean white = squares[sq] < 12;
            // Each letter gets an outline in the other side's colour so it shows on both squares.
            g.setColor(white ? Color.black : Color.white);
            for (int d = 0; d < 4; d++)
                g.drawString(letter, lx + (d == 0 ? -1 : d == 1 ? 1 : 0), ly + (d == 2 ? -1 : d == 3 ? 1 : 0));
            g.setColor(white ? Color.white : Color.black);
            g.drawString(letter, lx, ly);
        }
        if (showRect && startCol >= 0) {
            outline(g, LAST_MOVE, startCol, startRow);
            outline(g, LAST_MOVE, endCol, endRow);
        }
        if (followMouse && mouseCol >= 0) outline(g, UNDER_MOUSE, mouseCol, mouseRow);
        // At 0.42 the box reads "42% downloaded", centred on the board.
        if (showingPercent < 1.0) {
            String text = (int) (showingPercent * 100) + "% downloaded";
            g.setFont(new Font("SansSerif", Font.BOLD, 14));
            fm = g.getFontMetrics();
            int w = fm.stringWidth(text) + 10, h = fm.getHeight() + 6;
            int x = (8 * s - w) / 2, y = (8 * s - h) / 2;
            g.setColor(Color.white);
            g.fillRect(x, y, w, h);
            g.setColor(Color.black);
            g.drawRect(x, y, w, h);
            g.drawString(text, x + 5, y + 3 + fm.getAscent());
        }
    }

    private void outline(Graphics g, Color color, int col, int row) {
        if (col < 0) return;
        g.setColor(color);
        // Two nested rectangles give an outline two pixels thick inside the square.
        g.drawRect(col * pieceSize, row * pieceSize, pieceSize - 1, pieceSize - 1);
        g.drawRect(col * pieceSize + 1, row * pieceSize + 1, pieceSize - 3, pieceSize - 3);
    }
}
