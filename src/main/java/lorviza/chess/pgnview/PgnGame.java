/*
 * Splits a game's movetext into three things: the main-line moves as one space-separated string,
 * with move numbers, NAGs and results removed; the comments; and the variations. Comments and
 * variations are stored against a count of the main-line moves read so far. One pass in the
 * constructor does all the splitting, and the getters only read what it built. The tag getters
 * give "" for a missing tag, so callers never see null from them. The changed flag only affects
 * the score text.
 */
package lorviza.chess.pgnview;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * One game of a PGN file: its tags and its movetext, with the main line's moves, and the comments
 * and variations found in the movetext kept by the ply they stand at.
 */
public class PgnGame {

    /**
     * The spaces around each result let the check match whole tokens only, so a move such as
     * "1-0x" is not taken for a result.
     */
    private static final String RESULTS = " 1-0 0-1 1/2-1/2 * ";

    private final Map<String, String> tags;
    private final String moves;
    private final StringBuilder clearMoves = new StringBuilder();
    /** Keyed by the number of main-line moves read before them. */
    private final Map<Integer, String> comments = new HashMap<>();
    /** Keyed by the ply they stand as alternatives to. */
    private final Map<Integer, String> variations = new HashMap<>();
    /**
     * A new game counts as changed, so its score carries a trailing "*" until setChanged(false).
     */
    private boolean changed = true;

    PgnGame(Map<String, String> tags, String moves) {
        this.tags = tags;
        this.moves = moves;
        int ply = 0;
        int i = 0, n = moves.length();
        while (i < n) {
            char c = moves.charAt(i);
            int end;
            if (c == '{' || c == ';') {
                // A brace comment ends at '}' and a ';' comment at the end of the line; either one
                // runs to the end of the text if it is not closed.
                end = moves.indexOf(c == '{' ? '}' : '\n', i);
                if (end < 0) end = n;
                append(comments, ply, moves.substring(i + 1, end).trim());
                i = end + 1;
            }
            else if (c == '(') {
                end = closingParenthesis(i);
                // A variation follows the move it replaces, which is the ply just read.
                append(variations, ply, moves.substring(i, Math.min(end + 1, n)));
                i = end + 1;
            }
            else if (Character.isWhitespace(c) || c == ')') {
                // A ')' can still be here when a variation was cut short, and it is skipped.
                i++;
            }
            else {
                end = i;
                // A token also ends where a comment or variation starts, so "e4{good}" gives the
                // move "e4".
                while (end < n && !Character.isWhitespace(moves.charAt(end))
                       && "{;(".indexOf(moves.charAt(end)) < 0)
                    end++;
                // Strips a leading move number with one or more dots: "3...Bf5" becomes "Bf5", and
                // a lone "3." becomes empty and is skipped below.
                String token = moves.substring(i, end).replaceFirst("^\\d+\\.+", "");
                i = end;
                if (token.length() == 0 || token.startsWith("$")
                    || RESULTS.contains(" " + token + " "))
                    continue;
                // Only counted moves raise ply, so after "1. e4 e5" a following comment is stored
                // under 2.
                if (ply++ > 0) clearMoves.append(' ');
                clearMoves.append(token);
            }
        }
    }

    /** The index of the ')' that closes the '(' at start, skipping comments; n when unclosed. */
    private int closingParenthesis(int start) {
        // Nesting is counted: for "(1... e5 (1... c5) d4)" depth goes 1, 2, 1 and the index of the
        // last ')' is returned.
        int depth = 0;
        for (int i = start; i < moves.length(); i++) {
            char c = moves.charAt(i);
            if (c == '{') {
                // Jumps over a brace comment so a ')' inside it is not counted; an unclosed '{'
                // ends the search.
                i = moves.indexOf('}', i);
                if (i < 0) break;
            }
            else if (c == '(') depth++;
            else if (c == ')' && --depth == 0) return i;
        }
        return moves.length();
    }

    private static void append(Map<Integer, String> map, int ply, String text) {
        // Several comments or variations at the same ply are joined with a single space.
        String before = map.get(ply);
        map.put(ply, before == null ? text : before + " " + text);
    }

    private String tag(String name) {
        String value = tags.get(name);
        return value == null ? "" : value;
    }

    public String getMoves() {
        return moves;
    }

    public String getClearMoves() {
        return clearMoves.toString();
    }

    public String getCommentAtMove(int ply) {
        return comments.get(ply);
    }

    public String getVariationAtMove(int ply) {
        return variations.get(ply);
    }

    public String getGameScore() {
        // For White "A", Black "B", Result "*" and changed set, this gives "A - B **".
        return tag("White") + " - " + tag("Black") + " " + tag("Result") + (changed ? "*" : "");
    }

    public String getGameDetails() {
        // Event, Site, Date and Round are joined with ", " in that order, and empty ones are left
        // out.
        StringBuilder details = new StringBuilder();
        StringTokenizer names = new StringTokenizer("Event Site Date Round");
        while (names.hasMoreTokens()) {
            String value = tag(names.nextToken());
            if (value.length() == 0) continue;
            if (details.length() > 0) details.append(", ");
            details.append(value);
        }
        return details.toString();
    }

    public String getTimeWhite() {
        return tag("WhiteClock");
    }

    public String getTimeBlack() {
        return tag("BlackClock");
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
