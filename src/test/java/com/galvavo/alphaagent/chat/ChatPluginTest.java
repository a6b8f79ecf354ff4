package com.galvavo.alphaagent.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaserver.TestServer;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.CurUser;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The chat panel of the plug-in in a main pane (as ChatPlugin.startup and activate join them) against the stand-in
 * stubs/ChatServer.java, started here on a free port. User A is the client (the administrator), user B a plain socket.
 */
class ChatPluginTest {
	private final List<String> host = new ArrayList<String>(); // what the applet host was asked to do

	@Test
	void twoUsersChatThroughTheStandIn(@TempDir Path pluginDir) throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		File project = new File(System.getProperty("basedir", "."));
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ChatServer.java",
			String.valueOf(port)).directory(project).redirectErrorStream(true).start();
		String oldBase = RuntimeInfo.getBaseURL();
		try {
			assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().contains("listening"));
			Files.write(pluginDir.resolve("chat.properties"), ("Chat.Host=localhost\nChat.Port=" + port + "\n").getBytes());
			RuntimeInfo.setBaseURL(new File(project, "src/main/dist").toURI().toString());
			MainPane mainPane = new MainPane(appletHost(TestServer.controller()), false); // logged in as the administrator
			ChatPlugin plugin = new ChatPlugin();
			plugin.initPlugin(pluginDir.toUri().toString(), "ger");
			ChatPanel chat = new ChatPanel(mainPane, plugin);
			plugin.connectButton = mainPane.addToolbarItem(ChatPlugin.TI_CONNECT, null, ChatPlugin.TI_CONNECT, plugin, false);
			chat.connect(); // the toolbar's "Verbinden"
			RoomPanel lobby = chat.getRoomPanel(0);
			waitFor(() -> lobby.getUserList().getModel().getSize() == 1);

			Socket b = new Socket("localhost", port);
			b.setSoTimeout(10000);
			PrintStream bOut = new PrintStream(b.getOutputStream(), true, "ISO-8859-1");
			BufferedReader bIn = new BufferedReader(new InputStreamReader(b.getInputStream(), StandardCharsets.ISO_8859_1));
			bOut.println("connect:S2;0;2;Bea Test");
			assertEquals("[beginNewList:0, addChatter:0#2#Bea Test, addChatter:0#" + CurUser.getUserId() + "#"
				+ CurUser.getFirstName() + " " + CurUser.getLastName() + ", endNewList:0]", readTo(bIn, "endNewList:0").toString());
			waitFor(() -> lobby.getUserList().getModel().getSize() == 2); // A's list holds both users
			assertEquals("Bea Test", lobby.getUserList().getModel().getElementAt(0).toString());
			waitFor(() -> text(lobby).contains("****** Bea Test ist dem Chat beigetreten ******"));
			assertEquals("Trennen ", plugin.connectButton.getText()); // still connected after the second list

			lobby.appendSmile("1+1 %41"); // typed by A, sent with "Senden": B gets it, and so does A
			lobby.handleBtSend();
			String sent = last(readTo(bIn, "#0#"));
			assertTrue(sent.startsWith("#0#" + CurUser.getUserId() + "#") && sent.endsWith(" -> 1%2B1+%2541"), sent);
			waitFor(() -> text(lobby).contains(sent.substring(sent.lastIndexOf('#') + 1, sent.indexOf("->")) + "-> 1+1 %41"));
			bOut.println("#0#2#Bea T. -> Hallo+A%21");
			waitFor(() -> text(lobby).contains("Bea T. -> Hallo A!"));
			waitFor(() -> host.contains("play")); // a line from another user sounds, after it is shown

			bOut.println("createNewRoom:S2;0;2;Bea Test"); // B takes room 1, so A's room 2 sits in A's slot 1
			assertEquals("newRoom:1", last(readTo(bIn, "newRoom:")));
			bOut.println("connect:S2;1;2;Bea Test");
			chat.requestRoom();
			waitFor(() -> chat.getRoomPanel(2) != null && chat.getRoomPanel(2).getUserList().getModel().getSize() == 1);
			RoomPanel room2 = chat.getRoomPanel(2);
			room2.appendSmile("nur hier");
			room2.handleBtSend();
			waitFor(() -> text(room2).endsWith("-> nur hier"));
			assertFalse(text(lobby).contains("nur hier"));
			chat.closeRoom(2);
			assertNull(chat.getRoomPanel(2));

			chat.actionPerformed(new ActionEvent(chat, 0, ChatPlugin.TI_HELP)); // toolbar "Hilfe"
			assertTrue(host.stream().anyMatch(s -> s.endsWith("/help/de/index.html")), host.toString());

			bOut.println("disconnect");
			assertEquals("disconnect accepted", last(readTo(bIn, "disconnect accepted")));
			assertNull(bIn.readLine()); // the stand-in closed B's connection
			waitFor(() -> lobby.getUserList().getModel().getSize() == 1);
			waitFor(() -> text(lobby).contains("****** Bea Test hat den Chat verlassen ******"));

			chat.disconnect(); // "Trennen"
			waitFor(() -> text(lobby).endsWith("****** Verbindung getrennt ******"));
			waitFor(() -> plugin.connectButton.getText().equals("Verbinden")); // switched after the line is written
			chat.connect(); // once more, then the server goes away under the client
			waitFor(() -> plugin.connectButton.getText().equals("Trennen "));
		} finally {
			server.destroy();
			server.waitFor();
			RuntimeInfo.setBaseURL(oldBase);
		}
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ChatThread));
	}

	/** The AlphaAgent the main pane runs in: an applet whose host plays sounds and shows documents. */
	private AlphaAgent appletHost(MainController controller) throws Exception {
		TestServer.readAsInit(controller);
		InvocationHandler record = (p, m, a) -> {
			host.add(a == null ? m.getName() : a[0].toString()); // play(), showDocument(url, target)
			return null;
		};
		AudioClip clip = proxy(AudioClip.class, record);
		AppletContext context = proxy(AppletContext.class, (p, m, a) -> m.getName().equals("getAudioClip") ? clip
			: record.invoke(p, m, a));
		AlphaAgent agent = new AlphaAgent();
		agent.setStub(proxy(AppletStub.class, (p, m, a) -> m.getName().equals("getAppletContext") ? context : null));
		return agent;
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/** The lines a room panel's chat view shows (its list of lines is private). */
	private static String text(RoomPanel room) throws ReflectiveOperationException {
		Field field = ColoredChatPanel.class.getDeclaredField("lines");
		field.setAccessible(true);
		UserInfoList lines = (UserInfoList) field.get(room.getColoredChatPanel());
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < lines.size(); i++) {
			text.append(i > 0 ? "\n" : "").append(lines.getEntry(i).name);
		}
		return text.toString();
	}

	private static List<String> readTo(BufferedReader in, String prefix) throws Exception {
		List<String> lines = new ArrayList<String>();
		do {
			lines.add(in.readLine());
		} while (!last(lines).startsWith(prefix));
		return lines;
	}

	private static String last(List<String> lines) {
		return lines.get(lines.size() - 1);
	}

	private static void waitFor(Callable<Boolean> check) throws Exception {
		for (int i = 0; i < 200 && !check.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(check.call());
	}
}
