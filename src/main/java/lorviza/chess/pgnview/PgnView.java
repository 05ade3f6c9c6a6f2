/*
 * Views chess games from PGN files in an applet. init reads applet parameters, builds one of three
 * control forms, wires listeners and starts a PgnFileLoader, whose downloaded text comes back
 * through processPgnFile to fill the games list. Selecting a game turns it into packed move
 * entries in moves. Next and back navigation then replay or undo those entries on the ChessBoard,
 * keeping the square values each entry overwrote in savedValues so it can be reversed. nMoves[nm]
 * counts applied entries, m_iListIndex the move selected in the list, and iGameStates remembers
 * each game's position across reloads; an optional watcher thread refreshes the file periodically.
 */
package lorviza.chess.pgnview;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Acts as its own listener for buttons, lists and keys, and as the Runnable of the reload watcher
 * thread.
 */
@SuppressWarnings("deprecation")
public class PgnView extends Applet
        implements ActionListener, KeyListener, Runnable, ItemListener {

    // //////////////////////////
    // Member Variables //
    // //////////////////////////
    private PgnViewForm ctrls;
    /**
     * Document base; relative file names from file2load are resolved against it.
     */
    public URL baseURL;
    private PgnFileLoader fileLoader;
    /**
     * Two ints per entry: bits 0x3f hold a square 0..63 (column = sq % 8, row = sq / 8), bit 0x40
     * on the first int marks an entry applied together with the one before it, and bits 0x380
     * select a replacement value for the moved piece. 1000 ints allow 500 entries.
     */
    private int moves[] = new int[1000];
    /**
     * Parallel to moves: the board values that stood on the from and to squares before the entry
     * was applied, written by onButtonNextMove and read back when undoing.
     */
    private int savedValues[] = new int[1000];
    private PgnGame pgnGames[];
    /**
     * Number of ints used in moves, so the game has sizeofmoves / 2 entries.
     */
    private int sizeofmoves = 0;

    // /for refresh data...
    private int nMoves[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private int nm = 0;
    /**
     * List position of the current move; it can lag nMoves[nm] because a flagged entry advances
     * the board without advancing the list.
     */
    private int m_iListIndex = 0;
    private boolean bReloadAlways = false;
    private boolean m_bShowRect = true;
    private int iPieceSize;
    private int m_iGameSelected;

    // ///////////////////////
    // Multiple Files Load //
    // ///////////////////////
    public String m_sFiles2Load[] = new String[100];

    public String m_sDescript[] = new String[100];
    public int m_iFiles2Load = 0;
    public int m_iDescript = 0;

    /**
     * Set from getHost in init: 0 exits the applet, 1 restricts the applet to one file, one
     * description and the IDD_DIALOG1 form.
     */
    private int m_iPosType = 0;
    private int m_iSelectedFile = 0;

    private int iReloadTime = 0;
    private Thread watcherThread = null;
    private boolean bThreadGoOn = true;
    private boolean bAlwaysTryToRefresh;

    /**
     * -1 means plain setURL; any other value is passed to the loader with the URL.
     */
    private int zipMethod = -1;
    /**
     * Cleared while a reload replays moves so the board and list repaint once at the end instead
     * of on every step.
     */
    private boolean repaintMoves = true;
    /**
     * One saved m_iListIndex per game; null while a new file is loading.
     */
    private int iGameStates[];
    private boolean bPreserveState = true;
    private int iSelGameBeforeReload;
    /**
     * 9999 means the user was on the last move, so a reload lands on the new last move.
     */
    private int iSelMoveBeforeReload;

    /**
     * Quotient and remainder written by getHost.
     */
    int m_iLd = 64;
    int m_iLr = 32;

    @SuppressWarnings("unused")
    private static final String MSG_LATEST_PGN_VERSION =
            "You already have the latest version of the PGN file.";
    private static final String MSG_CONTAINS_VARIATIONS =
            "Game contains variations.";
    private static final String MSG_REFRESHING = "Refreshing...";
    @SuppressWarnings("unused")
    private static final String MSG_PGN_UPTODATE = "The pgn file is up to date.";
    @SuppressWarnings("unused")
    private static final String MSG_PGN_CHANGED =
            "The pgn file has been updated. Press \"Refresh\" to load the "
                    + "latest version.";

    // //////////////
    // Constants //
    // //////////////
    public static final String VERSION = "1.62";

    // //////////////////
    // Constructors //
    // //////////////////
    public PgnView() {
        // Listens on the applet itself; registerListeners adds the same listener to each control
        // because key events go to whichever component has focus.
        addKeyListener(this);
    }



    // ////////////////
    // check files //
    // ////////////////

    private void initFiles2Load() {
        try {
            int j = 0;
            // A missing parameter makes new String(null) throw, so the catch falls back to a
            // single today.pgn.
            String s = new String(getParameter("file2load"));
            StringTokenizer tokens = new StringTokenizer(s, "*");
            // Files are separated by '*' and capped at the array size, e.g. "a.pgn*b.pgn" gives
            // two entries.
            while (tokens.hasMoreTokens() && j < 100) {
                m_sFiles2Load[j++] = tokens.nextToken();
            }
            m_iFiles2Load = j;

        } catch (Exception e) {
            m_sFiles2Load[0] = "today.pgn";
            m_iFiles2Load = 1;
        }
    }

    private void initDescription() {
        try {
            int j = 0;
            // Same '*' splitting as initFiles2Load; a missing parameter leaves no descriptions.
            String s = new String(getParameter("description"));
            StringTokenizer tokens = new StringTokenizer(s, "*");
            while (tokens.hasMoreTokens() && j < 100) {
                m_sDescript[j++] = tokens.nextToken();
            }
            m_iDescript = j;

        } catch (Exception e) {
            m_sDescript[0] = "";
            m_iDescript = 0;
        }
    }

    // ///////////////
    // file type //
    // ///////////////
    private int getHost(String s, int inILH) {
        int count = s.length();
        char ac[] = new char[count];
        s.getChars(0, count, ac, 0);
        int j2 = 0;
        // Position-weighted character sum, e.g. "ab" gives 1*97 + 2*98 = 293.
        for (int i2 = 0; i2 < count; i2++)
            j2 += (i2 + 1) * ac[i2];

        m_iLd = inILH / j2;
        m_iLr = inILH % j2;
        // Returns 0 unless inILH is an exact multiple of the sum; otherwise the last decimal digit
        // of the quotient, e.g. 2637 = 9 * 293 returns 9 and 2930 returns 0 (quotient 10).
        if (inILH % j2 != 0)
            return 0;
        else return (inILH / j2) % 10;
    }

    private String getStringParameter(String name, String defValue) {
        try {
            String value = getParameter(name);
            if (value == null) return defValue;
            return value;
        } catch (Exception exception) {

            return defValue;
        }
    }

    private int getIntParameter(String name, int defValue, int radix) {
        try {
            String value = getParameter(name);
            // A missing parameter reaches parseInt as null and throws, so the default is returned
            // for both absent and malformed values.
            return Integer.parseInt(value, radix);
        } catch (Exception exception) {

            return defValue;
        }
    }

    public void init() {
        baseURL = getDocumentBase();
        String host = baseURL.getHost().toLowerCase();
        // Pages opened from disk have an empty host, which is replaced so getHost never divides by
        // a zero sum.
        if (host.length() == 0) host = "localfile";
        System.out.println(host);
        try {
            // The lic parameter is parsed in base 21; any failure leaves m_iPosType at 0.
            m_iPosType =
                    getHost(host, Integer.parseInt(getParameter("lic"), 21));
        } catch (Exception _ex) {
        };
        // A local page whose check gave 0 is given type 2 instead of exiting.
        if (host.equals("localfile") && m_iPosType == 0) {
            m_iLr = m_iPosType;
            m_iLd = m_iLr + 2;
            m_iPosType += 2;
        }
        if (m_iPosType == 0) // // if anything's wrong, exit.
        {
            System.exit(1);
        }
        initFiles2Load();
        initDescription();
        if (m_iPosType == 1) {
            if (m_iDescript > 1) m_iDescript = 1;
            if (m_iFiles2Load > 1) m_iFiles2Load = 1;
        }

        zipMethod = getIntParameter("zipmethod", -1, 10);

        setBackground(new Color(getIntParameter("bgcolor", 0xcccccc, 16)));
        setForeground(new Color(getIntParameter("fgcolor", 0x000000, 16)));

        iPieceSize = getIntParameter("squaresize", 32, 10);

        // Seconds to milliseconds; 0 or an unparsable value disables the watcher thread.
        iReloadTime = getIntParameter("reloadtime", 0, 10) * 1000;
        String alwaysReloadString = getStringParameter("alwaysreload", "no");
        String bShowRectString = getStringParameter("showrect", "yes");
        String bFollowMouseString = getStringParameter("followmouse", "yes");
        String alwaysTryString = getStringParameter("alwaystry", "no");
        String guiString = getStringParameter("gui", "new");


        // /////////////////
        // create form //
        // /////////////////

        if (guiString.equalsIgnoreCase("old") || m_iPosType == 1) {
            ctrls = new IDD_DIALOG1();
        }
        else if (guiString.equalsIgnoreCase("custom")) {
            ctrls = new IDD_DIALOG3();
        }
        else {
            ctrls = new IDD_DIALOG2();
        }

        ctrls.setParent(this);
        ctrls.setPieceSize(iPieceSize);
        ctrls.setTextBgColor(new Color(getIntParameter("txtcolor", 0xffffe6,
                                                       16)));
        ctrls.setTopFgColor(new Color(getIntParameter("topcolor", 0x3b3c4e,
                                                      16)));

        // The canvas is set up only after createControls has built it, and buttons are created
        // after the canvas, before registerListeners needs them.
        ctrls.createControls();
        ctrls.getChessCanvas().setPieceSize(iPieceSize);
        ctrls.getChessCanvas().init(this, baseURL);
        ctrls.createButtons();

        if (alwaysTryString.equalsIgnoreCase("YES"))
            bAlwaysTryToRefresh = true;
        else bAlwaysTryToRefresh = false;

        // Unlike alwaystry, these comparisons are case-sensitive.
        if (alwaysReloadString.equals("yes")) bReloadAlways = true;
        else bReloadAlways = false;
        // "never" only hides the Refresh button; the watcher thread can still refresh.
        if (alwaysReloadString.equals("never")) ctrls.getRefreshButton().setVisible(false);

        if (bShowRectString.equals("yes")) m_bShowRect = true;
        else m_bShowRect = false;
        ctrls.getChessCanvas().setShowRect(m_bShowRect);

        if (bFollowMouseString.equals("yes")) ctrls.getChessCanvas()
        .setFollowMouse(true);
        else ctrls.getChessCanvas().setFollowMouse(false);
        registerListeners();

        // Loading starts only after the form exists because the loaded text fills its games list.
        doInitialDownload();

        if (iReloadTime > 0) {
            watcherThread = new Thread(this);
            watcherThread.start();
        }

    }

    private void registerListeners() {
        ctrls.getChessCanvas().addKeyListener(this);
        ctrls.getBackButton().addKeyListener(this);
        ctrls.getEndButton().addKeyListener(this);
        ctrls.getNextButton().addKeyListener(this);
        ctrls.getStartButton().addKeyListener(this);
        ctrls.getRefreshButton().addKeyListener(this);
        if (ctrls.getMovesList() instanceof java.awt.List) // // no support for
        // grid yet,
        // so add
        // listeners to
        // the List
        // component only
        // for now.
        ((java.awt.List) ctrls.getMovesList()).addItemListener(this);
        ctrls.getMovesList().addKeyListener(this);
        ctrls.getGamesList().addKeyListener(this);
        ctrls.getGamesList().addItemListener(this);
        // Some forms have no files list, so its listener is optional.
        if (ctrls.getFilesList() != null)
            ctrls.getFilesList().addActionListener(this);
    }

    // ///////////////////////
    // Move navigation //
    // ///////////////////////
    private void onBackMove(boolean updateGUI) {
        // The list index moves back only when an entry was actually undone, keeping it at 0 at the
        // start.
        if (onButtonLastMove()) m_iListIndex--;


        if (updateGUI) ctrls.selectMove(m_iListIndex, repaintMoves);

    }

    private void onBeginMove() {
        // Undoes entries until none remain; callers reset m_iListIndex themselves.
        while (nMoves[nm] > 0)
            onButtonLastMove();

        if (repaintMoves) ctrls.getChessCanvas().repaint();

    }

    /**
     * Undoes one move. savedValues holds what stood on both squares before the move, so the board
     * is restored by moving from posTo back to posFrom.
     */
    private boolean onButtonLastMove() {
        if (nMoves[nm] > 0) {
            nMoves[nm]--;
            int posFrom = moves[nMoves[nm] * 2] & 0x3f;
            int posTo = moves[nMoves[nm] * 2 + 1] & 0x3f;
            ChessBoard chessBoard = ctrls.getChessCanvas();


            chessBoard.doMove(posTo, savedValues[nMoves[nm] * 2 + 1], posFrom,
                              savedValues[nMoves[nm] * 2]);

            // A flagged entry was applied with its predecessor, so the predecessor is undone too.
            if ((moves[nMoves[nm] * 2] & 0x40) == 0x40) onButtonLastMove();

            if (nMoves[nm] == 0) {

                chessBoard.setStartSquare(-1, -1);
            }
            else if (m_bShowRect) {
                int rectStartSq, rectEndSq;
                // When the last remaining entry is flagged, the highlight shows the entry before
                // it, matching what onButtonNextMove highlighted for that pair.
                if ((moves[(nMoves[nm] - 1) * 2] & 0x40) == 0x40) {
                    rectStartSq = moves[(nMoves[nm] - 2) * 2] & 0x3f;
                    rectEndSq = moves[(nMoves[nm] - 2) * 2 + 1] & 0x3f;
                }
                else {
                    rectStartSq = moves[(nMoves[nm] - 1) * 2] & 0x3f;
                    rectEndSq = moves[(nMoves[nm] - 1) * 2 + 1] & 0x3f;
                }
                int startCol = rectStartSq % 8;
                int startRow = rectStartSq / 8;
                int endCol = rectEndSq % 8;
                int endRow = rectEndSq / 8;
                chessBoard.setStartSquare(startCol, startRow);
                chessBoard.setEndSquare(endCol, endRow);
            }
            if (repaintMoves) chessBoard.repaint();

            return true; // // did the last move
        }
        else {
            return false; // // no moves left
        }
    }

    private boolean isOnLastMove() {
        // Compares applied entries with the entry count, so an empty game counts as being on the
        // last move.
        return nMoves[nm] >= sizeofmoves / 2;
    }

    private boolean onButtonNextMove() {

        ChessBoard chessBoard = ctrls.getChessCanvas();
        if (nMoves[nm] < sizeofmoves / 2) {
            int entry = nMoves[nm] * 2;
            int posFrom = moves[entry] & 0x3f;
            int posTo = moves[entry + 1] & 0x3f;
            savedValues[entry] = chessBoard.getSquareValue(posFrom);
            savedValues[entry + 1] = chessBoard.getSquareValue(posTo);
            int toValue = savedValues[entry];
            // The moved piece may be replaced: 0x80, 0x100, 0x180 and 0x200 select 8, 4, 0 and 10,
            // plus 12 when the saved value is 12 or more, e.g. value 14 with 0x100 becomes 16.
            if ((moves[entry] & 0x380) == 0x80)
                toValue = toValue < 12 ? 8 : 8 + 12;
            else if ((moves[entry] & 0x380) == 0x100)
                toValue = toValue < 12 ? 4 : 4 + 12;
            else if ((moves[entry] & 0x380) == 0x180)
                toValue = toValue < 12 ? 0 : 0 + 12;
            else if ((moves[entry] & 0x380) == 0x200) toValue =
                    toValue < 12 ? 10 : 12 + 10;

            chessBoard.doMove(posFrom, GameParser.EMPTY, posTo, toValue);

            nMoves[nm]++;
            // A following flagged entry is applied at once; that recursive call sets its own
            // highlight, which this call then overwrites with the first entry's squares.
            if (nMoves[nm] < sizeofmoves / 2) if ((moves[nMoves[nm] * 2] & 0x40) == 0x40) onButtonNextMove();


            int startCol = posFrom % 8;
            int startRow = posFrom / 8;
            int endCol = posTo % 8;
            int endRow = posTo / 8;
            if (m_bShowRect) {
                chessBoard.setStartSquare(startCol, startRow);
                chessBoard.setEndSquare(endCol, endRow);
            }
            if (repaintMoves) chessBoard.repaint();

            // Reaching the end of a game marked changed clears the mark and strips the trailing
            // "*" from its list row, reselecting the row after its text is replaced.
            if (nMoves[nm] >= sizeofmoves / 2 &&
                pgnGames[m_iGameSelected].isChanged()) {
                pgnGames[m_iGameSelected].setChanged(false);
                String gameString =
                        ctrls.getGamesList().getItem(m_iGameSelected);
                if (gameString.endsWith("*")) {
                    ctrls.getGamesList().replaceItem(gameString.substring(
                            0, gameString.length() - 1), m_iGameSelected);
                    ctrls.getGamesList().select(m_iGameSelected);
                }
            }
            return true;
        }
        else {
            return false;
        }

    }

    private void onEndMove() {
        // Steps until every entry is applied; onNextMove stops nowhere else, and each successful
        // step advances m_iListIndex.
        while (nMoves[nm] < sizeofmoves / 2)
            onNextMove(false);

        ctrls.selectMove(m_iListIndex, repaintMoves);
    }

    private void onNextMove(boolean updateGUI) {
        // No game selected, including the -2 set during a reload.
        if (m_iGameSelected < 0) return;
        if (onButtonNextMove()) m_iListIndex++;

        if (updateGUI) ctrls.selectMove(m_iListIndex, repaintMoves);

        showMoveComments();
    }

    private void showMoveComments() {
        if (pgnGames == null) return;
        if (m_iGameSelected < 0 || m_iGameSelected >= pgnGames.length) return;

        // The comment belongs to the current move but the variation to the next one, and a
        // variation takes priority in the label.
        String cmText = pgnGames[m_iGameSelected].getCommentAtMove(
                m_iListIndex);
        String varText = pgnGames[m_iGameSelected].getVariationAtMove(
                m_iListIndex + 1);

        if (cmText == null) cmText = "";
        if (varText == null) varText = "";

        if (varText.length() > 0) {

            ctrls.getUpdateLabel().setText(varText);
        }
        else {

            ctrls.getUpdateLabel().setText(cmText);
        }
    }

    private void startLoader(int index) {
        try {
            // Resolves the file name against the document base, e.g. "games/today.pgn" next to the
            // page.
            URL url = new URL(baseURL, m_sFiles2Load[index]);
            if (zipMethod == -1)
                fileLoader.setURL(url);
            else
                fileLoader.setURLAndMethod(url, zipMethod);
            fileLoader.startThread(false);
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    private void doInitialDownload() {

        if (m_iFiles2Load <= 0) return;

        fileLoader = new PgnFileLoader(this);

        startLoader(0);
    }

    private void downloadFile(int index) {

        onBeginMove();

        // Undoes the board first so the next game starts from a clean position.
        ctrls.removeAllMoves();
        m_iListIndex = 0;
        sizeofmoves = 0;
        // Null makes onSelectGame ignore list events until processPgnFile builds states for the
        // new file.
        iGameStates = null;

        startLoader(index);
    }

    private void resetFlags() {

        iSelMoveBeforeReload = m_iListIndex;
        iSelGameBeforeReload = m_iGameSelected;

        // Marking the end, not a number, lets a longer reloaded game open at its new last move,
        // e.g. 30 of 30 becomes 32 of 32.
        if (isOnLastMove()) iSelMoveBeforeReload = 9999;

        sizeofmoves = 0;
    }

    public boolean onRefresh() {

        // A load already running makes this a no-op returning false, so refreshes never overlap.
        if (fileLoader.getLoadThread() == null) {

            fileLoader.startThread(!bReloadAlways);
            return true;
        }
        return false;
    }

    private void onSelectGame() {
        // A new file is loading: its games have no states yet.
        if (iGameStates == null) return;

        // Stores the outgoing game's position before switching.
        if (m_iGameSelected >= 0 && m_iGameSelected < iGameStates.length) {
            iGameStates[m_iGameSelected] = m_iListIndex;
        }

        int index = ctrls.getGamesList().getSelectedIndex();
        // Reselecting the same game keeps its board; only a different index reparses.
        if (m_iGameSelected == index) return;

        m_iGameSelected = index;

        showStatus("Game " + (index + 1) + " Selected.");

        ctrls.getEventLabel().setText(pgnGames[index].getGameDetails());

        ctrls.removeAllMoves();

        // processPgnGame rewinds the board to the start, so m_iListIndex is reset below before
        // goToPosition replays to the saved position.
        processPgnGame(pgnGames[index]);


        ctrls.setGame(pgnGames[index]);

        ctrls.setWhiteTime(pgnGames[index].getTimeWhite());
        ctrls.setBlackTime(pgnGames[index].getTimeBlack());

        m_iListIndex = 0;
        goToPosition(iGameStates[m_iGameSelected]);
    }

    private void onSelectMove() {
        goToPosition(ctrls.getSelectedMove());
    }

    private void goToPosition(int pos) {
        int nLastMove = m_iListIndex;

        // Steps one move at a time toward pos and stops as soon as a step leaves the index
        // unchanged, so a target past the end, such as 9999, stops on the last move.
        if (pos > m_iListIndex) {
            while (pos != m_iListIndex) {
                onNextMove(false);

                if (nLastMove == m_iListIndex)
                    break;
                else
                    nLastMove = m_iListIndex;
            }
        }
        else {
            while (pos != m_iListIndex) {
                onBackMove(false);

                if (nLastMove == m_iListIndex)
                    break;
                else
                    nLastMove = m_iListIndex;
            }
        }
        ctrls.selectMove(m_iListIndex, repaintMoves);
    }

    // ///////////
    // paint //
    // ///////////
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // The host may paint before init has built the form.
        if (ctrls != null) ctrls.paint(g);
    }

    // /////////////////
    // file loading //
    // /////////////////
    public void processPgnFile(String str) {


        if (str == null || str.length() == 0) return;

        resetFlags();

        // -2 matches no list index, so the onSelectGame call below always reparses the restored
        // game and skips saving state for it.
        m_iGameSelected = -2;

        int i, n = 0;
        PgnGame[] oldPgnGames = pgnGames;
        pgnGames = PgnUtils.parsePgnFile(str);

        n = pgnGames.length;

        for (i = 0; i < n; i++) {
            // A reloaded game keeps an unchanged mark when the old game was unchanged and its move
            // text has the same length.
            if (oldPgnGames != null && i < oldPgnGames.length && i < pgnGames.length && oldPgnGames[i] != null && !oldPgnGames[i].isChanged() && oldPgnGames[i].getMoves() != null && pgnGames[i].getMoves() != null && oldPgnGames[i].getMoves().length() == pgnGames[i].getMoves().length()) {
                pgnGames[i].setChanged(false);
            }

            String strToAdd = i + 1 + ". " + pgnGames[i].getGameScore();

            // Rows are replaced only when their text differs, and extra old rows are removed
            // afterwards, so a list with the same games is left as it is.
            if (ctrls.getGamesList().getItemCount() > i) {

                if (!ctrls.getGamesList().getItem(i).equals(strToAdd)) {
                    ctrls.getGamesList().replaceItem(strToAdd, i);
                }
            } else
                ctrls.getGamesList().add(strToAdd);
        }

        while (n < ctrls.getGamesList().getItemCount())
            ctrls.getGamesList().remove(n);

        ctrls.getUpdateLabel().setText("");

        // Without preserved state every game starts at position 0; otherwise the array grows with
        // zeros for new games and keeps old positions.
        if (!bPreserveState || iGameStates == null) {
            iGameStates = new int[n];
            for (i = 0; i < n; i++)
                iGameStates[i] = 0;

        }
        else {
            int oldIGameStatesLen = iGameStates.length;
            if (n > oldIGameStatesLen) {
                int newIGameStates[] = new int[n];
                for (i = 0; i < n; i++) {
                    if (i < oldIGameStatesLen) newIGameStates[i] =
                            iGameStates[i];
                    else newIGameStates[i] = 0;
                }
                iGameStates = newIGameStates;
            }
            // Restores the previously selected game and move with repainting suppressed, then
            // repaints once.
            if (iSelGameBeforeReload >= 0 && iSelGameBeforeReload < n) {

                ctrls.getGamesList().select(iSelGameBeforeReload);
                repaintMoves = false;
                onSelectGame();
                if (iSelMoveBeforeReload == 9999)
                    onEndMove();
                else
                    goToPosition(iSelMoveBeforeReload);
                repaintMoves = true;
                ctrls.getChessCanvas().repaint();
                ctrls.getMovesList().repaint();
            }
        }
    }

    public void processPgnGame(PgnGame pgngame) {

        // A null parser leaves moves and the board as they were and only reports the message.
        GameParser gameParser = PgnUtils.parsePgnGame(pgngame);
        if (gameParser == null) {
            showStatus(MSG_CONTAINS_VARIATIONS);
            return;
        }
        onBeginMove();
        // Copies the parser's packed entries into moves, two ints per entry.
        sizeofmoves = gameParser.getMiniSize();
        for (int i = 0; i < sizeofmoves; i++)
            moves[i] = gameParser.getMiniMoveAt(i);

    }

    // ///////////////////
    // Thread Events //
    // ///////////////////
    public void run() {
        Thread.currentThread().setName("FileWatcher");
        int iFailedTries = 0;

        while (bThreadGoOn) {
            try {
                // Sleeps first, so the first refresh comes one interval after init.
                Thread.sleep(iReloadTime);

                ctrls.getUpdateLabel().setText(MSG_REFRESHING);
                onRefresh();


                // Without alwaystry, a zero last-modified value counts as a failed try; ten in a
                // row end the loop, and any success resets the count.
                if (!bAlwaysTryToRefresh && fileLoader.getLastModified() == 0) {
                    System.out.print(" " + ++iFailedTries);
                    if (iFailedTries >= 10) // // after 10 unsuccessful trials, stop
                    {
                        System.out.println("Stop listening...");
                        bThreadGoOn = false;
                    }
                    continue;

                }
                else iFailedTries = 0;
            } catch (Exception e) {
                // Exceptions, including interruption of the sleep, are printed and the loop
                // continues.
                e.printStackTrace(System.out);
            }

        }
        System.out.println("Out of Watcher...");
    }

    // /////////////////
    // Applet Events //
    // /////////////////
    public void setBytesDownloaded(double dPercent) {
        try {
            if (dPercent < 0)
                return;
            // A fraction becomes a whole percent, e.g. 0.427 shows "42% downloaded."; negative
            // values are ignored.
            showStatus((int) (dPercent * 100) + "% downloaded.");
            // When the saved move is 0 the progress is drawn on the board, otherwise shown in the
            // update label.
            if (iSelMoveBeforeReload == 0)
                ctrls.getChessCanvas().setShowingPercent(dPercent);
            else
                ctrls.getUpdateLabel().setText(
                        (int) (dPercent * 100) + "% downloaded.");

        } catch (Exception e) {
            System.out.println("dPercent:" + dPercent);
        }
    }

    @Override
    public void stop() {

        // Clears the loop flag before stopping the thread so a watcher that survives will not loop
        // again.
        bThreadGoOn = false;
        if (watcherThread != null) {
            watcherThread.stop();
            watcherThread = null;
        }
        System.gc ();
    }

    @Override
    public void update(Graphics g) {

        // Calls paint directly so the area is not cleared first, as Component.update would do.
        paint(g);
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == ctrls.getMovesList()) {
            onSelectMove();
        }
        else if (evt.getSource() == ctrls.getFilesList()) {

            // Choosing a file resets the board and moves and loads that file.
            m_iSelectedFile = ctrls.getFilesList().getSelectedIndex();
            downloadFile(m_iSelectedFile);
        }
        else if (evt.getSource() == ctrls.getRefreshButton()) {

        	System.gc();
        	onRefresh();
        }
        else if (evt.getSource() == ctrls.getNextButton()) {

        	onNextMove(true);
        }
        else if (evt.getSource() == ctrls.getBackButton()) {

        	onBackMove(true);
        }
        else if (evt.getSource() == ctrls.getStartButton()) {

            onBeginMove();
            // onBeginMove leaves the list index alone, so it is reset here to match the rewound
            // board.
            m_iListIndex = 0;
            ctrls.selectMove(0, repaintMoves);
        }
        else if (evt.getSource() == ctrls.getEndButton()) {


            onEndMove();
        }
        else if (evt.getSource() == ctrls.getSaveButton()) {
            try {
                // Opens the selected PGN file in a new browser window; failures are ignored.
                URL url = new URL(baseURL, m_sFiles2Load[m_iSelectedFile]);
                getAppletContext().showDocument(url, "_blank");
            } catch (Exception e) {
            }
        }
    }

    public void keyReleased(KeyEvent e) {

    }

    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_F12:

                ctrls.getUpdateLabel().setText("");
                break;

            case KeyEvent.VK_LEFT:
                // The modifiers must equal CTRL_MASK exactly, so Ctrl+Shift+Left acts as plain
                // Left.
                if (e.getModifiers() == InputEvent.CTRL_MASK) {
                    onBeginMove();
                    m_iListIndex = 0;
                    ctrls.selectMove(0, repaintMoves);
                }
                else {
                    onBackMove(true);
                }
                break;

            case KeyEvent.VK_RIGHT:

                if (e.getModifiers() == InputEvent.CTRL_MASK) {
                    onEndMove();
                }
                else {
                    onNextMove(true);
                }

                break;

            case KeyEvent.VK_DOWN:
                // With no game selected, including just after a load, Down selects the first game.
                if (m_iGameSelected < 0) {
                    ctrls.getGamesList().select(0);
                    onSelectGame();
                }
                else if (m_iGameSelected < ctrls.getGamesList()
                        .getItemCount() - 1) {
                    ctrls.getGamesList().select(m_iGameSelected + 1);
                    onSelectGame();
                }
                break;

            case KeyEvent.VK_UP:
                if (m_iGameSelected > 0) {
                    ctrls.getGamesList().select(m_iGameSelected - 1);
                    onSelectGame();
                }
                break;

        }

        // Every key is consumed, including those not handled above.
        e.consume();
    }

    public void keyTyped(KeyEvent e) {

    }

    public void setThreadGoOn(boolean b) {
        // False ends the watcher loop after its current sleep.
        bThreadGoOn = b;
    }

    public boolean getAlwaysTryToRefresh() {
        return bAlwaysTryToRefresh;
    }

    public void itemStateChanged(ItemEvent e) {
        // Games list events switch games and moves list events jump to the selected move.
        if (e.getSource() == ctrls.getGamesList())
            onSelectGame();
        else if (e.getSource() == ctrls.getMovesList()) onSelectMove();
    }

}
