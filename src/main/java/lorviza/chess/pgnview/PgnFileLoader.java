package lorviza.chess.pgnview;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

/**
 * Reads a PGN file on a thread of its own, reporting progress to PgnView and handing it the text.
 * The file may be plain, a zip archive (its first entry is read) or gzip.
 */
public class PgnFileLoader implements Runnable {

    private final PgnView parent;
    private URL url;
    private int zipMethod = -1;
    private volatile Thread loadThread = null;
    private boolean onlyIfModified;
    private volatile long lastModified = 0;
    /** The last-modified time of the last text handed to PgnView. */
    private long loadedModified = 0;

    public PgnFileLoader(PgnView parent) {
        this.parent = parent;
    }

    public void setURL(URL url) {
        setURLAndMethod(url, -1);
    }

    /** zipMethod 0 reads a zip archive, 1 a gzip file; any other value a plain file. */
    public void setURLAndMethod(URL url, int zipMethod) {
        this.url = url;
        this.zipMethod = zipMethod;
    }

    /** With onlyIfModified, a file known to be unchanged since the last load is not read again. */
    public synchronized void startThread(boolean onlyIfModified) {
        this.onlyIfModified = onlyIfModified;
        loadThread = new Thread(this, "PgnFileLoader");
        loadThread.start();
    }

    public Thread getLoadThread() {
        return loadThread;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void run() {
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            long modified = connection.getLastModified();
            if (onlyIfModified && modified != 0 && modified == loadedModified) {
                lastModified = modified;
                return;
            }
            byte data[] = read(connection);
            lastModified = modified;
            loadedModified = modified;
            parent.processPgnFile(new String(data, StandardCharsets.ISO_8859_1));
        } catch (Exception e) {
            e.printStackTrace(System.out);
            lastModified = 0;
            if (!parent.getAlwaysTryToRefresh()) parent.setThreadGoOn(false);
        } finally {
            loadThread = null;
        }
    }

    private byte[] read(URLConnection connection) throws IOException {
        long length = connection.getContentLengthLong();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte buffer[] = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                if (out.size() < length) parent.setBytesDownloaded((double) out.size() / length);
            }
        }
        if (length > 0) parent.setBytesDownloaded(1.0);
        byte data[] = out.toByteArray();
        if (zipMethod == 0) {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
            if (zip.getNextEntry() == null) throw new IOException("Empty zip archive: " + url);
            return zip.readAllBytes();
        }
        if (zipMethod == 1)
            return new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
        return data;
    }
}
