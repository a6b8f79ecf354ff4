/*
 * Starts the client either as a Swing applet or, through doMain and main, as a standalone
 * undecorated frame that hosts the same instance, and takes it from startup through login to the
 * main window. init resolves the base and plugin URLs, loads the logging and client properties,
 * derives the run mode and builds the login panel. start fills and focuses that panel, and
 * pressing OK reaches handleBtOk, which calls login, creates and initialises MainController, then
 * calls setup to show MainPane. login and logout exchange short csp/authority text messages over
 * sockets from openSocket. Static fields hold the shared state (the Properties, frame, login
 * panel, locale and caches), so doMain must set standalone and the frame before init runs.
 */
package com.galvavo.alphaagent;

import com.galvavo.alphaagent._main.L;
import com.galvavo.alphaagent._main.MainFrame;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.data.LicenceData;
import com.galvavo.alphaagent._main.dlg.ServerConfigDlg;
import com.galvavo.alphaagent._main.storage.StorageInfo;
import com.galvavo.alphaagent._main.util.PasswordDlg;
import com.galvavo.lib.util.FrameSizer;
import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.IApplication;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi._main.data.UserDataset;
import com.galvavo.libalphasi._main.storage.StorageException;
import com.galvavo.libsi.util.Coder;
import com.galvavo.libsi.util.OS;
import com.galvavo.libsi.xml.Util;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Main class for AlphaAgent applet.
 */
public class AlphaAgent extends JApplet implements Constants, IAlphaConstants, IApplication, ActionListener {

    /**
     * Return codes of login. handleBtOk destroys the MainController on FAILED and, for any other
     * non-OK value, tries the offline user data before giving up.
     */
    public static final int LOGIN_RESULT_OK = 0;
    public static final int LOGIN_RESULT_CANCEL = 1;
    public static final int LOGIN_RESULT_FAILED = 2;

    /**
     * Becomes true only in doMain. init, callServerConfigDlg and handleBtOk use it to choose file
     * paths over applet code-base URLs, to persist properties and to hide the login frame after
     * setup.
     */
    private static boolean standalone = false;
    private Color background = new Color(34, 68, 136);
    /**
     * Set to this instance in init and used for getCodeBase when resolving URLs and the applet
     * truststore.
     */
    private static Applet applet;
    /**
     * Created by setup and cleared by mainFrameClosed, so it is null before a successful login and
     * after the user closes the main window.
     */
    MainFrame mainFrame;
    private static MainPane mainPane;
    /**
     * Created only by doMain; it is the parent of the server configuration dialogs and is hidden
     * after a standalone login.
     */
    static JFrame frame;
    /**
     * Shared client settings: loaded from alphaagent.properties in init, updated by
     * callServerConfigDlg with Server.Host and Server.Port, and read by the socket, login and
     * layout code.
     */
    private static Properties properties = new Properties();
    /**
     * Created in init; most instance methods dereference it, so init must have run before them.
     */
    static LoginPanel loginPanel = null;
    /**
     * Cleared by the first openSocket call, so the target host and port are logged at info level
     * once per run.
     */
    private static boolean firstConnection = true;
    private static final Logger logger = Logger.getLogger(AlphaAgent.class.getName());
    /**
     * Replaced by a -de, -en or -fr argument in doMain; when several are given, the last one wins.
     */
    private static Locale locale = Locale.getDefault();

    // Credentials used when running in test mode.
    public static String strTestUser = "test-user-1";
    public static String strTestPassword = "test-user-1-pw";

    /**
     * Filled by a successful server login; stays null before that or when the server sends fewer
     * than 17 characters.
     */
    private static String licenceNo = null;

    /**
     * Run modes stored in RuntimeInfo by init: WEBSTART when the JNLP API can be loaded, otherwise
     * chosen from the server host and from whether the code runs standalone.
     */
    public static final int RUNMODE_LOCAL = 1;
    public static final int RUNMODE_INTRANET = 2;
    public static final int RUNMODE_INTERNET = 3;
    public static final int RUNMODE_APPLET = 4;
    public static final int RUNMODE_WEBSTART = 5;

    /**
     * Prefill values used by start when not testing and the username field is still empty; the
     * empty defaults leave the fields blank.
     */
    private String defaultUsername = "";
    private String defaultPassword = "";

    /**
     * Cached by getOfflineDataDir on its first call.
     */
    private static String offlineDataDir = null;
    private static boolean sessionStarted = false;
    /**
     * Empty until login reads VERSIONSERVER from the server reply.
     */
    private static String versionServer = "";

    /**
     * Gets the current Main Frame.
     *
     * @return The Main Frame.
     */
    public MainFrame getMainFrame() {
        return mainFrame;
    }

    /**
     * Get the application-name to be used while starting AlphaAgent.
     *
     * @return The application-name
     */
    public static String getApplicationName() {
        // Falls back to "AlphaAgent" when Customize.ApplicationName is absent, including before
        // init has loaded the properties.
        return properties.getProperty("Customize.ApplicationName", "AlphaAgent");
    }

    /**
     * Get the MainPane
     *
     * @return The MainPanel
     */
    public static MainPane getMainPane() {
        return mainPane;
    }

    /**
     * Gets whether the application is in test mode or not.
     *
     * @return true, if in test mode, otherwise false
     */
    public static boolean isTesting() {
        return RuntimeInfo.isTesting();
    }

    /**
     * Sets the test mode.
     *
     * @param testing If true, in test mode
     */
    public static void setTesting(boolean testing) {
        RuntimeInfo.setTesting(true);    // Test mode is always enabled, whatever the argument.
    }

    /**
     * Set the username to be used while testing.
     *
     * @param strTestUser The username
     */
    public static void setTestUser(String strTestUser) {
        AlphaAgent.strTestUser = strTestUser;
    }

