/*
 * Exercises the AlphaServer through the client: login and logout, raw protocol requests,
 * properties, users, groups, password renewal and checkpoint requests. Most tests queue requests
 * on the controller's storage list and wait until it is empty before reading back with fresh data
 * objects. Several tests poll with a bounded loop, because sessions and passwords change on the
 * server after the client call has returned. `send` bypasses the client and speaks the wire
 * protocol over a plain socket.
 */
package com.galvavo.alphaserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.alphaagent._main.util.PasswordDlg;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.GroupData;
import com.galvavo.libalphasi._main.data.GroupDataset;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi._main.data.UserData;
import com.galvavo.libalphasi._main.data.UserDataset;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.event.DataChangedEvent;
import com.galvavo.libsi.event.IDataChangedListener;

import java.awt.Component;
import java.awt.TextField;
import java.awt.Window;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class AlphaServerTest {

	@Test
	void loginChecksUserAndPassword() throws Exception {
		assertEquals(AlphaAgent.LOGIN_RESULT_OK, TestServer.login("admin", TestServer.ADMIN_PASSWORD));
		// The admin login is expected to yield user id 1; the guest login with an empty password
		// below yields 1000.
		assertEquals(1, CurUser.getUserId());
		assertFalse(CurUser.getSessionId().isEmpty());

		assertEquals(AlphaAgent.LOGIN_RESULT_FAILED, TestServer.login("admin", "falsch"));
		// A refused login leaves the session id empty, even right after a successful one.
		assertEquals("", CurUser.getSessionId());

		TestServer.login("Gast", "");
		assertEquals(1000, CurUser.getUserId());
		assertFalse(CurUser.getSessionId().isEmpty());
	}

	@Test
	void logoutEndsTheSession() throws Exception {
		TestServer.login("admin", TestServer.ADMIN_PASSWORD);
		String sid = CurUser.getSessionId();
		TestServer.agent().logout();
		// Polls up to 50 times, 100 ms apart (about 5 s), because the session may still be listed
		// right after `logout` returns.
		for (int i = 0; i < 50 && Sessions.getInstance().get(sid) != null; i++) {
			Thread.sleep(100);
		}
		assertNull(Sessions.getInstance().get(sid));
	}

	@Test
	void everyRequestIsAnswered() throws Exception {
		TestServer.agent();
		// Session id 42 is used before any login, so the server must answer each element with its
		// pid and an error instead of dropping the request.
		String noSession = send("<csp version=\"1.0\" sid=\"42\">\n<address pid=\"7\" version=\"1.0\" action=\"readall\" />\n\n</csp>");
		assertTrue(noSession.contains("<address pid=\"7\" result=\"ERR\" message=\"no valid session\""), noSession);
		String unknownTag = send("<csp version=\"1.0\" sid=\"42\">\n<nothing pid=\"8\" action=\"read\" />\n\n</csp>");
		assertTrue(unknownTag.contains("pid=\"8\" result=\"ERR\" message=\"Unknown Error"), unknownTag);
		TestServer.login("admin", TestServer.ADMIN_PASSWORD);
		String unknownAction = send("<csp version=\"1.0\" sid=\"" + CurUser.getSessionId()
				+ "\">\n<todo pid=\"9\" action=\"fly\" />\n\n</csp>");
		// The whole answer must start with the `csp` wrapper, followed by the error element for
		// pid 9.
		assertTrue(unknownAction.startsWith("<csp version=\"1.0\">\n<todo pid=\"9\" result=\"ERR\" message=\"Unknown Error"),
				unknownAction);
	}

	@Test
	void propertiesAreReadBack() throws Exception {
		MainController controller = TestServer.controller();
		PropertyData properties = controller.getPropertyData();
		// The values hold an ampersand and umlauts, so the round trip covers characters that need
		// care in the XML requests.
		properties.setProperty("main", "Farbe", "grün & blau");
		properties.setSystemProperty("main", "Firma", "Müller AG");
		properties.waitForEmptyStorageList(controller.getStorageList(), 10);

		// A separate `PropertyData` reads from the server, so the check does not rely on the
		// cached values of the controller's instance.
		PropertyData read = PropertyData.create(controller.getStorageList());
		read.readAll("main");
		assertEquals("grün & blau", read.getProperty("main", "Farbe", ""));
		assertEquals("Müller AG", read.getSystemProperty("main", "Firma", ""));
	}

	@Test
	void userNameIsTakenOnce() throws Exception {
		UserData users = TestServer.controller().readUserData();
		UserDataset user = newUser("mueller", "pw1");
		assertTrue(users.insert(user) >= 0);
		long refused = users.insert(newUser("mueller", "pw2"));
		// A refused insert returns a negative number; its negation is the key for `getResultInfo`,
		// e.g. -3 looks up 3.
		assertTrue(refused < 0);
		assertEquals("username is used", users.getResultInfo(-refused));

		assertEquals("mueller", TestServer.controller().readUserData().getUserDatasetFromId(user.lUserId).strUser);
		TestServer.login("mueller", "pw1");
		assertEquals(user.lUserId, CurUser.getUserId());
		assertFalse(CurUser.getSessionId().isEmpty());
	}

	@Test
	void expiredAccountIsRefused() throws Exception {
		UserData users = TestServer.controller().readUserData();
		UserDataset user = newUser("abgelaufen", "pw");
		// An access expiry in the past makes the login fail, which shows as an empty session id.
		user.strAccessExpires = "20000101000000";
		assertTrue(users.insert(user) >= 0);
		TestServer.login("abgelaufen", "pw");
		assertEquals("", CurUser.getSessionId());
	}

	@Test
	void groupIsReadBack() throws Exception {
		MainController controller = TestServer.controller();
		// User data is read first, because the member added below comes from
		// `UserData.getInstance()`.
		controller.readUserData();
		GroupData groups = GroupData.getInstance(controller.getStorageList());
		GroupDataset group = new GroupDataset();
		group.setGroupName("Vertrieb");
		group.strNote = "Team Süd";
		group.vMembers.add(UserData.getInstance().getUserDatasetFromId(1));
		groups.insertGroup(group, true);
		groups.waitForEmptyStorageList(controller.getStorageList(), 10);

		GroupDataset read = GroupData.getInstance(controller.getStorageList()).getGroup(group.getUId());
		assertEquals("Vertrieb", read.getGroupName());
		assertEquals("Team Süd", read.strNote);
		assertEquals(1, read.getMemberIds()[0]);

		// A group is deleted by storing it with `fDeleted` set; afterwards `getGroup` returns null
		// for its id.
		read.fDeleted = true; // as RegisterGroup.actDel deletes
		GroupData.getInstance().updateGroup(read);
		groups.waitForEmptyStorageList(controller.getStorageList(), 10);
		assertNull(GroupData.getInstance(controller.getStorageList()).getGroup(group.getUId()));
	}

	@Test
	void expiredPasswordIsRenewed() throws Exception {
		UserData users = TestServer.controller().readUserData();
		UserDataset user = newUser("schmidt", "alt");
		user.strPasswordExpires = "20000101000000";
		assertTrue(users.insert(user) >= 0);

		// The helper thread starts before the login, so it is already polling when the password
		// dialog appears during the login.
		Thread answer = new Thread() {
			public void run() {
				answerPasswordDialog("neu");
			}
		};
		answer.start();
		TestServer.login("schmidt", "alt");
		answer.join(10000);
		assertEquals(user.lUserId, CurUser.getUserId());
		// Retries for up to about 5 s until the new password is accepted. The old password must
		// then be refused.
		for (int i = 0; i < 50 && TestServer.login("schmidt", "neu") != AlphaAgent.LOGIN_RESULT_OK; i++) {
			Thread.sleep(100);
		}
		assertFalse(CurUser.getSessionId().isEmpty());
		TestServer.login("schmidt", "alt");
		assertEquals("", CurUser.getSessionId());
	}

	@Test
	void checkpointIsAnswered() throws Exception {
		StorageList storage = TestServer.controller().getStorageList();
		final List<Integer> actions = new ArrayList<Integer>();
		// Collects the action of each data-changed event on the shared storage list, including
		// events from other requests.
		storage.addDataChangedListener(new IDataChangedListener() {
			public void performDataChanged(DataChangedEvent event) {
				actions.add(event.getAction());
			}
		});
		// the request of MainPane.processCheckpoint
		storage.add("<main version=\"1.0\" action=\"checkpoint\" />\n", null, 200, false);
		TestServer.controller().getPropertyData().waitForEmptyStorageList(storage, 10);
		// A checkpoint that was answered yields a DELETE event and no CANCEL.
		assertTrue(actions.contains(DataChangedEvent.DELETE), actions.toString());
		assertFalse(actions.contains(DataChangedEvent.CANCEL), actions.toString());
	}

	/** Types the new password into the client's PasswordDlg once it shows, and presses Ok. */
	private static void answerPasswordDialog(final String password) {
		// Polls the open windows up to 100 times, 100 ms apart (about 10 s), and acts only on the
		// first `PasswordDlg` that is showing.
		for (int i = 0; i < 100; i++) {
			for (final Window window : Window.getWindows()) {
				if (window instanceof PasswordDlg && window.isShowing()) {
					// The fields are filled and the button pressed on the Swing event thread; the
					// polling thread returns at once without waiting for that.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							List<TextField> fields = new ArrayList<TextField>();
							JButton ok = null;
							// Only direct children of the content pane are searched: every
							// `TextField` gets the password, and the last `JButton` found is the
							// one clicked.
							for (Component component : ((PasswordDlg) window).getContentPane().getComponents()) {
								if (component instanceof TextField) {
									fields.add((TextField) component);
								} else if (component instanceof JButton) {
									ok = (JButton) component;
								}
							}
							for (TextField field : fields) {
								field.setText(password);
							}
							ok.doClick();
						}
					});
					return;
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static UserDataset newUser(String login, String password) {
		// Last name and login are given the same value; the tests only pass login and password.
		UserDataset user = new UserDataset();
		user.strUser = login;
		user.strPassword = password;
		user.strLastName = login;
		return user;
	}

	private static String send(String request) throws Exception {
		// Opens a raw socket to the test server's port and writes the request as UTF-8 bytes.
		Socket socket = new Socket("localhost", TestServer.getPort());
		try {
			OutputStream out = socket.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.flush();
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			int c;
			// Reads until end of stream, so this returns only once the server has closed the
			// connection after answering.
			while ((c = in.read()) >= 0) {
				answer.write(c);
			}
			return answer.toString("UTF-8");
		} finally {
			socket.close();
		}
	}
}
