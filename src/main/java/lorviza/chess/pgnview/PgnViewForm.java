package lorviza.chess.pgnview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;

/**
 * The window layout PgnView builds itself with: the board, the lists, the navigation buttons and
 * the labels. IDD_DIALOG1 is the old layout, IDD_DIALOG2 the new one and IDD_DIALOG3 the custom one.
 */
public interface PgnViewForm {

    void setParent(PgnView pParent);

    void setPieceSize(int iSize);

    void setTextBgColor(Color tbcolor);

    void setTopFgColor(Color tcolor);

    boolean createControls();

    void createButtons();

    ChessBoard getChessCanvas();

    Component getRefreshButton();

    Component getBackButton();

    Component getEndButton();

    Component getNextButton();

    Component getStartButton();

    Component getSaveButton();

    Component getMovesList();

    List getGamesList();

    List getFilesList();

    void selectMove(int iIndex, boolean bFlag);

    void removeAllMoves();

    int getSelectedMove();

    void setGame(PgnGame CurrentGame);

    void setWhiteTime(String sText);

    void setBlackTime(String sText);

    Label getEventLabel();

    Label getUpdateLabel();

    void paint(Graphics g);
}
