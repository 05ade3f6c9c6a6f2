package lorviza.chess.pgnview;

import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Plays a game's main line, written in SAN, from the standard start position and keeps each move
 * as mini moves: two entries a move, the from square with its flags, then the to square. Squares
 * are row * 8 + col with row 0 the eighth rank; piece values are 2 * type, types in the order
 * B, K, N, P, Q, R, plus 12 for black, and 24 is an empty square.
 */
public class GameParser {

    static final int EMPTY = 24;
    static final String TYPES = "BKNPQR";
    private static final String PROMOTIONS = "QNBR";
    private static final int KING = 2, PAWN = 6, ROOK = 10;
    /** The entry is played and taken back together with the move before it. */
    private static final int FOLLOWS = 0x40;

    private final int board[] = startPosition();
    /** Squares that a move has left or entered, so castling knows which king or rook has moved. */
    private final boolean touched[] = new boolean[64];
    /** 0 while white is to move, 12 while black is. */
    private int side = 0;
    /** The square a pawn passed over in a double step on the last move, else -1. */
    private int epSquare = -1;
    private int mini[] = new int[200];
    private int miniSize = 0;

    /**
     * Throws IllegalArgumentException when a move cannot be read or is not legal where it stands.
     */
    GameParser(String clearMoves) {
        StringTokenizer st = new StringTokenizer(clearMoves, " ");
        while (st.hasMoreTokens())
            play(st.nextToken());
    }

    static int[] startPosition() {
        int b[] = new int[64];
        Arrays.fill(b, EMPTY);
        String backRank = "RNBQKBNR";
        for (int col = 0; col < 8; col++) {
            int value = 2 * TYPES.indexOf(backRank.charAt(col));
            b[col] = value + 12;
            b[8 + col] = PAWN + 12;
            b[48 + col] = PAWN;
            b[56 + col] = value;
        }
        return b;
    }

    public int getMiniSize() {
        return miniSize;
    }

    public int getMiniMoveAt(int i) {
        return mini[i];
    }

    private void play(String san) {
        String m = san.replaceAll("[+#!?]", "");
        if (m.equals("O-O") || m.equals("0-0")) {
            castle(7, san);
            return;
        }
        if (m.equals("O-O-O") || m.equals("0-0-0")) {
            castle(0, san);
            return;
        }
        int promotion = -1;
        int eq = m.indexOf('=');
        if (eq >= 0) {
            promotion = m.length() == eq + 2 ? PROMOTIONS.indexOf(m.charAt(eq + 1)) : -1;
            if (promotion < 0) throw new IllegalArgumentException(san);
            m = m.substring(0, eq);
        }
        int type = m.length() > 0 && "KQRBN".indexOf(m.charAt(0)) >= 0
                ? 2 * TYPES.indexOf(m.charAt(0)) : PAWN;
        String rest = (type == PAWN ? m : m.substring(1)).replace("x", "");
        if (rest.length() < 2) throw new IllegalArgumentException(san);
        int to = square(rest.charAt(rest.length() - 2), rest.charAt(rest.length() - 1), san);
        int disCol = -1, disRow = -1;
        for (char c : rest.substring(0, rest.length() - 2).toCharArray()) {
            if (c >= 'a' && c <= 'h') disCol = c - 'a';
            else if (c >= '1' && c <= '8') disRow = '8' - c;
            else throw new IllegalArgumentException(san);
        }
        int from = -1;
        for (int sq = 0; sq < 64; sq++) {
            if (board[sq] != side + type || (disCol >= 0 && sq % 8 != disCol)
                || (disRow >= 0 && sq / 8 != disRow) || !canMove(sq, to)
                || !leavesKingSafe(sq, to))
                continue;
            if (from >= 0) throw new IllegalArgumentException(san); // ambiguous
            from = sq;
        }
        boolean lastRank = type == PAWN && to / 8 == (side == 0 ? 0 : 7);
        if (from < 0 || lastRank != (promotion >= 0)) throw new IllegalArgumentException(san);

        if (type == PAWN && to == epSquare) {
            // The pawn first takes the pawn beside it, then steps on to the square behind.
            int taken = from / 8 * 8 + to % 8;
            add(from, taken);
            add(taken | FOLLOWS, to);
            board[taken] = EMPTY;
        }
        else add(from | (promotion + 1) * 0x80, to);
        board[to] = promotion >= 0 ? side + 2 * TYPES.indexOf(PROMOTIONS.charAt(promotion))
                : board[from];
        board[from] = EMPTY;
        touched[from] = touched[to] = true;
        epSquare = type == PAWN && Math.abs(to - from) == 16 ? (from + to) / 2 : -1;
        side = 12 - side;
    }

