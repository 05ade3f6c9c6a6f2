/*
 * Checks how the viewer reads PGN files: the first load, and refresh reading only when the
 * modification time changes unless alwaysreload is set. It also covers keeping the chosen game and
 * move across a reload, falling back to today.pgn, gzip and zip input, and a watcher thread that
 * reloads on a timer. Each test writes files into a temporary folder, starts a TestHost there, and
 * waits for the loader thread with awaitLoad before checking the lists or the board. Reads are
 * counted through the status messages the host records.
 */
package lorviza.chess.pgnview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading, reloading and watching PGN files. */
class LoaderTest {

    /**
     * Has no result token at its end, so each test appends one, or more moves and then one.
     */
    private static final String GAME = "[White \"A\"]\n[Black \"B\"]\n[Result \"*\"]\n\n1. e4 e5 2. Nf3 Nc6";
    /**
     * Starts with blank lines so it can follow GAME as a second game in the same file.
     */
    private static final String OTHER = "\n\n[White \"C\"]\n[Black \"D\"]\n[Result \"*\"]\n\n1. d4 *\n";

    private static void write(Path file, String text, long modifiedMillis) throws Exception {
        Files.writeString(file, text);
        // The modification time is set explicitly, so two writes two seconds apart count as
        // different versions whatever the file system's clock does.
        Files.setLastModifiedTime(file, FileTime.fromMillis(modifiedMillis));
    }

    private static int downloads(TestHost host) {
        // Each completed read reports this status once, so the count equals the number of reads: 1
        // after start plus a refresh of an unchanged file.
        return (int) host.statuses.stream().filter(s -> s.equals("100% downloaded.")).count();
    }

    @Test
    void refreshReloadsAGrownFileKeepingGameAndMove(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("live.pgn");
        write(file, GAME + " *\n", 1_000_000_000_000L);
        TestHost host = new TestHost(dir, "file2load", "live.pgn");
        host.start();
        List games = host.form.getGamesList();
        // The trailing '*' after the result marks a game whose moves have not been gone through to
        // the end.
        assertEquals("1. A - B **", games.getItem(0));
        host.key(KeyEvent.VK_DOWN, 0);
        // Ctrl with the right arrow jumps to the last move, which clears that mark.
        host.key(KeyEvent.VK_RIGHT, KeyEvent.CTRL_MASK);
        assertEquals("1. A - B *", games.getItem(0), "the end clears the mark");
        // One step back from the end leaves the position after 2. Nf3, the second row of the move
        // list.
        host.key(KeyEvent.VK_LEFT, 0);
        int before[] = host.board();

        TestHost.click(host.form.getRefreshButton());
        host.awaitLoad();
        assertEquals(1, downloads(host), "an unchanged file is not read again");

        write(file, GAME + " 3. Bb5 a6 *\n", 1_000_000_002_000L);
        TestHost.click(host.form.getRefreshButton());
        host.awaitLoad();
        assertEquals(2, downloads(host));
        // The grown game has new moves, so the mark comes back, while the game, move row 1 and the
        // board stay as they were.
        assertEquals("1. A - B **", games.getItem(0));
        assertEquals(0, games.getSelectedIndex());
        assertEquals(1, ((List) host.form.getMovesList()).getSelectedIndex());
        assertArrayEquals(before, host.board());
        host.stop();
    }

    @Test
    void refreshOfAFileThatLostTheSelectedGameLeavesTheViewerWorking(@TempDir Path dir)
            throws Exception {
        Path file = dir.resolve("live.pgn");
        write(file, GAME + OTHER, 1_000_000_000_000L);
        TestHost host = new TestHost(dir, "file2load", "live.pgn");
        host.start();
        host.key(KeyEvent.VK_DOWN, 0);
        host.key(KeyEvent.VK_DOWN, 0);
        // The file now holds only the first game, so the selected second game no longer exists.
        write(file, GAME + " *\n", 1_000_000_002_000L);
        TestHost.click(host.form.getRefreshButton());
        host.awaitLoad();
        // The private flag shows the move list was marked for repainting after the reload.
        assertEquals(true, host.field("repaintMoves"));
        host.key(KeyEvent.VK_DOWN, 0);
        // A further step down still works and lands on the only game.
        assertEquals(0, host.form.getGamesList().getSelectedIndex());
        host.stop();
    }

