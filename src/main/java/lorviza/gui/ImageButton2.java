/*
 * Swaps between its three images as the mouse enters, leaves, presses and releases, and repaints
 * each time. A press followed by a release inside the button fires the action listeners. Releasing
 * outside shows the resting image and fires nothing, so dragging off the button cancels the click.
 */
package lorviza.gui;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A button drawn from three images: one at rest, one while the pointer is over it and one while
 * it is pressed. A click sends an ActionEvent whose source is the button.
 */
public class ImageButton2 extends Canvas {

    private Image shown;
    /**
     * Every listener added is held in one AWTEventMulticaster chain, which starts as null.
     */
    private ActionListener actionListener;

    public ImageButton2(Image normal, Image over, Image pressed) {
        shown = normal;
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                showImage(over);
            }

            public void mouseExited(MouseEvent e) {
                showImage(normal);
            }

            public void mousePressed(MouseEvent e) {
                showImage(pressed);
            }

            public void mouseReleased(MouseEvent e) {
                // The release point is checked against the bounds because AWT delivers the release
                // to the pressed component even after the pointer has left it.
                boolean inside = contains(e.getPoint());
                showImage(inside ? over : normal);
                if (inside && actionListener != null)
                    actionListener.actionPerformed(new ActionEvent(
                            ImageButton2.this, ActionEvent.ACTION_PERFORMED, ""));
            }
        });
    }

    public void addActionListener(ActionListener listener) {
        actionListener = AWTEventMulticaster.add(actionListener, listener);
    }

    private void showImage(Image image) {
        shown = image;
        repaint();
    }

    @Override
    public void paint(Graphics g) {
        // The image is stretched to the current size, and passing this as the observer repaints it
        // while it is still loading.
        if (shown != null) g.drawImage(shown, 0, 0, getWidth(), getHeight(), this);
    }
}
