// STAND-IN (stubs/): the SMS network of the phone; sms:// messages go to the stub server.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * STAND-IN for the phone's SMS network. It replaces the class of the same name in
 * microemu-jsr-120 2.0.3 (whose open() returns null, so sms:// does nothing) and must come ahead
 * of that jar on the classpath; MicroEmulator's Connector loads "org.microemu.cldc.sms.Connection"
 * for the sms scheme. Each sent text message (number and text) is posted to /sms on the stub server,
 * reached through the JVM's HTTP proxy settings (http.proxyHost / http.proxyPort).
 */
public class Connection implements MessageConnection, ClosedConnection {
	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection c = new Connection();
		c.address = name;
		return c;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type))
			return null;
		Text t = new Text();
		t.setAddress(address);
		return t;
	}

	public int numberOfSegments(Message msg) {
		return msg instanceof TextMessage ? 1 + String.valueOf(((TextMessage) msg).getPayloadText()).length() / 160 : 0;
	}

	public Message receive() throws IOException {
		throw new IOException("receiving is not supported by the stand-in SMS network");
	}

	public void send(Message msg) throws IOException {
		if (!(msg instanceof TextMessage))
			throw new IOException("only text messages are supported");
		String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
		if (host == null || port == null)
			throw new IOException("no SMS network: http.proxyHost/http.proxyPort are not set");
		String to = msg.getAddress() == null ? address : msg.getAddress();
		String body = "to=" + enc(to.replaceFirst("^sms://", "")) + "&tx=" + enc(((TextMessage) msg).getPayloadText());
		HttpURLConnection http = (HttpURLConnection) new URL("http://sms.example/sms")
				.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port))));
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.getBytes("US-ASCII"));
		}
		int code = http.getResponseCode();
		http.disconnect();
		if (code != 200)
			throw new IOException("SMS not delivered: HTTP " + code);
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
	}

	public void setMessageListener(MessageListener l) throws IOException {
	}

	public void close() throws IOException {
	}

	static class Text implements TextMessage {
		private String address, text;
		private final Date timestamp = new Date();

		public String getAddress() { return address; }
		public void setAddress(String a) { address = a; }
		public Date getTimestamp() { return timestamp; }
		public String getPayloadText() { return text; }
		public void setPayloadText(String t) { text = t; }
	}
}