    @Test
    void withoutAFileListTodayPgnLoads(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("today.pgn"), OTHER);
        // No file2load parameter is given.
        TestHost host = new TestHost(dir);
        host.start();
        assertEquals("1. C - D **", host.form.getGamesList().getItem(0));
        host.stop();
    }

    @Test
    void alwaysReloadReadsAnUnchangedFile(@TempDir Path dir) throws Exception {
        write(dir.resolve("live.pgn"), GAME + " *\n", 1_000_000_000_000L);
        TestHost host = new TestHost(dir, "file2load", "live.pgn", "alwaysreload", "yes");
        host.start();
        TestHost.click(host.form.getRefreshButton());
        host.awaitLoad();
        // alwaysreload yes makes the refresh read the file again though its time is unchanged, so
        // two reads are counted.
        assertEquals(2, downloads(host));
        host.stop();
    }

    @Test
    void choosingAFileLoadsIt(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("one.pgn"), GAME + " *\n");
        Files.writeString(dir.resolve("two.pgn"), OTHER + OTHER);
        TestHost host = new TestHost(dir, "file2load", "one.pgn*two.pgn");
        PgnView view = host.start();
        List files = host.form.getFilesList();
        files.select(1);
        // Selecting the second entry and sending an action from the file list loads two.pgn, whose
        // two games replace the list.
        view.actionPerformed(new ActionEvent(files, ActionEvent.ACTION_PERFORMED, ""));
        host.awaitLoad();
        assertEquals(2, host.form.getGamesList().getItemCount());
        assertEquals("1. C - D **", host.form.getGamesList().getItem(0));
        host.stop();
    }

    @Test
    void zipAndGzipFilesLoad(@TempDir Path dir) throws Exception {
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(dir.resolve("g.gz")))) {
            out.write((GAME + OTHER).getBytes());
        }
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(dir.resolve("z.zip")))) {
            out.putNextEntry(new ZipEntry("first.pgn"));
            out.write(OTHER.getBytes());
            out.putNextEntry(new ZipEntry("second.pgn"));
            out.write((GAME + OTHER).getBytes());
        }
        // zipmethod 1 reads the file as gzip, giving both games of GAME followed by OTHER.
        TestHost gzip = new TestHost(dir, "file2load", "g.gz", "zipmethod", "1");
        gzip.start();
        assertEquals(2, gzip.form.getGamesList().getItemCount());
        gzip.stop();
        TestHost zip = new TestHost(dir, "file2load", "z.zip", "zipmethod", "0");
        zip.start();
        // zipmethod 0 reads the zip archive, and only the first entry's single game appears,
        // though the second entry holds two.
        assertEquals(1, zip.form.getGamesList().getItemCount());
        zip.stop();
    }

    @Test
    void watcherRefreshesAndStopsWhenTheFileIsGone(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("live.pgn");
        write(file, GAME + " *\n", 1_000_000_000_000L);
        TestHost host = new TestHost(dir, "file2load", "live.pgn", "reloadtime", "1");
        host.start();
        write(file, GAME + OTHER, 1_000_000_002_000L);
        Thread watcher = (Thread) host.field("watcherThread");
        // Polls up to 50 times at 100 ms, about five seconds, for the watcher with a one-second
        // reload time to pick up the second game.
        for (int i = 0; i < 50 && host.form.getGamesList().getItemCount() < 2; i++)
            Thread.sleep(100);
        assertEquals(2, host.form.getGamesList().getItemCount());
        Files.delete(file);
        // Once the file is gone the watcher thread ends; the join waits up to five seconds.
        watcher.join(5000);
        assertFalse(watcher.isAlive());
        host.stop();

        // live.pgn was deleted above, so this host starts with no file to read.
        TestHost trying = new TestHost(dir, "file2load", "live.pgn", "reloadtime", "1",
                                       "alwaystry", "yes");
        trying.start();
        watcher = (Thread) trying.field("watcherThread");
        watcher.join(2500);
        // After two and a half seconds with the file still missing, alwaystry keeps the watcher
        // thread running.
        assertTrue(watcher.isAlive(), "alwaystry keeps watching");
        trying.stop();
    }
}
