/*
 * Checks PGN reading at two levels. Through the viewer, the game list, header line, move rows and
 * note label follow the selected game and ply. Through PgnUtils and PgnGame directly, movetext is
 * split into moves, comments and variations, and each SAN move is checked against the position.
 * The helpers play and tail turn a movetext into the parser's mini move entries. A move that
 * cannot be legally played makes the parser return null, which the rule tests use to show rejected
 * moves.
 */
package lorviza.chess.pgnview;

import static lorviza.chess.pgnview.BoardTest.sq;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading PGN: the game list, a game's details, moves and notes, and the rules of the moves. */
class PgnReadingTest {

    /**
     * Three games: the first with a leading comment, a NAG, a comment, a nested variation and a
     * semicolon comment; the second repeats e4 for black, which cannot be played; the third is a
     * short plain game.
     */
    private static final String FILE = "[Event \"Open\"]\n[Site \"Town\"]\n[Round \"2\"]\n"
            + "[White \"Doe, Jane\"]\n[Black \"Roe, Rick\"]\n[Result \"1-0\"]\n\n"
            + "{Before the game.} 1. e4 $1 {Good.} e5 (1... c5 {Sicilian} (1... e6)) 2. Nf3 ; a line\n"
            + "Nc6 1-0\n\n"
            + "[White \"X\"]\n[Black \"Y\"]\n[Result \"*\"]\n\n1. e4 e4 *\n\n"
            + "[White \"P\"]\n[Black \"Q\"]\n[Result \"0-1\"]\n\n1. d4 d5 0-1\n";

    /** The mini move entries for a main line, or null when it cannot be played. */
    private static int[] play(String moves) {
        // Only the first game of the parsed text is used; parsePgnGame returns null when a move
        // cannot be played.
        GameParser parser = PgnUtils.parsePgnGame(PgnUtils.parsePgnFile(moves)[0]);
        if (parser == null) return null;
        // An ordinary ply fills two entries, its from and to squares, so 1. e4 e5 2. Nf3 gives
        // six.
        int entries[] = new int[parser.getMiniSize()];
        for (int i = 0; i < entries.length; i++)
            entries[i] = parser.getMiniMoveAt(i);
        return entries;
    }

    /** The last n entries. */
    private static int[] tail(String moves, int n) {
        int entries[] = play(moves);
        // With n = 2 the first element is the from square of the last ply when it is an ordinary
        // move.
        return Arrays.copyOfRange(entries, entries.length - n, entries.length);
    }

    @Test
    void viewerListsGamesAndShowsTheSelectedGamesNotes(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("games.pgn"), FILE);
        TestHost host = new TestHost(dir, "file2load", "games.pgn");
        PgnView view = host.start();
        List games = host.form.getGamesList();
        // The trailing '*' marks a game not yet gone through to its end.
        assertEquals("1. Doe, Jane - Roe, Rick 1-0*", games.getItem(0));
        assertEquals(3, games.getItemCount());

        host.key(KeyEvent.VK_DOWN, 0);
        // Event, Site and Round are joined with commas.
        assertEquals("Open, Town, 2", host.form.getEventLabel().getText());
        List moves = (List) host.form.getMovesList();
        assertEquals("1. e4            e5", moves.getItem(0));
        assertEquals("2. Nf3           Nc6", moves.getItem(1));
        host.key(KeyEvent.VK_RIGHT, 0);
        // After white's first move the label shows the variation given in place of black's reply,
        // nested variation included.
        assertEquals("(1... c5 {Sicilian} (1... e6))", host.form.getUpdateLabel().getText());
        host.key(KeyEvent.VK_RIGHT, 0);
        host.key(KeyEvent.VK_RIGHT, 0);
        // After 2. Nf3 it shows the comment that ran from the semicolon to the end of the line.
        assertEquals("a line", host.form.getUpdateLabel().getText());
        host.key(KeyEvent.VK_F12, 0);
        // F12 empties the note label.
        assertEquals("", host.form.getUpdateLabel().getText());

        // A click on the first row of the move list goes to white's first move.
        moves.select(0);
        view.itemStateChanged(new ItemEvent(moves, ItemEvent.ITEM_STATE_CHANGED, 0,
                                            ItemEvent.SELECTED));
        assertEquals(6, host.board()[sq("e4")]);
        // e7 keeps its piece because black's reply is not yet played.
        assertEquals(18, host.board()[sq("e7")]);

