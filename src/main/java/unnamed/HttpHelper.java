/*
 * Sends form-encoded HTTP POSTs with retries paced by a shared RequestLimiter, and adds each
 * attempt's traffic to the AppData counters. A failed attempt calls limiter.waitForSlot, and the
 * loop tries again while limiter.isReady() is true; a read response resets the limiter. setLimiter
 * must run before any post, since the limiter is used without a null check. cancelRequested drops
 * exactly one request after its connection opens.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpHelper {
	public static boolean cancelRequested = false;
	private static RequestLimiter limiter;

	public static void setLimiter(RequestLimiter limiter) {
		HttpHelper.limiter = limiter;
	}

	/**
	 * Letters and digits pass through, and everything else becomes '%' plus hex. A space (0x20)
	 * gives "%20", and a tab gets a leading zero: "%09". From 0xA0 up, the output is "%5Cu" plus
	 * four hex digits, so 0xE9 gives "%5Cu00e9". Null input returns null.
	 */
	public static String urlEncode(String str) {
		if (str != null) {
			StringBuffer sbuf = new StringBuffer();
			int len = str.length();
			int i = 0;
			try {
				while (len > i) {
					int ch = str.charAt(i++);
					if (('0' <= ch && ch <= '9') || ('A' <= ch && ch <= 'Z')
							|| ('a' <= ch && ch <= 'z')) {
						sbuf.append((char) ch);
					} else {
						sbuf.append("%");
						if (ch <= 0x000F) {
							sbuf.append("0");
						}
						if (ch >= 0xA0 && ch <= 0xFF) {
							sbuf.append("5Cu00"
									+ Integer.toHexString(ch));
						} else if (ch >= 0x100 && ch <= 0x0FFF) {
							sbuf.append("5Cu0" + Integer.toHexString(ch));
						} else if (ch > 0x0FFF) {
							sbuf.append("5Cu" + Integer.toHexString(ch));
						} else {
							sbuf.append(Integer.toHexString(ch));
						}
					}
				}
			} catch (Exception ex) {

			}
			return sbuf.toString();
		}
		return null;
	}

	public static String post(String url, String body, boolean readResponse) {
		return postRequest(url, body, readResponse,
				"application/x-www-form-urlencoded");
	}

	private static String postRequest(String url, String body, boolean readResponse,
			String contentType) {
		HttpConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		do {
			int sentBytes = 0;
			int receivedBytes = 0;
			try {
				try {
					// Only the URL length is counted as sent, not the body.
					sentBytes += url.length();

					if (readResponse)
						conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
					else
						conn = (HttpConnection) Connector.open(url, Connector.WRITE, true);

					conn.setRequestMethod(HttpConnection.POST);
					// Content-Type is must to pass parameters in POST Request
					conn.setRequestProperty("Content-Type", contentType);

					// a pending flag drops this request without sending it
					if (cancelRequested) {
						// Clearing the flag makes the cancel apply to this one request.
						cancelRequested = false;
						return null;
					}
					if (body != null) {
						os = conn.openOutputStream();
						os.write(body.getBytes());
						os.close();
					}
					int responseCode = conn.getResponseCode();

					// Status codes of 400 and up are thrown as IOException so they take the retry
					// path below.
					if (responseCode >= HttpConnection.HTTP_BAD_REQUEST)
						throw new IOException();

					if (readResponse) {
						is = conn.openInputStream();

						int chr;
						StringBuffer sb = new StringBuffer();
						// The reply is read one byte at a time, each byte cast to a char, so
						// multi-byte characters come out as separate chars.
						while ((chr = is.read()) != -1) {
							{
								sb.append((char) chr);
							}
						}
						receivedBytes += sb.length();
						limiter.reset();
						return sb.toString();
					} else {
						return null;
					}

				} catch (SecurityException e) {
					// A SecurityException (network permission refused) is rethrown at once, with
					// no retry.
					throw e;
				} catch (Exception e) {
					// After any other failure, waits on the limiter; the loop condition then
					// decides whether to retry or return null.
					limiter.waitForSlot();
				}
			} finally {
				// traffic counters are updated after every attempt
				AppData.bytesReceived += receivedBytes;
				AppData.bytesSent += sentBytes;
				AppData.bytesTotal += receivedBytes + sentBytes;
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
					os = null;
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
					is = null;
				}

				if (conn != null) {
					try {
						conn.close();

					} catch (IOException e) {
					}
					conn = null;
				}
			}
		} while (limiter.isReady());
		return null;
	}
}
