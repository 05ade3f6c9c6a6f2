package lorviza.chess.pgnview;

import java.awt.Color;
import java.awt.Label;

/**
 * The custom layout: IDD_DIALOG2's image layout plus a clock for each side above the board and
 * the lists, filled from the selected game's WhiteClock and BlackClock tags.
 */
public class IDD_DIALOG3 extends IDD_DIALOG2 {

    private PgnView m_Parent = null;
    private Label IDC_WHITE_TIME;
    private Label IDC_BLACK_TIME;

    @Override
    public void setParent(PgnView pParent) {
        super.setParent(pParent);
        m_Parent = pParent;
    }

    @Override
    public boolean createControls() {
        if (!super.createControls()) return false;
        IDC_WHITE_TIME = createClock(45);
        IDC_BLACK_TIME = createClock(350);
        return true;
    }

    private Label createClock(int x) {
        Label clock = new Label("");
        clock.setForeground(Color.white);
        clock.setBackground(topFrColor);
        clock.setBounds(x, 40, 256, 20);
        m_Parent.add(clock);
        return clock;
    }

    @Override
    public void setWhiteTime(String sText) {
        IDC_WHITE_TIME.setText(sText);
    }

    @Override
    public void setBlackTime(String sText) {
        IDC_BLACK_TIME.setText(sText);
    }
}