        host.key(KeyEvent.VK_DOWN, 0);
        assertEquals("Game contains variations.", host.statuses.get(host.statuses.size() - 1));
        host.key(KeyEvent.VK_DOWN, 0);
        // Down again reaches the third game, whose first move puts a white pawn on d4.
        host.key(KeyEvent.VK_RIGHT, 0);
        assertEquals(6, host.board()[sq("d4")]);
        host.stop();
    }

    @Test
    void movetextPartsAttachToTheirPly() {
        PgnGame[] games = PgnUtils.parsePgnFile(FILE);
        assertEquals(3, games.length);
        PgnGame game = games[0];
        // Move numbers, the NAG, comments, variations and the result are left out of the clear
        // moves.
        assertEquals("e4 e5 Nf3 Nc6", game.getClearMoves());
        // Index 0 holds the comment before the first move; index n holds the one after ply n.
        assertEquals("Before the game.", game.getCommentAtMove(0));
        assertEquals("Good.", game.getCommentAtMove(1));
        assertEquals("a line", game.getCommentAtMove(3));
        assertNull(game.getCommentAtMove(2));
        // The variation is kept as text with its brackets and attaches to the ply it replaces,
        // black's first move.
        assertEquals("(1... c5 {Sicilian} (1... e6))", game.getVariationAtMove(2));
        assertNull(game.getVariationAtMove(1));
        game.setChanged(false);
        // With the changed flag cleared the score has no trailing mark, unlike the list entry.
        assertEquals("Doe, Jane - Roe, Rick 1-0", game.getGameScore());
        // The game has no clock tags, so the white time is empty.
        assertEquals("", game.getTimeWhite());
    }

    @Test
    void disambiguationByFileRankOrSquare() {
        // After these moves white has knights on b1 and b5, both able to reach c3, so the move
        // needs a rank, file or square.
        String knights = "1. Nf3 h6 2. Nd4 h5 3. Nb5 h4 4. ";
        assertEquals(sq("b1"), tail(knights + "N1c3", 2)[0]);
        assertEquals(sq("b5"), tail(knights + "N5c3", 2)[0]);
        assertEquals(sq("b1"), tail(knights + "Nb1c3", 2)[0]);
        // Without a hint the move is ambiguous and the game is rejected.
        assertNull(play(knights + "Nc3"));
        // Knights on f3 and b1 can both reach d2; the file letter chooses.
        assertEquals(sq("f3"), tail("1. d4 d5 2. Nf3 Nf6 3. Nfd2", 2)[0]);
        assertEquals(sq("b1"), tail("1. d4 d5 2. Nf3 Nf6 3. Nbd2", 2)[0]);
    }

    @Test
    void aPinnedPieceIsNotTheOneThatMoves() {
        // The bishop on b4 pins the knight on c3 to the king on e1, since d2 is empty after 2. d3.
        String pinned = "1. e4 e6 2. d3 Bb4+ 3. Nc3 h6 4. ";
        // Both knights reach e2, but only the g1 knight may move, so no hint is needed.
        assertEquals(sq("g1"), tail(pinned + "Ne2", 2)[0]);
        assertNull(play(pinned + "Nce2"));
    }

    @Test
    void castlingMovesKingThenRook() {
        // Castling gives four entries: king from, king to, rook from with 0x40 added, rook to.
        assertArrayEquals(new int[] { sq("e1"), sq("g1"), sq("h1") | 0x40, sq("f1") },
                          tail("1. e4 e5 2. Nf3 Nf6 3. Bc4 Bc5 4. O-O", 4));
        assertArrayEquals(new int[] { sq("e8"), sq("c8"), sq("a8") | 0x40, sq("d8") },
                          tail("1. d4 d5 2. Nc3 Nc6 3. Bf4 Bf5 4. Qd2 Qd7 5. O-O-O O-O-O", 4));
        assertNull(play("1. e4 e5 2. Ke2 Ke7 3. Ke1 Ke8 4. Nf3 Nf6 5. Bc4 Bc5 6. O-O"),
                   "the king has moved");
        // Black's bishop on a6 looks down the open diagonal to f1, which the king crosses when
        // castling short.
        String bishopOnF1 = "1. e4 b6 2. g3 Ba6 3. Bg2 e6 4. Nf3 h6";
        assertTrue(play(bishopOnF1) != null);
        assertNull(play(bishopOnF1 + " 5. O-O"), "the king would pass an attacked square");
    }

    @Test
    void enPassantOnlyRightAfterTheDoubleStep() {
        // The capture gives four entries, d5 appearing twice, the second time with 0x40 added,
        // before d6.
        assertArrayEquals(new int[] { sq("e5"), sq("d5"), sq("d5") | 0x40, sq("d6") },
                          tail("1. e4 a6 2. e5 d5 3. exd6", 4));
        // One move pair later the same capture is rejected.
        assertNull(play("1. e4 a6 2. e5 d5 3. h3 h6 4. exd6"));
    }

    @Test
    void promotionToEachPiece() {
        String line = "1. h4 g5 2. hxg5 h6 3. gxh6 Nf6 4. h7 Ng8 5. hxg8=";
        String pieces = "QNBR";
        for (int i = 0; i < 4; i++)
            assertEquals(sq("h7") | (i + 1) * 0x80, tail(line + pieces.charAt(i), 2)[0]);
        // A pawn reaching the last rank without a named piece is rejected.
        assertNull(play("1. h4 g5 2. hxg5 h6 3. gxh6 Nf6 4. h7 Ng8 5. hxg8"));
    }

    @Test
    void unplayableMovesGiveNull() {
        // A pawn cannot reach e5 on the first move, and Zz4 names no piece the parser accepts.
        assertNull(play("1. e5"));
        assertNull(play("1. e4 e5 2. Zz4"));
        assertEquals(6, play("1. e4 e5 2. Nf3").length);
    }
}
