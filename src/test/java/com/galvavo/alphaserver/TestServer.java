package com.galvavo.alphaserver;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.GroupData;
import com.galvavo.libalphasi._main.data.UserDataset;
import com.galvavo.libsi.util.PropertiesEx;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;

/**
 * One AlphaServer for the tests, on a free port with an in-memory database, and the client's AlphaAgent pointed at it.
 */
public final class TestServer {
	public static final String ADMIN_PASSWORD = "geheim";
	private static AlphaAgent agent;
	private static int port;

	private TestServer() {
	}

	public static synchronized AlphaAgent agent() throws IOException {
		if (agent == null) {
			Properties settings = new Properties();
			settings.setProperty("server.port", "0");
			settings.setProperty("jdbc.url", "jdbc:hsqldb:mem:alphaserver");
			settings.setProperty("admin.login", "admin");
			settings.setProperty("admin.password", ADMIN_PASSWORD);
			ServerSocket socket = AlphaServer.start(settings);
			port = socket.getLocalPort();
			AlphaAgent.getProperties().setProperty("Server.Host", "localhost");
			AlphaAgent.getProperties().setProperty("Server.Port", String.valueOf(port));
			agent = new AlphaAgent();
		}
		return agent;
	}

	public static int getPort() {
		return port;
	}

	/** Logs in through the client, as a background login does (no dialogs). */
	public static int login(String user, String password) throws IOException {
		CurUser.setLoginName(user);
		CurUser.setPassword(password);
		return agent().login(false);
	}

	/**
	 * Gives the controller what MainController.init() reads at a real login (users, groups, BASE/alphaagent.properties), as a
	 * main pane needs it; init() itself also loads the plug-in jars and writes to the login window, which the tests
	 * have not got.
	 */
	public static void readAsInit(MainController controller) throws Exception {
		controller.readUserData();
		GroupData.getInstance(controller.getStorageList());
		Field properties = MainController.class.getDeclaredField("alphaAgentProperties");
		properties.setAccessible(true);
		if (properties.get(controller) == null) {
			properties.set(controller, new PropertiesEx(new URL(RuntimeInfo.getBaseURL() + "/alphaagent.properties")));
		}
	}

	/** The client's MainController with its storage thread, after a login as the administrator. */
	public static synchronized MainController controller() throws IOException {
		login("admin", ADMIN_PASSWORD);
		try {
			return MainController.getInstance();
		} catch (RuntimeException notCreated) {
			return MainController.create(agent, AlphaAgent.getProperties());
		}
	}

	/** Adds a user with the password "pw" through the client, as Admin > Benutzer > Neu does; returns his id. */
	public static long otherUser(String login) throws Exception {
		UserDataset user = new UserDataset();
		user.strUser = login;
		user.strPassword = "pw";
		user.strLastName = login;
		controller().readUserData().insert(user);
		return user.lUserId;
	}
}
