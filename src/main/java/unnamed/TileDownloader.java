/*
 * Downloads one map tile on its own thread and puts it in the map's tile cache. Each run makes up
 * to two attempts, five seconds apart. It reads a known content length exactly, or reads until the
 * end of the stream, and adds to the global byte counters. An empty body caches the no-image
 * placeholder and counts a failure. A successful attempt resets the RequestLimiter; when both
 * attempts fail, the thread calls waitForSlot on it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class TileDownloader
extends Thread {
    private String url;
    public Tile tile;
    private boolean aborted;
    private HttpConnection connection;
    private InputStream inputStream;
    private RequestLimiter limiter;
    private MainCanvas canvas;

    public TileDownloader(RequestLimiter limiter, String url, Tile tile, MainCanvas canvas) {
        this.aborted = false;
        this.url = url;
        this.tile = tile;
        this.canvas = canvas;
        this.limiter = limiter;
    }

    public final void run() {
        this.connection = null;
        this.inputStream = null;
        // two attempts; -1 marks success
        int attempt = 2;
        do {
            try {
                this.connection = (HttpConnection) Connector.open(this.url);
                int status = this.connection.getResponseCode();
                if (status != 200) {
                    // Any status other than 200 counts as a failed attempt.
                    throw new Exception();
                }
                // The URL length is counted as bytes sent.
                AppData.bytesSent += this.url.length();
                AppData.bytesTotal += this.url.length();
                this.canvas.showToast("Downloading tiles...", false, false);
                this.inputStream = this.connection.openInputStream();
                int len = (int) this.connection.getLength();
                byte[] data;
                // With a known length the body is read into a buffer of that size; with no length
                // it is copied byte by byte.
                if (len > 0) {
                    int n = 0;
                    int bytesRead = 0;
                    data = new byte[len];
                    while (bytesRead != len && n != -1) {
                        n = this.inputStream.read(data, bytesRead, len - bytesRead);
                        if (n == -1) {
                            throw new IOException(); // short: not a tile
                        }
                        bytesRead += n;
                        AppData.bytesReceived += n;
                        AppData.bytesTotal += n;
                    }
                } else {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    int b = 0;
                    while ((b = this.inputStream.read()) >= 0) {
                        output.write(b);
                        ++AppData.bytesReceived;
                        ++AppData.bytesTotal;
                    }
                    data = output.toByteArray();
                }
                if (data.length > 0) {
                    GeoMapHelper.computeTileBounds(this.tile);
                    this.tile.failedDownloads = 0;
                    this.tile.imageData = data;
                    MapCanvas.tileCache.put(this.tile.coordinateKey(), this.tile);
                } else {
                    // An empty body still ends the attempts and is cached with the placeholder
                    // image, so the tile is not treated as missing.
                    this.tile.failedDownloads++;
                    this.tile.image = Icons.mapNoImage;
                    MapCanvas.tileCache.put(this.tile.coordinateKey(), this.tile);
                }
                attempt = -1;
                limiter.reset();
            }
            catch (Exception txError) {
                // The first failure waits 5 s and retries; the second leaves attempt at 0 and ends
                // the loop.
                if (--attempt > 0) {
                    try {
                        Thread.sleep(5000L);
                    }
                    catch (InterruptedException wait) {}
                }
            }
            finally {
                try {
                    if (this.inputStream != null) {
                        this.inputStream.close();
                    }
                    if (this.connection != null) {
                        this.connection.close();
                    }
                }
                catch (IOException io) {
                }
                // The stream and connection are closed and the toast is cleared after every
                // attempt, successful or not.
                this.canvas.clearToast("Downloading tiles...", false);
            }
        } while (attempt > 0);
        // Only after both attempts failed does the thread wait on the limiter.
        if (attempt == 0) {
            limiter.waitForSlot();
        }
    }
}
