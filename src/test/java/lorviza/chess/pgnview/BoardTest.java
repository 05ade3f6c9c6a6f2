/*
 * Loads a one-game file through TestHost and steps forward one ply at a time, saving every board.
 * It checks the final squares left by en passant, promotion and castling, jumps to the start and
 * end, and then steps back ply by ply. Each backward step must match the saved board exactly,
 * which tests that moves made of two entries are taken back whole.
 */
package lorviza.chess.pgnview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Stepping a game on the board, special moves included, forward and back. */
class BoardTest {

    /** En passant at move 3, a knight promotion at move 5 and both short castlings. */
    static final String GAME = "[White \"A\"]\n[Black \"B\"]\n[Result \"*\"]\n\n"
            + "1. e4 Nf6 2. e5 d5 3. exd6 Bf5 4. dxc7 Nc6 5. cxd8=N Rxd8 6. Nf3 e6\n"
            + "7. Bb5 Bc5 8. O-O O-O *\n";

    /**
     * Maps a square name to its index: "e4" gives ('8' - '4') * 8 + 4 = 36.
     */
    static int sq(String square) {
        return ('8' - square.charAt(1)) * 8 + square.charAt(0) - 'a';
    }

    @Test
    void everyStepShowsItsPositionForwardAndBack(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("game.pgn"), GAME);
        TestHost host = new TestHost(dir, "file2load", "game.pgn");
        host.start();
        host.key(KeyEvent.VK_DOWN, 0);
        List<int[]> positions = new ArrayList<>();
        positions.add(host.board());
        // Sixteen plies for eight full moves, so positions holds 17 boards, with index 0 as the
        // start.
        for (int ply = 0; ply < 16; ply++) {
            host.key(KeyEvent.VK_RIGHT, 0);
            positions.add(host.board());
        }
        int end[] = host.board();
        assertEquals(GameParser.EMPTY, end[sq("d5")], "the pawn taken en passant");
        assertEquals(GameParser.EMPTY, end[sq("d6")]);
        assertEquals(GameParser.EMPTY, end[sq("c7")]);
        // 22 is a black rook: rook 10 plus 12 for black.
        assertEquals(22, end[sq("d8")], "the rook that took the promoted knight");
        // After both short castlings: white king 2 on g1, white rook 10 on f1, black king 14 on
        // g8, black rook 22 on f8.
        assertEquals(2, end[sq("g1")]);
        assertEquals(10, end[sq("f1")]);
        assertEquals(14, end[sq("g8")]);
        assertEquals(22, end[sq("f8")]);
        // Index 9 is the board after ply 9, 5. cxd8=N, where a white knight (4) stands on d8.
        assertEquals(4, positions.get(9)[sq("d8")], "the promoted knight");

        host.key(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK);
        assertArrayEquals(positions.get(0), host.board());
        host.key(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK);
        assertArrayEquals(end, host.board());
        for (int ply = 15; ply >= 0; ply--) {
            host.key(KeyEvent.VK_LEFT, 0);
            assertArrayEquals(positions.get(ply), host.board(), "back at ply " + ply);
        }
        assertArrayEquals(GameParser.startPosition(), host.board());
        host.stop();
    }
}
