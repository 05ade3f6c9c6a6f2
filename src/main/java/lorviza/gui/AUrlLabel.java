/*
 * Shows text in a link colour and, when clicked, asks the applet context to open the stored
 * address in the named target frame. Until setTarget has supplied an applet and an address, a
 * click does nothing. The text turns yellow while the pointer is over it and goes back to the
 * normal colour when the pointer leaves.
 */
package lorviza.gui;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Label;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

/**
 * A label that works as a link: a click opens its address in the given target through the
 * applet's host, and the text changes colour while the pointer is over it.
 */
@SuppressWarnings("deprecation")
public class AUrlLabel extends Label {

    private static final Color OVER_COLOR = Color.yellow;

    private Applet applet;
    private String url;
    private String target;
    /**
     * Restored whenever the pointer leaves, so setNormalColor changes both the current and the
     * later colour.
     */
    private Color normalColor = Color.blue;

    public AUrlLabel(String text, int alignment) {
        super(text, alignment);
        setForeground(normalColor);
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                openTarget();
            }

            public void mouseEntered(MouseEvent e) {
                setForeground(OVER_COLOR);
            }

            public void mouseExited(MouseEvent e) {
                setForeground(normalColor);
            }
        });
    }

    public void setTarget(Applet applet, String url, String target) {
        this.applet = applet;
        this.url = url;
        this.target = target;
    }

    public void setNormalColor(Color color) {
        normalColor = color;
        setForeground(color);
    }

    private void openTarget() {
        if (applet == null || url == null) return;
        try {
            // Errors, such as a malformed address, are printed and the click is dropped.
            applet.getAppletContext().showDocument(new URL(url), target);
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }
}
