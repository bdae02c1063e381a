/*
 * Fetches one place's avatar with an HTTP POST and makes at most two attempts, 5 s apart. Users
 * are asked for by ui= and places of type 1 or 7 by li=. Any other type makes no request. On
 * success the raw bytes, the decoded image and the image date are stored on the place, and the
 * place joins AppData.placesWithAvatar. Whatever the outcome, the finally block clears the queued
 * flag, gives back the loader slot and asks the canvas to dispatch the next task and repaint.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Downloads the avatar of one queued place (MainCanvas.enqueueTask), then frees its slot and
 * starts the next queued download.
 */
public final class AvatarLoader
extends Thread {
    private static final String URL = "http://www.service.example/mob/v0242/get_avatar.php";
    private GeoCache place;
    private RequestLimiter limiter;
    private MainCanvas canvas;

    public AvatarLoader(RequestLimiter limiter, GeoCache place, MainCanvas canvas) {
        this.limiter = limiter;
        this.place = place;
        this.canvas = canvas;
    }

    public final void run() {
        try {
            // people are asked for by ui=, locations by li=
            String key = GeoCache.isUserType(this.place.type) ? "&ui=" : this.place.type == 1 || this.place.type == 7 ? "&li=" : null;
            // two attempts; -1 marks success
            int attempt = key == null ? 0 : 2;
            // The attempt count goes down on each failure, and success sets it to -1, which ends
            // the loop at once.
            while (attempt > 0) {
                HttpConnection connection = null;
                InputStream inputStream = null;
                try {
                    String body = "PHPSESSID=" + AppData.sessionId + key + this.place.recordId;
                    connection = (HttpConnection) Connector.open(URL);
                    connection.setRequestMethod(HttpConnection.POST);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream output = connection.openOutputStream();
                    output.write(body.getBytes());
                    output.close();
                    AppData.bytesSent += URL.length();
                    AppData.bytesTotal += URL.length();
                    // A status other than 200 throws, so it is handled as a failed attempt.
                    if (connection.getResponseCode() != 200) {
                        throw new Exception();
                    }
                    inputStream = connection.openInputStream();
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    int b;
                    // The body is read one byte at a time until the end of the stream, with no
                    // length limit.
                    while ((b = inputStream.read()) >= 0) {
                        data.write(b);
                    }
                    byte[] bytes = data.toByteArray();
                    AppData.bytesReceived += bytes.length;
                    AppData.bytesTotal += bytes.length;
                    // The image is decoded before any field of the place is set. Bytes that cannot
                    // be decoded throw first, leave the place unchanged and count as a failed
                    // attempt.
                    Image image = Image.createImage(bytes, 0, bytes.length);
                    this.place.imageData = bytes;
                    this.place.image = image;
                    // Copying latestImageDate records that the stored image matches the newest
                    // date known for the place.
                    this.place.imageDate = this.place.latestImageDate;
                    this.place.imageLoaded = true;
                    // The contains check keeps a reloaded avatar from being listed twice.
                    if (!AppData.placesWithAvatar.contains(this.place)) {
                        AppData.placesWithAvatar.addElement(this.place);
                    }
                    attempt = -1;
                    this.limiter.reset();
                }
                catch (Exception txError) {
                    // Trace: the first failure takes the count from 2 to 1, sleeps 5 s and
                    // retries. The second takes it to 0 and leaves the loop without sleeping.
                    if (--attempt > 0) {
                        try {
                            Thread.sleep(5000L);
                        }
                        catch (InterruptedException wait) {}
                    }
                }
                finally {
                    // The stream and connection are closed after every attempt, so a retry opens
                    // fresh ones.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (connection != null) {
                            connection.close();
                        }
                    }
                    catch (IOException io) {
                    }
                }
            }
        }
        finally {
            // a failed place may be queued again later
            this.place.imageQueued = false;
            // The slot is freed before dispatchTasks, so the dispatcher sees room for the next
            // queued download.
            synchronized (AppData.avatarQueue) {
                AppData.runningAvatarLoaders--;
            }
            this.canvas.dispatchTasks();
            this.canvas.repaint();
        }
    }
}