    /** rookCol 7 castles short, 0 long. */
    private void castle(int rookCol, String san) {
        int row = side == 0 ? 7 : 0;
        int king = row * 8 + 4, rook = row * 8 + rookCol;
        int step = rookCol == 7 ? 1 : -1;
        if (board[king] != side + KING || board[rook] != side + ROOK || touched[king]
            || touched[rook]) throw new IllegalArgumentException(san);
        for (int sq = king + step; sq != rook; sq += step)
            if (board[sq] != EMPTY) throw new IllegalArgumentException(san);
        for (int sq = king; sq != king + 3 * step; sq += step)
            if (isAttacked(sq, 12 - side)) throw new IllegalArgumentException(san);
        add(king, king + 2 * step);
        add(rook | FOLLOWS, king + step);
        board[king + 2 * step] = board[king];
        board[king + step] = board[rook];
        board[king] = board[rook] = EMPTY;
        touched[king] = touched[rook] = true;
        epSquare = -1;
        side = 12 - side;
    }

    private static int square(char file, char rank, String san) {
        if (file < 'a' || file > 'h' || rank < '1' || rank > '8')
            throw new IllegalArgumentException(san);
        return ('8' - rank) * 8 + (file - 'a');
    }

    private void add(int fromEntry, int toEntry) {
        if (miniSize + 2 > mini.length) mini = Arrays.copyOf(mini, mini.length * 2);
        mini[miniSize++] = fromEntry;
        mini[miniSize++] = toEntry;
    }

    private static int sideOf(int value) {
        return value < 12 ? 0 : value < EMPTY ? 12 : -1;
    }

    /** Whether the piece on from may go to to, not yet asking about its own king. */
    private boolean canMove(int from, int to) {
        if (sideOf(board[to]) == sideOf(board[from])) return false;
        if (board[from] % 12 != PAWN) return attacks(from, to);
        int dir = sideOf(board[from]) == 0 ? -8 : 8;
        if (to % 8 != from % 8)
            return attacks(from, to) && (board[to] != EMPTY || to == epSquare);
        if (board[to] != EMPTY) return false;
        return to == from + dir || (to == from + 2 * dir && board[from + dir] == EMPTY
                                    && from / 8 == (dir < 0 ? 6 : 1));
    }

    /** Whether the piece on from attacks the square to, whatever stands there. */
    private boolean attacks(int from, int to) {
        int dr = to / 8 - from / 8, dc = to % 8 - from % 8;
        int adr = Math.abs(dr), adc = Math.abs(dc);
        boolean straight = dr == 0 || dc == 0, diagonal = adr == adc;
        switch (board[from] % 12 / 2) {
            case 0: // bishop
                return diagonal && isPathClear(from, to);
            case 1: // king
                return Math.max(adr, adc) == 1;
            case 2: // knight
                return adr * adc == 2;
            case 3: // pawn
                return adc == 1 && dr == (board[from] < 12 ? -1 : 1);
            case 4: // queen
                return (straight || diagonal) && isPathClear(from, to);
            default: // rook
                return straight && isPathClear(from, to);
        }
    }

    private boolean isPathClear(int from, int to) {
        if (from == to) return false;
        int step = Integer.signum(to / 8 - from / 8) * 8 + Integer.signum(to % 8 - from % 8);
        for (int sq = from + step; sq != to; sq += step)
            if (board[sq] != EMPTY) return false;
        return true;
    }

    private boolean isAttacked(int sq, int bySide) {
        for (int p = 0; p < 64; p++)
            if (sideOf(board[p]) == bySide && attacks(p, sq)) return true;
        return false;
    }

    /** Plays the move on a copy of the board and asks whether the mover's king is attacked. */
    private boolean leavesKingSafe(int from, int to) {
        int saved[] = board.clone();
        if (board[from] % 12 == PAWN && to == epSquare) board[from / 8 * 8 + to % 8] = EMPTY;
        board[to] = board[from];
        board[from] = EMPTY;
        boolean safe = true;
        for (int sq = 0; sq < 64; sq++)
            if (board[sq] == side + KING) safe = !isAttacked(sq, 12 - side);
        System.arraycopy(saved, 0, board, 0, 64);
        return safe;
    }
}
