package com.galvavo.lib.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The one JDBC connection of the server.
 * <p>
 * The server configures it once with {@link #configure(String, String, String)};
 * {@link #getInstance()} then opens the connection when it is first needed.
 * The connection runs in auto-commit mode. It is opened again when it was
 * closed in the meantime, e.g. after the client's <code>SHUTDOWN SCRIPT</code>
 * command has shut down the embedded database.
 */
public class DBConnection {
	private static final Logger logger = Logger.getLogger(DBConnection.class.getName());

	private static DBConnection instance;
	private static volatile String url;
	private static volatile String user;
	private static volatile String password;

	private Connection connection;

	private DBConnection() {
	}

	/**
	 * Stores the connection settings. The connection itself is opened by the
	 * next {@link #getInstance()} or {@link #getJdbcConnection()} that needs it.
	 *
	 * @param pUrl JDBC URL, e.g. <code>jdbc:hsqldb:file:data/alphaserver;shutdown=true</code>
	 * @param pUser database user
	 * @param pPassword database password (may be empty)
	 */
	public static void configure(String pUrl, String pUser, String pPassword) {
		url = pUrl;
		user = pUser;
		password = pPassword;
	}

	/**
	 * Returns the single instance and opens its connection if it is not open.
	 *
	 * @return the connection holder
	 * @throws IllegalStateException if {@link #configure(String, String, String)} was not called
	 * @throws RuntimeException wrapping the SQLException if the database cannot be opened
	 */
	public static synchronized DBConnection getInstance() {
		if (instance == null)
			instance = new DBConnection();
		try {
			instance.getJdbcConnection();
		} catch (SQLException e) {
			throw new RuntimeException("Cannot open the database: " + e.getMessage(), e);
		}
		return instance;
	}

	/**
	 * Returns the JDBC connection, opening it again if it is closed.
	 *
	 * @return an open connection in auto-commit mode
	 * @throws SQLException if the database cannot be opened
	 */
	public synchronized Connection getJdbcConnection() throws SQLException {
		if (connection != null && !isOpen(connection)) {
			logger.info("The database connection was closed; opening it again");
			close();
		}
		if (connection == null) {
			if (url == null)
				throw new IllegalStateException("DBConnection is not configured");
			logger.fine("Opening database " + url);
			connection = DriverManager.getConnection(url, user, password == null ? "" : password);
			connection.setAutoCommit(true);
		}
		return connection;
	}

	/**
	 * Closes the connection and opens it again. Called after SQL errors,
	 * so failures are only logged; the next use tries to open it again.
	 */
	public synchronized void resetConnection() {
		close();
		try {
			getJdbcConnection();
		} catch (SQLException e) {
			logger.log(Level.WARNING, "Reopening the database connection failed", e);
		}
	}

	/**
	 * Tells whether a connection can still be used. <code>isClosed()</code> is
	 * not enough: after <code>SHUTDOWN</code> an embedded HSQLDB connection is
	 * not closed, but every statement fails; <code>getSchema()</code> fails too.
	 */
	private static boolean isOpen(Connection con) {
		try {
			if (con.isClosed())
				return false;
			con.getSchema();
			return true;
		} catch (SQLFeatureNotSupportedException e) {
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	private void close() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				logger.log(Level.FINE, "Closing the database connection failed", e);
			}
			connection = null;
		}
	}

	/**
	 * Remembers a changed database password (e.g. after <code>SET PASSWORD</code>)
	 * for opening the connection again.
	 *
	 * @param pPassword the new password
	 */
	public void setPassword(String pPassword) {
		password = pPassword;
	}
}