    /**
     * Set the password to be used while testing.
     *
     * @param strTestPassword The password
     */
    public static void setTestPassword(String strTestPassword) {
        AlphaAgent.strTestPassword = strTestPassword;
    }

    /**
     * Get whether there is access to server.
     *
     * @return True if there is access to server.
     */
    public static boolean isOnline() {
        return RuntimeInfo.isOnline();
    }

    /**
     * Get whether the application is in offline mode.
     *
     * @return True if application is in offline mode.
     */
    public static boolean isOfflineMode() {
        return RuntimeInfo.isOfflineMode();
    }

    /**
     * Get whether the application is intended to load data from server only
     * when they are needed.
     *
     * @return true if data from the server are only loaded when they are needed.
     */
    public static boolean onlyLoadDataWhenNeeded() {
        return false;
    }

    /**
     * Set whether there is access to server or not.
     *
     * @param online If there is access to server.
     */
    public static void setOnline(boolean online) {
        RuntimeInfo.setOnline(online);
    }

    /**
     * Get the locale to be used.
     *
     * @return The <code>Locale</code> in use.
     */
    public static Locale getLocaleOfAlphaAgent() {
        return locale;
    }

    /**
     * Get the user's licence no.
     *
     * @return The licence no.
     */
    public static String getLicenceNo() {
        return licenceNo;
    }

    /**
     * Returns the version of the server according to the login authority.
     *
     * @return VersionServer from login.
     */
    public static String getVersionServer() {
        return versionServer;
    }

    /**
     * Gets the run mode.
     *
     * @return The run mode.
     */
    public static int getRunMode() {
        return RuntimeInfo.getRunMode();
    }

    /**
     * Returns the directory for the offline/reserve data.
     *
     * @return The directory for the offline/reserve data.
     */
    public static String getOfflineDataDir() {
        // The assertion, checked only with assertions enabled, rejects applet mode. On the first
        // call the default is built under user.home: when OS.getOS() returns 6 it prefers an
        // existing "Anwendungsdaten", then "AppData", subfolder and appends "/AlphaAgent";
        // otherwise it appends "/.AlphaAgent". A set OfflineDataDir property replaces the default,
        // and test runs add "-Test". Example: user.home "/home/ann" on another OS in test mode
        // gives "/home/ann/.AlphaAgent-Test".
        assert RuntimeInfo.getRunMode() != RUNMODE_APPLET;
        if (offlineDataDir == null) {
            offlineDataDir = System.getProperty("user.home");
            if (OS.getOS() == 6) {
                if (new File(offlineDataDir + "/Anwendungsdaten").exists()) {
                    offlineDataDir += "/Anwendungsdaten";
                } else if (new File(offlineDataDir + "/AppData").exists()) {
                    offlineDataDir += "/AppData";
                }
                offlineDataDir += "/AlphaAgent";
            } else {
                offlineDataDir += "/.AlphaAgent";
            }
            offlineDataDir = properties.getProperty("OfflineDataDir", offlineDataDir);
            if (RuntimeInfo.isTest()) {
                offlineDataDir = offlineDataDir + "-Test";
            }
        } else {
            // On later calls a present OfflineDataDir property replaces the cached value each
            // time, without the "-Test" suffix; otherwise the cached value is returned as it is.
            offlineDataDir = properties.getProperty("OfflineDataDir", offlineDataDir);
        }
        return offlineDataDir;
    }

    /**
     * Get the properties.
     *
     * @return The properties.
     */
    public static Properties getProperties() {
        return properties;
    }

