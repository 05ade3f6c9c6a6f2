package lorviza.chess.pgnview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the games of a PGN file and plays a game's moves.
 */
public class PgnUtils {

    private static final Pattern TAG = Pattern.compile("\\[\\s*(\\w+)\\s+\"(.*)\"\\s*\\]");

    /** Each game is a section of tag lines followed by its movetext. */
    public static PgnGame[] parsePgnFile(String text) {
        List<PgnGame> games = new ArrayList<>();
        Map<String, String> tags = new HashMap<>();
        StringBuilder moves = new StringBuilder();
        for (String line : text.split("\r\n|\r|\n")) {
            Matcher tag = TAG.matcher(line.trim());
            if (tag.matches()) {
                if (moves.length() > 0) {
                    games.add(new PgnGame(tags, moves.toString()));
                    tags = new HashMap<>();
                    moves.setLength(0);
                }
                tags.put(tag.group(1), tag.group(2).replace("\\\"", "\"").replace("\\\\", "\\"));
            }
            else if (line.trim().length() > 0) {
                moves.append(line).append('\n');
            }
        }
        if (moves.length() > 0 || !tags.isEmpty()) games.add(new PgnGame(tags, moves.toString()));
        return games.toArray(new PgnGame[0]);
    }

    /** Null when a move of the game's main line cannot be read or played. */
    public static GameParser parsePgnGame(PgnGame game) {
        try {
            return new GameParser(game.getClearMoves());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
