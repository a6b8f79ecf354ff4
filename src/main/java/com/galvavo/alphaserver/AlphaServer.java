package com.galvavo.alphaserver;

import com.galvavo.alphaserver.address.AddressSQLPlugin;
import com.galvavo.alphaserver.authority.AuthoritySQLPlugin;
import com.galvavo.alphaserver.calendar.CalendarSQLPlugin;
import com.galvavo.alphaserver.email.EMailSQLPlugin;
import com.galvavo.alphaserver.emailbayesfilter.BayesFilterServerPlugin;
import com.galvavo.alphaserver.emailrulefilter.RuleFilterServerPlugin;
import com.galvavo.alphaserver.folder.FolderSqlPlugin;
import com.galvavo.alphaserver.main.MainSQLPlugin;
import com.galvavo.alphaserver.property.PropertySQLPlugin;
import com.galvavo.alphaserver.safe.SafeSQLPlugin;
import com.galvavo.alphaserver.todo.TodoSQLPlugin;
import com.galvavo.lib.sql.DBConnection;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The AlphaServer: serves the AlphaAgent clients' requests from its SQL database.
 * <p>
 * Start: {@code java com.galvavo.alphaserver.AlphaServer [alphaserver.properties]}. The settings file names the
 * address and port to listen on (server.host, server.port), the database (jdbc.url, jdbc.user, jdbc.password) and the
 * first administrator (admin.login, admin.password), who is created with the guest "Gast" on the first start.
 */
public class AlphaServer {
	private static final Logger LOG = Logger.getLogger(AlphaServer.class.getName());
	/** The plug-in of each request tag, in the order of their setup. */
	private static final Map<String, Class<? extends AbstractAlphaServerPlugin>> PLUGINS =
			new LinkedHashMap<String, Class<? extends AbstractAlphaServerPlugin>>();
	private static Properties settings = new Properties();
	private static String settingsFile;
	private static boolean filtersRegistered;

	static {
		PLUGINS.put("property", PropertySQLPlugin.class);
		PLUGINS.put("authority", AuthoritySQLPlugin.class);
		PLUGINS.put("main", MainSQLPlugin.class);
		PLUGINS.put("folder", FolderSqlPlugin.class);
		PLUGINS.put("address", AddressSQLPlugin.class);
		PLUGINS.put("calendar", CalendarSQLPlugin.class);
		PLUGINS.put("todo", TodoSQLPlugin.class);
		PLUGINS.put("safe", SafeSQLPlugin.class);
		PLUGINS.put("email", EMailSQLPlugin.class);
	}

	public static void main(String[] args) throws IOException {
		settingsFile = args.length > 0 ? args[0] : "alphaserver.properties";
		Properties properties = new Properties();
		InputStream in = new FileInputStream(settingsFile);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		final ServerSocket serverSocket = start(properties);
		System.out.println("AlphaServer listens on " + serverSocket.getLocalSocketAddress());
	}

	/**
	 * Opens the database, sets up every plug-in's tables and accepts connections in a thread of its own until the
	 * returned socket is closed.
	 */
	public static ServerSocket start(Properties properties) throws IOException {
		settings = properties;
		DBConnection.configure(settings.getProperty("jdbc.url"), settings.getProperty("jdbc.user", "SA"),
				settings.getProperty("jdbc.password", ""));
		AlphaServerThread system = new AlphaServerThread(0, 1);
		for (Map.Entry<String, Class<? extends AbstractAlphaServerPlugin>> plugin : PLUGINS.entrySet()) {
			try {
				AbstractAlphaServerPlugin instance = plugin.getValue().newInstance();
				instance.thread = system;
				instance.pds = new PluginDataset(plugin.getKey(), plugin.getValue());
				LOG.info("Setup of " + instance.getPluginName() + " " + instance.getVersion());
				instance.setup();
			} catch (InstantiationException e) {
				throw new IllegalStateException(e);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		if (!filtersRegistered) {
			// the spam filters register with the e-mail plug-in when activated; no request names them
			filtersRegistered = true;
			new BayesFilterServerPlugin().activate(null, "");
			new RuleFilterServerPlugin().activate(null, "");
		}
		final ServerSocket serverSocket = new ServerSocket(Integer.parseInt(settings.getProperty("server.port", "2626")),
				50, InetAddress.getByName(settings.getProperty("server.host", "localhost")));
		Thread acceptor = new Thread("AlphaServer") {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						Socket socket = serverSocket.accept();
						new AlphaServerThread(socket).start();
					} catch (IOException e) {
						LOG.fine("Accept ended: " + e.getMessage());
					}
				}
			}
		};
		acceptor.start();
		return serverSocket;
	}

	/** Returns the plug-in class of a request tag, or null. */
	static Class<? extends AbstractAlphaServerPlugin> getPluginClass(String tag) {
		return PLUGINS.get(tag);
	}

	public static String getSetting(String key, String defaultValue) {
		return settings.getProperty(key, defaultValue);
	}

	/** Changes a setting and, if the server was started from a settings file, saves the file. */
	public static synchronized void saveSetting(String key, String value) throws IOException {
		settings.setProperty(key, value);
		if (settingsFile != null) {
			OutputStream out = new FileOutputStream(settingsFile);
			try {
				settings.store(out, "AlphaServer");
			} finally {
				out.close();
			}
		}
	}
}
