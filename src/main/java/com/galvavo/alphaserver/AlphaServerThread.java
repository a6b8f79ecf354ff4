/*
 * Serves one client connection per thread: run reads the request up to its closing csp tag, answer
 * picks the plug-in class by the inner request's tag, checks the session unless the request is
 * authority requestsid or logout, and runs a fresh plug-in instance. The answer goes back framed
 * by csp tags, and the socket is always closed. Static counters shared by all threads track the
 * running threads, their peak and the total time of finished requests. The second constructor
 * gives a thread without socket that only carries a user and client for plug-ins, as during setup.
 */
package com.galvavo.alphaserver;

import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libsi.xml.Util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves one connection: reads one request up to its closing csp tag, checks the session, lets the plug-in of the
 * request's tag answer, and writes the answer framed by the csp tags.
 */
public class AlphaServerThread extends Thread {
	private static final Logger LOG = Logger.getLogger(AlphaServerThread.class.getName());
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * These counters are only touched in static synchronized methods, so they share the class
	 * lock.
	 */
	private static int numRunningThreads;
	private static int maxThreads;
	private static long numRequests;
	private static long requestMillis;

	private Socket socket;
	private SessionDataset session;
	private long userId;
	/**
	 * Stays 1 until a session supplies the client.
	 */
	private long client = 1;

	public AlphaServerThread(Socket socket) {
		this.socket = socket;
	}

	/** A thread without connection, acting as the given user (0 is the system, for setup()). */
	public AlphaServerThread(long userId, long client) {
		this.userId = userId;
		this.client = client;
	}

	public long getUserId() {
		return userId;
	}

	public long getClient() {
		return client;
	}

	public SessionDataset getSession() {
		return session;
	}

	public static synchronized int getNumRunnungThreads() {
		return numRunningThreads;
	}

	public static synchronized int getMaxThreads() {
		return maxThreads;
	}

	/** The average time of a request in ms. */
	public static synchronized long getAverageThreadTime() {
		// Integer division, e.g. three requests totalling 1000 ms give 333.
		return numRequests == 0 ? 0 : requestMillis / numRequests;
	}

	/**
	 * delta is +1 at start and -1 at end; only the end counts a request and adds its time, while
	 * the peak is checked on every call.
	 */
	private static synchronized void count(int delta, long millis) {
		numRunningThreads += delta;
		maxThreads = Math.max(maxThreads, numRunningThreads);
		if (delta < 0) {
			numRequests++;
			requestMillis += millis;
		}
	}

	public void run() {
		long start = System.currentTimeMillis();
		// Counted before anything can fail; the finally block undoes it, so the running count
		// stays balanced when the connection is lost.
		count(1, 0);
		try {
			String request = readRequest();
			String answer = answer(request);
			OutputStream out = socket.getOutputStream();
			out.write(("<csp version=\"1.0\">\n" + answer + "</csp>\n").getBytes(UTF8));
			out.flush();
		} catch (IOException e) {
			LOG.fine("Connection lost: " + e.getMessage());
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				LOG.fine(e.getMessage());
			}
			count(-1, System.currentTimeMillis() - start);
		}
	}

	/** Reads up to the closing csp tag, which the client does not end with a line break. */
	private String readRequest() throws IOException {
		Reader in = new InputStreamReader(socket.getInputStream(), UTF8);
		StringBuilder request = new StringBuilder();
		int c;
		// Stops at end of stream or right after "</csp>"; the string is built only when a '>'
		// arrives, not for every char. A stream that ends early returns what was read.
		while ((c = in.read()) >= 0) {
			request.append((char) c);
			if (c == '>' && request.toString().endsWith("</csp>")) {
				break;
			}
		}
		return request.toString();
	}

	/** Returns the plug-in's answer lines for a request, or an ERR line. */
	private String answer(String request) {
		// The inner request starts at the first '<' after the first line break, skipping the csp
		// line, e.g. "<csp sid=\"..\">\n<email pid=\"7\" action=\"signature.readall\" />\n</csp>"
		// gives lineData "<email pid=\"7\" ... />\n" and tag "email".
		int tagStart = request.indexOf('<', Math.max(request.indexOf('\n'), 0));
		int end = request.lastIndexOf("</csp>");
		String lineData = request.substring(tagStart < 0 ? 0 : tagStart, end > tagStart ? end : request.length());
		// The tag is the text after '<' up to the first whitespace, '/' or '>'.
		String tag = lineData.length() > 1 ? lineData.substring(1).split("[\\s/>]", 2)[0] : "";
		String pid = Util.getParam(lineData, "pid");
		String action = Util.getParam(lineData, "action");
		Class<? extends AbstractAlphaServerPlugin> pluginClass = AlphaServer.getPluginClass(tag);
		if (pluginClass == null) {
			return error(tag, pid, "Unknown Error: unknown tag");
		}
		// The sid is read from the whole request; requestsid and logout run without a session,
		// keeping userId 0 and client 1.
		if (!(tag.equals("authority") && (action.equals("requestsid") || action.equals("logout")))) {
			session = Sessions.getInstance().get(Util.getParam(request, "sid"));
			if (session == null) {
				return error(tag, pid, IAlphaConstants.CSP_NO_VALID_SESSION);
			}
			userId = session.getUserId();
			client = session.getClient();
		}
		try {
			// A new instance per request, with its fields set before activate.
			AbstractAlphaServerPlugin plugin = pluginClass.newInstance();
			plugin.thread = this;
			plugin.pds = new PluginDataset(tag, pluginClass);
			plugin.lineData = lineData;
			String answer = plugin.activate(socket, lineData);
			plugin.deactivate();
			// A null or empty answer is turned into an ERR line naming the action.
			if (answer == null || answer.length() == 0) {
				return error(tag, pid, "Unknown Error: action " + action);
			}
			return answer;
		} catch (Throwable e) {
			LOG.log(Level.WARNING, "Request failed: " + tag + " " + action, e);
			return error(tag, pid, "Unknown Error: " + e.getMessage());
		}
	}

	private static String error(String tag, String pid, String message) {
		// A null message becomes "null"; quotes and line breaks are replaced so the text stays in
		// one attribute on one line, e.g. bad "x" plus a line break plus y becomes bad 'x' y.
		String text = String.valueOf(message).replace('"', '\'').replace('\n', ' ');
		return "<" + tag + " pid=\"" + pid + "\" result=\"ERR\" message=\"" + text + "\" />\n";
	}
}
