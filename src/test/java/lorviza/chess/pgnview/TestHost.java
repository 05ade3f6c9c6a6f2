/*
 * Plays the browser side for PgnView: it takes the page parameters, answers the document and code
 * base from a folder, and records each status and shown document. start must run first. It sets
 * the stub, gives the frame native resources, calls init, reads the private form by reflection and
 * waits for the first load. The other helpers then drive the view and read its board, and stop
 * ends it.
 */
package lorviza.chess.pgnview;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the browser's applet plug-in in tests: a page with no host in a folder, its
 * parameters, and a record of the statuses and documents the applet asks it to show.
 */
@SuppressWarnings("deprecation")
class TestHost implements AppletStub, AppletContext {

    final Map<String, String> params = new HashMap<>();
    /**
     * Synchronized so statuses added from another thread and read in the test do not clash.
     */
    final List<String> statuses = Collections.synchronizedList(new ArrayList<>());
    final List<String> shownDocuments = new ArrayList<>();
    private final Path dir;
    private final Frame frame = new Frame();
    PgnView view;
    PgnViewForm form;

    /** nameValues: parameter names and values, in pairs. */
    TestHost(Path dir, String... nameValues) {
        this.dir = dir;
        // Names and values alternate, so an odd count leaves the last name without a value and
        // fails with an index error.
        for (int i = 0; i < nameValues.length; i += 2)
            params.put(nameValues[i], nameValues[i + 1]);
    }

    PgnView start() throws Exception {
        view = new PgnView();
        // The stub must be set before init, since getParameter and the bases come through it.
        view.setStub(this);
        frame.add(view);
        // addNotify creates the native peers of the frame and its children, so the view can build
        // its components and images as on a page.
        frame.addNotify();
        view.init();
        // ctrls is private in PgnView, so it is read by reflection once init has built it.
        form = (PgnViewForm) field("ctrls");
        awaitLoad();
        return view;
    }

    void stop() {
        view.stop();
        frame.dispose();
    }

    Object field(String name) throws Exception {
        Field f = PgnView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(view);
    }

    void awaitLoad() throws Exception {
        Thread loading = ((PgnFileLoader) field("fileLoader")).getLoadThread();
        // No thread means nothing is loading; otherwise wait up to ten seconds and go on even if
        // it is still running.
        if (loading != null) loading.join(10000);
    }

    void key(int keyCode, int modifiers) {
        // Calls keyPressed directly instead of posting to the event queue, so the effect is
        // complete when key returns.
        view.keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, modifiers, keyCode,
                                     KeyEvent.CHAR_UNDEFINED));
    }

    static void click(Component c) {
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED,
                                  MouseEvent.MOUSE_CLICKED })
            c.dispatchEvent(new MouseEvent(c, id, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
    }

    int[] board() {
        int squares[] = new int[64];
        for (int sq = 0; sq < 64; sq++)
            squares[sq] = form.getChessCanvas().getSquareValue(sq);
        return squares;
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        try {
            // A file URL for index.html in the folder, so relative file names resolve inside it.
            return dir.resolve("index.html").toUri().toURL();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public URL getCodeBase() {
        return getDocumentBase();
    }

    public String getParameter(String name) {
        return params.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().createImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.emptyEnumeration();
    }

    public void showDocument(URL url) {
        // With no target the request is recorded as "_self".
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        // Recorded as the address, a space and the target, the form the tests compare.
        shownDocuments.add(url + " " + target);
    }

    public void showStatus(String status) {
        statuses.add(status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