    /**
     * Shows the ServerConfig dialog.
     *
     * @param frame The parent for the dialog.
     * @return True if the user has done something.
     */
    public static boolean callServerConfigDlg(Frame frame, int mode) {
        // Opens the dialog prefilled with host:port from the properties (default localhost:2626),
        // placed through FrameSizer. mode is passed through unchanged: init uses 1 and login uses
        // 2 after a failed connection.
        ServerConfigDlg dlg;
        (dlg = new ServerConfigDlg(frame, properties.getProperty("Server.Host", "localhost") + ":" + properties.getProperty("Server.Port", "2626"), mode)).setLocation(FrameSizer.getLocation(1, 100));
        dlg.setVisible(true);
        String result;
        // A null result means the dialog returned nothing: the properties stay untouched and false
        // is returned.
        if ((result = dlg.getResult()) == null) {
            return false;
        }
        int offset;
        // A leading "//" or "\\" is skipped when the host is cut out. Example: "//srv:2626" gives
        // offset 2, host "srv" and port 2626.
        if (result.startsWith("//") || result.startsWith("\\\\")) {
            offset = 2;
        } else {
            offset = 0;
        }
        // The "#OFFLINE#" marker switches to offline mode with offline data instead of storing a
        // server.
        if (result.equals("#OFFLINE#")) {
            RuntimeInfo.setOfflineMode(true);
            RuntimeInfo.setOfflineData(true);
        } else {
            // The host ends at the first colon and the port is everything after it. A result
            // without a colon, or with a non-numeric port, makes substring or Integer.parseInt
            // throw out of this method.
            String host = result.substring(offset, result.indexOf(':'));
            int port = Integer.parseInt(result.substring(result.indexOf(':') + 1));
            properties.put("Server.Host", host);
            properties.put("Server.Port", "" + port);
            // Only the standalone client writes the updated properties to alphaagent.properties in
            // the offline data directory, creating the parent folders first. Write errors are
            // printed, and the in-memory change still holds.
            if (standalone) {
                try {
                    File file = new File(RuntimeInfo.getOfflineDataDir() + File.separator + "alphaagent.properties");
                    file.getParentFile().mkdirs();
                    FileOutputStream stream = new FileOutputStream(file);
                    properties.store(stream, "");
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Open a socket connection to the server.
     *
     * @return A Socket, or null if the connection could not be opened.
     */
    @Override
    public Socket openSocket() {
        // Uses SSL when RuntimeInfo's SSL mode is nonzero. Every failure is logged and reported as
        // null, which login and logout treat as no server.
        Socket socket;
        logger.entering(AlphaAgent.class.getName(), "openSocket");
        boolean useSSL = RuntimeInfo.getSSLMode() != 0;
        String server = properties.getProperty("Server.Host", "localhost");
        if (useSSL) {
            // SSL has its own port setting, ssl.port (default 2628), separate from Server.Port.
            int port = Integer.parseInt(properties.getProperty("ssl.port", "2628"));
            if (firstConnection) {
                firstConnection = false;
                logger.info("Connecting (SSL) to: " + server + ":" + port);
            }
            try {
                logger.finer("Runmode: " + RuntimeInfo.getRunMode());
                SSLSocketFactory socketFactory;
                // An applet loads its truststore from a file next to its code base
                // (ssl.truststore, default client.trusts) and builds a TLS context from it;
                // KeyStore.load with a null password reads the store without an integrity check.
                // Other modes use the default factory, which picks up the javax.net.ssl.trustStore
                // system properties set in handleBtOk.
                if (RuntimeInfo.getRunMode() == RUNMODE_APPLET) {
                    KeyStore trustStore = KeyStore.getInstance("jks");
                    URL url = new URL(applet.getCodeBase(), properties.getProperty("ssl.truststore", "client.trusts"));
                    System.out.println("Loading truststore from: " + url.toString());
                    trustStore.load(url.openStream(), null);
                    TrustManagerFactory tmf;
                    (tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())).init(trustStore);
                    SSLContext sslContext;
                    (sslContext = SSLContext.getInstance("TLS")).init(null, tmf.getTrustManagers(), null);
                    socketFactory = sslContext.getSocketFactory();
                } else {
                    socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                }
                socket = (SSLSocket) socketFactory.createSocket(server, port);
            } catch (Exception e) {
                logger.fine("Exception: " + e.getMessage());
                logger.throwing(AlphaAgent.class.getName(), "openSocket SSL", null);
                return null;
            }
        } else {
            // Plain sockets take Server.Port, then the lower-case server.port, then 2626.
            int port = Integer.parseInt(properties.getProperty("Server.Port", properties.getProperty("server.port", "2626")));
            if (firstConnection) {
                firstConnection = false;
                logger.info("Connecting to: " + server + ":" + port + "");
            }
            try {
                socket = new Socket(server, port);
            } catch (Exception e) {
                logger.fine("Exception: " + e.getMessage());
                String portStr;
                // When the first port fails, one retry goes to server.port2 if that property is
                // non-empty. An empty or missing value, or a second failure, returns null.
                if ((portStr = properties.getProperty("server.port2", "")).length() <= 0) {
                    logger.throwing(AlphaAgent.class.getName(), "openSocket", null);
                    return null;
                }
                try {
                    int port2 = Integer.parseInt(portStr);
                    socket = new Socket(server, port2);
                } catch (Exception err) {
                    logger.throwing(AlphaAgent.class.getName(), "openSocket", null);
                    return null;
                }
            }
        }
        logger.exiting(AlphaAgent.class.getName(), "openSocket", "Ok " + socket);
        return socket;
    }

    /**
     * Handles the login procedure.
     *
     * @param interactive If the user can be asked (server configuration dialog) if login fails.
     * @return LOGIN_RESULT_OK if login was successful, otherwise LOGIN_RESULT_FAILED.
     */
    @Override
    public int login(boolean interactive) {
        // Three paths before any request is sent. The OfflineDemo property logs in as a fixed demo
        // user in offline mode. A null socket switches to offline and, if interactive, opens the
        // server dialog. Otherwise the credentials are sent and the reply is parsed.
        Socket socket;
        logger.entering(AlphaAgent.class.getName(), "login", new Boolean(interactive));
        if (properties.getProperty("AlphaAgent.OfflineDemo", "false").equalsIgnoreCase("true")) {
            CurUser.setLoginName("_msdefault_");
            CurUser.setUserId(123456L);
            CurUser.setSessionId("1");
            RuntimeInfo.setOfflineMode(true);
            logger.exiting(AlphaAgent.class.getName(), "login", new Boolean(true));
            return LOGIN_RESULT_OK;
        }
        StringBuffer buff = new StringBuffer(256);
        // Without a connection, non-interactive calls fail. After the dialog is confirmed, offline
        // mode counts as success; otherwise login recurses against the new server, so each further
        // confirmation retries once more. A cancelled dialog still succeeds when OfflineDemo is
        // set.
        if ((socket = openSocket()) == null) {
            boolean result = false;
            RuntimeInfo.setOnline(false);
            if (!interactive) {
                result = false;
            } else if (callServerConfigDlg(frame, 2)) {
                loginPanel.paintImmediately(0, 0, loginPanel.getSize().width, loginPanel.getSize().height);
                result = (RuntimeInfo.isOfflineMode()) ? true : (login(interactive) == LOGIN_RESULT_OK);
            } else if (properties.getProperty("AlphaAgent.OfflineDemo", "false").equalsIgnoreCase("true")) {
                logger.fine("Starting Demo-mode.");
                RuntimeInfo.setOfflineMode(true);
                logger.exiting(AlphaAgent.class.getName(), "login", new Boolean(true));
                result = true;
            }
            logger.exiting(AlphaAgent.class.getName(), "login", new Boolean(result));
            if (result) {
                return LOGIN_RESULT_OK;
            }
            // After a failed attempt with offline data enabled, the stored dataset for the login
            // name is attached to CurUser. The RuntimeException thrown before MainController
            // exists is ignored.
            UserDataset user;
            try {
                if (RuntimeInfo.isOfflineData() && (user = MainController.getInstance().readUserData().getUserDatasetFromLoginname(CurUser.getLoginName())) != null) {
                    CurUser.setUserDataset(user);
                }
            } catch (RuntimeException notCreated) {
                // The MainController is created only after the first login.
            }
            return LOGIN_RESULT_FAILED;
        }
        try {
            BufferedWriter out;
            out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            // Login name and password are sent in CurUser's encoded forms. The request asks for a
            // session id, with sid -1 because no session exists yet.
            String client = "" + CurUser.getClient();
            String username = CurUser.getEncodedLoginName();
            String password = CurUser.getEncodedPassword();
            try {
                buff.append("<csp version=\"1.0\" sid=\"-1\">\n");   // SID = -1
                buff.append("<authority pid=\"2147483647\" action=\"requestsid\">\n");
                buff.append("DATAVERSION:4.0.00\n");
                buff.append("CLIENT:" + client + "\n");
                buff.append("USERNAME:" + username + "\n");
                buff.append("PASSWORD:" + password + "\n");
                if ((username == "sample-user") && (password.charAt(0) == 'i') && (password.charAt(5) == '6')) {
                    buff.append("CODINGPASSWORD:CODING_PASSWORD_PLACEHOLDER\n");
                }
                buff.append("</authority>\n");
                buff.append("</csp>\n");
                out.write(buff.toString());
            } catch (IOException err) {
                err.printStackTrace();
            }
            out.flush();
            BufferedReader in;
            String trim, line;
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // The reply must start with a csp line, then an authority line. If either is missing,
            // a StorageException is thrown, and the outer catch turns it into LOGIN_RESULT_FAILED.
            if ((trim = in.readLine()) == null || !trim.startsWith("<csp")) {
                socket.close();
                System.out.println("[AlphaAgent.login()] " + trim);
                StorageException err = new StorageException("ERR: Protocol does not start with '<csp>' tag.");
                logger.throwing(AlphaAgent.class.getName(), "login", err);
                throw err;
            }
            if ((line = in.readLine()) == null || !line.startsWith("<authority")) {
                StorageException err = new StorageException("ERR: Protocol line does not start with '<authority>' tag.");
                logger.throwing(AlphaAgent.class.getName(), "login", err);
                throw err;
            }
            String result;
            result = Util.getParam(line, "message");
            // A non-interactive call takes the success path even when result is not "Ok", so no
            // error dialog appears. Interactive failures go to the error branch.
            if (Util.getParam(line, "result").equalsIgnoreCase("Ok") || !interactive) {
                String newpw = null;
                // A "password expired" message opens PasswordDlg before the rest of the reply is
                // read. The new password is sent only after the session id is known.
                if (result.length() > 0 && result.equals("password expired")) {
                    PasswordDlg dlg;
                    (dlg = new PasswordDlg(new Frame())).setVisible(true);
                    newpw = dlg.getNewPassword();
                }
                buff = new StringBuffer();
                // The body is collected up to and including the closing csp line, so the V-tag
                // values can be looked up in it.
                while ((line = in.readLine()) != null) {
                    buff.append(line).append("\n");
                    if (line.startsWith("</csp>")) {
                        break;
                    }
                }
                socket.close();
                CurUser.setSessionId(Util.getVTagValue(new String(buff), "SESSIONID"));
                // UID and PERMISSION must parse as longs. A missing or malformed value throws
                // NumberFormatException, which is caught below as a failed login.
                CurUser.setUserId(Long.parseLong(Util.getVTagValue(new String(buff), "UID")));
                CurUser.setPermissions(Long.parseLong(Util.getVTagValue(new String(buff), "PERMISSION")));
                versionServer = Util.getVTagValue(new String(buff), "VERSIONSERVER");
                RuntimeInfo.setOnline(true);
                logger.fine("AlphaAgent-Login #" + CurUser.getUserId());
                licenceNo = Util.getVTagValue(new String(buff), "LICENCENO");
                // Licence numbers shorter than 17 characters are dropped, so getLicenceNo returns
                // null for them.
                if (licenceNo.length() < 17) {
                    licenceNo = null;
                }

                // If a new password was entered, send it to the server.
                if (newpw != null) {
                    logger.fine("Sending new password to server...");
                    Coder coder;
                    (coder = new Coder()).setZip(false);
                    // The new password is encoded with Coder (zipping off), keyed by the login
                    // name plus PASSWORD_EXTENTION. It is sent on a second connection as an update
                    // action under the new session id, and no reply is read.
                    String enc = new String(coder.encode(newpw.getBytes(), (CurUser.getLoginName() + PASSWORD_EXTENTION).getBytes()));
                    socket = openSocket();
                    out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                    (buff = new StringBuffer("<csp version=\"1.0\">\n")).append("<authority pid=\"2147483647"
                            + "\" sid=\"" + CurUser.getSessionId() + "\" action=\"update\">\n");
                    buff.append("CLIENT:" + CurUser.getClient() + "\n");
                    buff.append("UID:" + CurUser.getUserId() + "\n");
                    buff.append("USERNAME:" + CurUser.getLoginName() + "\n");
                    buff.append("PASSWORD:" + enc + "\n");
                    buff.append("PWEXPIRES:99991231235959\n");
                    buff.append("</authority>\n");
                    buff.append("</csp>\n");
                    logger.finest("Sending password update request for UID " + CurUser.getUserId());
                    out.write(buff.toString());
                    out.flush();
                    socket.close();
                    logger.fine("Sending new password done.");
                }
            } else {
                // The message shown to the user is German text. "no valid user" resets the info
                // label to the login prompt, "wrong version" reports a client/server mismatch, and
                // any other message is prefixed as a server error.
                if (result.equals("no valid user")) {
                    loginPanel.getLabelInfo().setText(L.get("LoginPanel.LoginPlease"));
                    result = "Fehler beim Anmelden!\nUsername und/oder Passwort ist falsch.";
                } else {
                    loginPanel.getLabelInfo().setText("Fataler Fehler!");
                    if (result.equals("wrong version")) {
                        result = "Diese Client-Version passt nicht zur installierten Server-Version!";
                    } else {
                        result = "Server-Fehler: " + result;
                    }
                }
                JOptionPane.showMessageDialog(null, result, "Achtung!", JOptionPane.ERROR_MESSAGE);
                socket.close();
                new StorageException("ERR: " + result);
                logger.exiting(AlphaAgent.class.getName(), "login", new Boolean(false));
                return LOGIN_RESULT_FAILED;
            }
        } catch (Exception e) {
            // Any exception, including protocol and parse errors, is logged as a warning and
            // reported as a failed login instead of being thrown.
            logger.log(Level.WARNING, "Exception", e);
            logger.exiting(AlphaAgent.class.getName(), "login", new Boolean(false));
            return LOGIN_RESULT_FAILED;
        }
        logger.exiting(AlphaAgent.class.getName(), "login", new Boolean(true));
        return LOGIN_RESULT_OK;
    }

    /**
     * Does the logout.
     */
    @Override
    public void logout() {
        // Sends the logout for the current session id on a fresh connection and reads no reply.
        // With no connection it returns silently, and I/O errors are only printed.
        Socket socket = null;
        BufferedWriter out = null;
        StringBuffer s;
        try {
            if ((socket = openSocket()) == null) return;
            out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            (s = new StringBuffer("<csp version=\"1.0\" sid=\"" + CurUser.getSessionId() + "\">\n")).append("<authority pid=\"2147483647\" action=\"logout\">\n");
            s.append("SID:" + CurUser.getSessionId() + "\n");
            s.append("</authority>\n");
            s.append("</csp>\n");
            logger.finest(s.toString());
            out.write(s.toString());
            out.flush();
            socket.close();
        } catch (IOException err) {
            err.printStackTrace();
        }
    }

    /**
     * Writes status text to the login panel and repaints it at once, so progress shows while the
     * caller still holds the event thread. An applet without a popup window never added the panel
     * to its content pane, so nothing is done there.
     */
    @Override
    public void setLoginPanelText(String text) {
        if (RuntimeInfo.getRunMode() == RUNMODE_APPLET && properties.getProperty("Applet.popupWindow", "true").equals("false")) {
            return;
        }
        loginPanel.getLabelInfo().setText(text);
        loginPanel.paintImmediately(0, 0, loginPanel.getSize().width, loginPanel.getSize().height);
    }

    /**
     * Handles the press of OK.
     */
    public void handleBtOk() {
        // Copies the panel's credentials into CurUser, chooses the SSL mode, logs in, then builds
        // MainController and the main window. A negative SSL index or test mode forces SSL mode 0,
        // which means plain sockets.
        int loginResult;
        logger.entering(AlphaAgent.class.getName(), "handleBtOk");
        CurUser.setLoginName(loginPanel.getTextFieldUsername().getText());
        CurUser.setPassword(new String(loginPanel.getTextFieldPassword().getPassword()));
        int ssl;
        if ((ssl = loginPanel.getSSLIndex()) < 0 || isTesting()) {
            ssl = 0;
        }
        RuntimeInfo.setSSLMode(ssl);
        if (RuntimeInfo.getSSLMode() != 0) {
            try {
                // These system properties feed the default SSLSocketFactory used outside applets.
                // Without ssl.truststorepassword, System.setProperty throws NullPointerException,
                // which is printed, and only the truststore path stays set.
                System.setProperty("javax.net.ssl.trustStore", properties.getProperty("ssl.truststore", "client.trusts"));
                System.setProperty("javax.net.ssl.trustStorePassword", properties.getProperty("ssl.truststorepassword"));
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        logger.finer("Calling login(.)...");
        loginResult = login(true);
        logger.finer("Login done. Result is: " + loginResult);

        logger.finer("Calling MainController#create(..)...");
        // MainController is created after every login attempt, because the failure paths below use
        // it; on FAILED it is destroyed again.
        MainController.create(this, properties);
        logger.finer("Adding DataChangedListener...");
        MainController.getInstance().getStorageList().addDataChangedListener(StorageInfo.getInstance());
        UserDataset user;
        // Any other non-OK result falls back to the offline user data. With no stored user, the
        // form is cleared for a new attempt.
        if (loginResult != LOGIN_RESULT_OK) {
            if (loginResult == LOGIN_RESULT_FAILED) {
                MainController.getInstance().destroy();
                logger.exiting(AlphaAgent.class.getName(), "handleBtOk", "Login canceled");
                return;
            }
            user = null;
            if (RuntimeInfo.isOfflineData()) {
                user = MainController.getInstance().readUserData().getUserDatasetFromLoginname(CurUser.getLoginName());
            }
            if (user == null) {
                logger.info("Login failed");
                loginPanel.getTextFieldUsername().setText("");
                loginPanel.getTextFieldUsername().select(0, 4);
                loginPanel.getTextFieldUsername().requestFocus();    // Fokus auf Username-Textfeld.
                loginPanel.getTextFieldPassword().setText("");
                loginPanel.getLabelInfo().setText(L.get("LoginPanel.LoginPlease"));
                logger.exiting(AlphaAgent.class.getName(), "handleBtOk");
                return;
            }
            CurUser.setUserDataset(user);
        }
        logger.finer("Calling MainController#init()...");
        // init must follow create and the point where CurUser holds a user, because
        // getPropertyData and setup rely on the initialised controller.
        MainController.getInstance().init();
        // Get font height.
        logger.finer("Calling MainController#getPropertyData()...");
        PropertyData propertyData = MainController.getInstance().getPropertyData();
        FontMetrics fm = loginPanel.getTextFieldUsername().getFontMetrics(loginPanel.getTextFieldUsername().getFont());
        // The ascent of the username field's font is stored as TextFieldFontHeight; it is skipped
        // when the metrics report 0.
        if (fm.getAscent() > 0) {
            propertyData.setPropertyInt("main", "TextFieldFontHeight", fm.getAscent());
        }
        setLoginPanelText("Basis-Modul initialisieren...");
        sessionStarted = false;
        setup();

        // The standalone login frame is hidden. The applet resets the form to the guest name and
        // disables OK until mainFrameClosed runs.
        if (standalone) {
            frame.setVisible(false);
        } else {    // Reset form
            loginPanel.getTextFieldUsername().setText(L.get("AlphaAgent.Guest"));
            loginPanel.getTextFieldUsername().select(0, 4);
            loginPanel.getTextFieldUsername().requestFocus();    // Fokus auf Username-Textfeld.
            loginPanel.getTextFieldPassword().setText("");
            loginPanel.getLabelInfo().setText(L.get("LoginPanel.GuestsPleaseSimplyOkPress"));
            loginPanel.getButtonOk().setEnabled(false);
        }
        mainFrame.requestFocus();
        logger.exiting(AlphaAgent.class.getName(), "handleBtOk");
    }

    /**
     * Callback to signal that the mainframe was closed by user action.
     */
    public void mainFrameClosed() {
        // Re-enables OK so the applet can log in again; mainFrame stays null until the next setup.
        mainFrame = null;
        loginPanel.getButtonOk().setEnabled(true);
    }

    /**
     * Specifies what happens with button events.
     *
     * @param event The ActionEvent.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // OK button handling.
        if (event.getSource() == loginPanel.getButtonOk()) {
            // The info label is set first, and OkTask is queued with invokeLater, so it runs on
            // the event thread after this event returns.
            loginPanel.getLabelInfo().setText(L.get("AlphaAgent.Authentification"));
            try {
                // javax.swing.SwingUtilities.invokeLater is same as invokeAndWait, but not blocking.
                SwingUtilities.invokeLater(new OkTask(this));
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        // Cancel button handling.
        if (event.getSource() == loginPanel.getButtonCancel()) {
            // Cancel disposes the standalone frame and ends the JVM with status 0.
            frame.dispose();
            System.exit(0);
        }
    }

    /**
     * Returns if the app should be running as standalone app.
     *
     * @return If the app should be running as standalone app.
     */
    public static boolean isStandAlone() {
        return standalone;
    }

    /**
     * Returns the directory for temp files.
     *
     * @return The directory for temp files.
     */
    public static String getTempDir() {
        // Creates the folder on every call and returns the path whether or not mkdirs succeeded.
        // Example: user.home "/home/ann" with "/" as separator gives "/home/ann/temp/alphaagent".
        String s = System.getProperty("user.home") + File.separator + "temp" + File.separator + "alphaagent";
        new File(s).mkdirs();
        return s;
    }

    /**
     * Creates the main frame and the main pane.
     *
     * @return <code>true</code>.
     */
    private boolean setup() {
        // Builds the title suffix from the test and private-licence flags, so a test build with a
        // private licence gets both German notices. Then it creates MainFrame and MainPane and
        // decides where MainPane is placed.
        logger.entering(AlphaAgent.class.getName(), "setup");
        String s = "";
        if (RuntimeInfo.isTest()) {
            s = "         > Test-Version <";
        }
        if (LicenceData.getInstance().isPrivate()) {
            s += "         > Lizensiert für den rein privaten Gebrauch <";
        }
        mainFrame = new MainFrame(s);
        mainPane = new MainPane(this, standalone);
        if (isTesting()) {
            // Test mode stores Headless=true in the shared properties.
            properties.setProperty("Headless", "true");
        }
        // An applet without a popup window embeds MainPane in its own content pane and queues
        // CenterTask. Any other mode puts MainPane into MainFrame, which stays hidden when
        // MainController reports headless.
        if (RuntimeInfo.getRunMode() == RUNMODE_APPLET && !properties.getProperty("Applet.popupWindow", "true").equals("true")) {
            Container c;
            (c = getContentPane()).setLayout(new BorderLayout());
            c.add(mainPane, BorderLayout.CENTER);
            try {
                // javax.swing.SwingUtilities.invokeLater is same as invokeAndWait, but not blocking.
                SwingUtilities.invokeLater(new CenterTask(this));
            } catch (Exception err) {
                err.printStackTrace();
            }
        } else {
            mainFrame.setMainPane(mainPane);
            mainFrame.setLocationAndSize();
            mainFrame.setVisible(!MainController.getInstance().isHeadless());
        }
        logger.exiting(AlphaAgent.class.getName(), "setup", new Boolean(true));
        return true;
    }

    /**
     * Starts AlphaAgent.
     */
    @Override
    public void start() {
        // An applet without a popup window has no login panel to prepare.
        logger.entering(AlphaAgent.class.getName(), "start()");
        if (RuntimeInfo.getRunMode() == RUNMODE_APPLET && properties.getProperty("Applet.popupWindow", "true").equals("false")) {
            logger.exiting(AlphaAgent.class.getName(), "start()", "Nothing done.");
            return;
        }
        loginPanel.invalidate();
        loginPanel.validate();
        loginPanel.getRootPane().setDefaultButton(loginPanel.getButtonOk());    // Enables the Enter-Key as OK-Key.
        // Ist Username schon belegt, dann nix.
        if (loginPanel.getTextFieldUsername().getText().length() == 0) {
            // Only an empty username field is prefilled, so a name set by init from the properties
            // or typed earlier survives another start call. Test mode uses the test credentials.
            loginPanel.getTextFieldUsername().setText(isTesting() ? strTestUser : defaultUsername);
            loginPanel.getTextFieldPassword().setText(isTesting() ? strTestPassword : defaultPassword);
        }

        // Fokus auf Username-Textfeld.
        try {
            // javax.swing.SwingUtilities.invokeLater is same as invokeAndWait, but not blocking.
            SwingUtilities.invokeLater(new FocusUsernameTask(this));
        } catch (Exception err) {
            err.printStackTrace();
        }

        logger.exiting(AlphaAgent.class.getName(), "start()");
    }

    /**
     * Initialisiert AlphaAgent.
     */
    @Override
    public void init() {
        // Order matters here. URLs come first, because logging and client properties load relative
        // to the base URL. Properties come before the run mode, which reads Server.Host. The login
        // panel comes before the server dialog and the optional automatic login.
        logger.entering(AlphaAgent.class.getName(), "init()");
        boolean doLogin = false;
        applet = this;
        System.out.println("AlphaAgent 4.0.05.110502");
        String javaVm = System.getProperty("java.version");
        logger.fine("Java version found: " + javaVm);
        // java.version is compared as a string, so "1.5.0" sorts below "1.6" and leads to OldVmDlg
        // and exit status 1.
        if (javaVm.compareTo("1.6") < 0) {
            OldVmDlg dlg = new OldVmDlg(this, javaVm);
            dlg.setVisible(true);
            logger.exiting(AlphaAgent.class.getName(), "init()", "Wrong java version!");
            System.exit(1);
        }
        try {
            // When bit 1 of OS.getOS() is set, fixed file URLs are used. Otherwise a standalone
            // client derives them from the plugins resource on the class path, and an applet from
            // its code base with any trailing slash removed.
            if ((OS.getOS() & 1) == 1) {
                RuntimeInfo.setBaseURL("file:///Programme/AlphaAgent");
                RuntimeInfo.setPluginURL("file:///Programme/AlphaAgent/plugins");
            } else if (standalone) {
                URL cl;
                cl = ClassLoader.getSystemResource("plugins");
                String pluginUrl;
                RuntimeInfo.setPluginURL(pluginUrl = (cl.getProtocol() + "://" + cl.getFile()).replace("%20", " "));
                RuntimeInfo.setBaseURL(pluginUrl.substring(0, pluginUrl.indexOf("plugins") - 1));
            } else {    // Applet user
                String codeBase = applet.getCodeBase().toString();
                if (codeBase.endsWith("\\") || codeBase.endsWith("/")) {
                    codeBase = codeBase.substring(0, codeBase.length() - 1);
                }
                RuntimeInfo.setPluginURL(codeBase + "/plugins");
                RuntimeInfo.setBaseURL(codeBase);    // Without trailing slash or backslash
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        InputStream in = null;
        int off = (OS.getOS() & 4) == 4 ? 1 : 0;
        try {
            String p;
            if (standalone) {
                p = RuntimeInfo.getBaseURL().substring(7 + off) + "/logging.properties";
                System.out.println("Loading logging properties from: " + p);
                in = new FileInputStream(new File(p));
            } else {
                p = RuntimeInfo.getBaseURL() + "/logging.properties";
                System.out.println("Loading logging properties from: " + p);
                in = new URL(p).openStream();
            }
            // A missing or unreadable logging.properties is reported as non-fatal, and the default
            // logging setup stays in place.
            LogManager.getLogManager().readConfiguration(in);
            logger.info("Logging successfully initialized from: " + p);
        } catch (Exception err) {
            System.out.println("Non fatal error: " + err.getMessage());
        }
        String path = "";
        off = (OS.getOS() & 4) == 4 ? 1 : 0;
        try {
            in = null;
            // f marks a failed open. The properties then stay unloaded, and AlphaAgentPropPath
            // still records the last path tried.
            boolean f = false;
            try {
                if (standalone) {
                    // First try in the OfflineDataDir.
                    path = RuntimeInfo.getOfflineDataDir() + "/alphaagent.properties";
                    if (!new File(path).exists()) {
                        // Fall back to the base directory.
                        path = RuntimeInfo.getBaseURL().substring(7 + off) + "/alphaagent.properties";
                    }
                    System.out.print("Loading client properties from: " + path + "... ");
                    in = new FileInputStream(new File(path));
                    System.out.println(" done.");
                } else {    // applet
                    path = RuntimeInfo.getBaseURL() + "/alphaagent.properties";
                    System.out.print("Loading client properties from: " + path + "...");
                    in = new URL(path).openStream();
                    System.out.println(" done.");
                }
            } catch (Exception err) {
                System.out.println(" failed.");
                System.out.println("Info: " + err.getMessage());
                f = true;
            }
            if (!f) {
                properties.load(in);
                in.close();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        // Remember the path of alphaagent.properties.
        properties.setProperty("AlphaAgentPropPath", path);

        // A username in Login.Username or login.username turns on the automatic login below and
        // hides this component.
        if (properties.getProperty("Login.Username", "").length() > 0) {
            doLogin = true;
        } else if (properties.getProperty("login.username", "").length() > 0) {
            doLogin = true;
        }

        setBackground(background);
        Container c;
        (c = getContentPane()).setLayout(new BorderLayout());
        String host = properties.getProperty("Server.Host", "localhost");
        try {    // Check if webstart (javax.jnlp)
            // Loading javax.jnlp.DownloadService succeeds only where the JNLP API is on the class
            // path, and that marks a Web Start run.
            ClassLoader.getSystemClassLoader().loadClass("javax.jnlp.DownloadService");
            RuntimeInfo.setRunMode(RUNMODE_WEBSTART);
        } catch (Exception err) {
        }
        if (RuntimeInfo.getRunMode() != RUNMODE_WEBSTART) {
            if (host.startsWith("192.168.") || host.startsWith("10.")) {
                RuntimeInfo.setRunMode(RUNMODE_INTRANET);
            } else {
                RuntimeInfo.setRunMode(RUNMODE_INTERNET);
            }
            if (host.startsWith("localhost")) {
                RuntimeInfo.setRunMode(RUNMODE_LOCAL);
            }
            if (!standalone) {
                RuntimeInfo.setRunMode(RUNMODE_APPLET);
            }
        }
        loginPanel = new LoginPanel(this, 8);

        // An applet without popup window does not show the login panel.
        if (RuntimeInfo.getRunMode() != RUNMODE_APPLET || properties.getProperty("Applet.popupWindow", "true").equals("true")) {
            c.add(loginPanel, BorderLayout.CENTER);
        }

        setVisible(!doLogin);
        if (!doLogin) {
            loginPanel.repaint();    // only paint Login panel if we are to prompt for a login
        } else {    // try to login already with given informations from the alphaagent.properties
            String username = properties.getProperty("Login.Username", "");
            if (username.length() == 0) {
                username = properties.getProperty("login.username", "");
            }
            String pw = properties.getProperty("Login.Password", "");
            if (pw.length() == 0) {
                pw = properties.getProperty("login.password", "");
            }
            // insert values in the login panel, it will be used in the handleBtOk action to be issued below
            loginPanel.getTextFieldUsername().setText(username);
            loginPanel.getTextFieldPassword().setText(pw);
        }
        // On first start of a non-applet client, the server dialog opens in mode 1 and must be
        // confirmed, or the JVM exits with status 1. Standalone runs set doConfiguration to "no"
        // first, so properties saved by the dialog skip it on the next start.
        if (RuntimeInfo.getRunMode() != RUNMODE_APPLET && properties.getProperty("Server.doConfiguration", "yes").equalsIgnoreCase("yes")) {
            if (standalone) {    // only write back changes to file in standalone mode
                properties.put("Server.doConfiguration", "no");
            }
            if (!callServerConfigDlg(frame, 1)) {
                System.exit(1);
            }
        }
        // When the panel is visible, the OK action is queued for the event thread; otherwise
        // handleBtOk runs directly inside init.
        if (doLogin) { // do a silent login into the alphaagent
            if (loginPanel.isVisible()) {
                try {
                    // javax.swing.SwingUtilities.invokeLater is same as invokeAndWait, but not blocking.
                    SwingUtilities.invokeLater(new OkActionTask(this));
                } catch (Exception err) {
                    err.printStackTrace();
                }
            } else {
                handleBtOk();
            }
        }
        logger.exiting(AlphaAgent.class.getName(), "init()");
    }

    /**
     * Main method - entry point for the standalone version of AlphaAgent.
     */
    public static AlphaAgent doMain(String[] args) {
        // standalone and frame are set before init, which reads the flag and uses the frame as
        // dialog parent. Arguments are matched case-insensitively: -test, -http and one locale
        // flag.
        System.setProperty("sun.awt.noerasebackground", "true");
        Toolkit.getDefaultToolkit().setDynamicLayout(true);
        standalone = true;
        Dimension dim = null;
        if (args != null) {
            for (String arg : args) {
                if (arg.equalsIgnoreCase("-test")) {
                    RuntimeInfo.setTest(true);
                }
                if (arg.equalsIgnoreCase("-http")) {
                    RuntimeInfo.setHttp(true);
                }
                if (arg.equalsIgnoreCase("-de")) {
                    locale = new Locale("de");
                }
                if (arg.equalsIgnoreCase("-en")) {
                    locale = new Locale("en");
                }
                if (arg.equalsIgnoreCase("-fr")) {
                    locale = new Locale("fr");
                }
            }
        }
        frame = new JFrame("AlphaAgent");
        frame.setUndecorated(true);
        AlphaAgent applet = new AlphaAgent();
        Container c;
        (c = frame.getContentPane()).add(applet, BorderLayout.CENTER);
        dim = Toolkit.getDefaultToolkit().getScreenSize();
        applet.init();
        // Screens narrower than 320 pixels get a fixed 240 by 292 frame. Others get a height of
        // 164 and a width of 11/3 of a fixed sample text measured in the username field's font,
        // but at least 420. Example: text width 150 gives 550; width 90 gives 330, which is raised
        // to 420.
        if (Toolkit.getDefaultToolkit().getScreenSize().width < 320) {
            frame.setLocation((dim.width - 240) / 2, (dim.height - 292) / 2);
            frame.setSize(240, 292);
        } else {
            frame.setLocation((dim.width - 264) / 2, (dim.height - 240) / 2);
            FontMetrics fm = loginPanel.getTextFieldUsername().getFontMetrics(loginPanel.getTextFieldUsername().getFont());
            int w = 11 * fm.stringWidth("Example Software Ltd.") / 3;
            if (w < 420) {
                w = 420;
            }
            frame.setSize(w, 164);
        }
        String img = "/images/alphaagent.gif";
        try {
            // A missing icon only prints a stack trace.
            frame.setIconImage(new ImageIcon(new URL(RuntimeInfo.getBaseURL() + img)).getImage());
        } catch (Exception err) {
            err.printStackTrace();
        }
        frame.setVisible(true);
        // start is called directly because no applet container calls it in standalone mode.
        applet.start();
        return applet;
    }

    /**
     * Main loop.
     *
     * @param args The commandline args.
     */
    public static void main(String[] args) {
        // The instance returned by doMain is not kept.
        doMain(args);
    }
}
