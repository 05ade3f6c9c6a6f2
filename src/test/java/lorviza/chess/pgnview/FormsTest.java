/*
 * Drives the viewer through its three form layouts on the example folder. It checks which form
 * class each gui parameter picks, and that the board, game list, file list and buttons are in
 * place. It also checks that buttons, link labels and clock labels act on the shown game. Each
 * test builds a TestHost through start, which loads two files with their descriptions and selects
 * the first game, and stop ends it after every test.
 */
package lorviza.chess.pgnview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import lorviza.gui.AUrlLabel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The three layouts on the example page, and their buttons, links and clocks. */
class FormsTest {

    private static final Path EXAMPLE = Path.of("example");
    private TestHost host;

    private PgnView start(String gui) throws Exception {
        // The '*' separates list entries, so the two files get the two descriptions in order; the
        // file list shows them numbered from 1, as "2. Blitz Evening".
        host = new TestHost(EXAMPLE, "file2load", "sample.pgn*second.pgn", "description",
                            "Club Championship*Blitz Evening", "gui", gui);
        PgnView view = host.start();
        // One step down selects the first game, so every test begins at its start position.
        host.key(KeyEvent.VK_DOWN, 0);
        return view;
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void eachLayoutOpensWithBoardListsAndButtons() throws Exception {
        String[][] layouts = { { "old", "IDD_DIALOG1" }, { "new", "IDD_DIALOG2" },
                               { "custom", "IDD_DIALOG3" } };
        for (String[] layout : layouts) {
            PgnView view = start(layout[0]);
            assertEquals(layout[1], host.form.getClass().getSimpleName());
            assertEquals(view, host.form.getChessCanvas().getParent());
            assertEquals(2, host.form.getGamesList().getItemCount());
            assertEquals("2. Blitz Evening", host.form.getFilesList().getItem(1));
            assertTrue(host.form.getNextButton().getParent() != null);
            assertArrayEquals(GameParser.startPosition(), host.board());
            // Each layout needs its own host; the last one is also stopped by stop after the test.
            host.stop();
        }
    }

    @Test
    void imageButtonsStepThroughTheGame() throws Exception {
        start("new");
        TestHost.click(host.form.getNextButton());
        // After white's first move the pawn has left e2, square 52 in the canvas numbering.
        assertEquals(GameParser.EMPTY, host.board()[52]); // e2
        TestHost.click(host.form.getEndButton());
        int end[] = host.board();
        TestHost.click(host.form.getBackButton());
        // One step back from the end must differ from the end position, which shows the back
        // button undid a move.
        assertFalse(Arrays.equals(end, host.board()));
        TestHost.click(host.form.getStartButton());
        assertArrayEquals(GameParser.startPosition(), host.board());
    }

    @Test
    void oldLayoutButtonsStepThroughTheGame() throws Exception {
        PgnView view = start("old");
        Component next = host.form.getNextButton();
        assertTrue(next instanceof Button);
        // The old layout's buttons are plain AWT buttons, so the test sends the action event the
        // view handles, with the button as source and its command string.
        view.actionPerformed(new ActionEvent(next, ActionEvent.ACTION_PERFORMED, ">"));
        assertEquals(6, host.board()[36]); // a white pawn on e4
        view.actionPerformed(new ActionEvent(host.form.getStartButton(),
                                             ActionEvent.ACTION_PERFORMED, "|<"));
        assertArrayEquals(GameParser.startPosition(), host.board());
    }

    @Test
    void saveButtonOpensTheLoadedFile() throws Exception {
        start("new");
        TestHost.click(host.form.getSaveButton());
        // The save button asks for the loaded file, resolved against the document base, in a new
        // window.
        assertEquals(List.of(new URL(host.getDocumentBase(), "sample.pgn") + " _blank"),
                     host.shownDocuments);
    }

    @Test
    void linkLabelsOpenTheirAddressInANewWindow() throws Exception {
        PgnView view = start("new");
        for (Component c : view.getComponents())
            if (c instanceof AUrlLabel) TestHost.click(c);
        assertEquals(List.of("http://pgnviewer.example:8080/index_chess.html _blank",
                                       "http://society.example/ _blank"),
                     host.shownDocuments);
    }

    @Test
    void customLayoutShowsTheSelectedGamesClocks() throws Exception {
        PgnView view = start("custom");
        String clocks = "";
        for (Component c : view.getComponents())
            if (c.getClass() == Label.class && c.getY() == 40)
                clocks += ((Label) c).getText() + " ";
        assertEquals("1:25:13 1:31:40 ", clocks);
    }
}
