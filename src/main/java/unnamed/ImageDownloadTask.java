/*
 * Fetches a banner image and its link in one HTTP POST and publishes them to the icon menu. The
 * form body carries the session id, the screen width and a version string. A non-200 response or
 * any exception ends the task silently with nothing new stored. When the response has a positive
 * Content-Length, exactly that many bytes are read; the X-Link header becomes
 * IconMenuScreen.placeHolderLink, the image is decoded into Icons.placeholderIcon, and
 * hasPlaceHolder is set last.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class ImageDownloadTask implements Runnable {
	public final void run() {
		InputStream input = null;
		OutputStream output = null;
		HttpConnection httpConnection = null;
		
		try {
			String url = "http://www.service.example/mob/v0242/desk_img.php";
			StringBuffer params = new StringBuffer();
			params.append("PHPSESSID").append('=').append(AppData.sessionId).append('&');
			params.append('w').append('=').append(ScreenLayout.screenWidth).append('&');
			params.append('v').append('=').append("0.243_No_240x320");
	
			httpConnection = (HttpConnection) Connector.open(url);
			httpConnection.setRequestMethod(HttpConnection.POST);
			
			httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			
			output = httpConnection.openOutputStream();
			output.write(params.toString().getBytes());
			output.close();
	
			int code = httpConnection.getResponseCode();
			// The traffic counters grow by the URL length here.
			AppData.bytesSent += url.length();
			AppData.bytesTotal += url.length();
			// The throw jumps to the empty catch, so any other status code is dropped without a
			// message.
			if (code != HttpConnection.HTTP_OK)
				throw new Exception();
			
			input = httpConnection.openInputStream();
			
			// getLength returns -1 when the length is unknown; that value and zero both skip the
			// body.
			int length = (int) httpConnection.getLength();
			if (length > 0){
				AppData.bytesReceived += length;
				AppData.bytesTotal += length;
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream imgData = new ByteArrayOutputStream();
				int read = 0;
				int index = 0;
				// Reads chunks of at most 1024 bytes, never past the declared length, and stops
				// early at end of stream; 2500 bytes arrive as 1024, 1024 and 452.
				while (index < length && (read = input.read(buffer, 0, Math.min(buffer.length, length - index))) != -1) {
					imgData.write(buffer, 0, read);
					index += read;
				}
				byte[] imgRaw = imgData.toByteArray();
				
				try {
					IconMenuScreen.placeHolderLink = httpConnection.getHeaderField("X-Link");
				} catch (Exception e1) {}
				
				// If decoding throws, the flag stays false even though the link header may already
				// be stored.
				Icons.placeholderIcon = Image.createImage(imgRaw, 0, imgRaw.length);
				IconMenuScreen.hasPlaceHolder = true;
			}
		} catch (Exception e) {
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
				}
			if (output != null)
				try {
					output.close();
				} catch (IOException e) {
				}
			if (httpConnection != null)
				try {
					httpConnection.close();
				} catch (IOException e) {
				}
		}
	}

}
