// Stand-in for the AlphaServer chat service (the outside chat server the chat plug-in talks to); not part of the product.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A small line-based chat server speaking the chat plug-in's protocol.
 * Room 0 is the lobby; rooms 1..9 are handed out by createNewRoom. Lines are read and written as ISO-8859-1, so
 * every byte a client sends is relayed unchanged.
 * <p>
 * Usage: java stubs/ChatServer.java [port]   (default 2627, bound to the loopback address)
 */
public class ChatServer {
	static final int MAX_ROOM = 9;
	static final long PING_MILLIS = 25000;

	/** room number -> members, in joining order; a room is in use while it is in this map */
	private final Map<Integer, List<Client>> rooms = new TreeMap<Integer, List<Client>>();
	private final List<Client> clients = new ArrayList<Client>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 2627;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("Chat stand-in listening on " + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort());
		new ChatServer().serve(server);
	}

	void serve(ServerSocket server) throws IOException {
		Thread pinger = new Thread(this::pingLoop, "ping");
		pinger.setDaemon(true);
		pinger.start();
		while (true) {
			Socket socket = server.accept();
			Client client = new Client(socket);
			synchronized (this) {
				clients.add(client);
			}
			new Thread(() -> client.run(), "chat-" + socket.getPort()).start();
		}
	}

	private void pingLoop() {
		while (true) {
			try {
				Thread.sleep(PING_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (this) {
				for (Client c : clients) {
					c.send("ping");
				}
			}
		}
	}

	/** One connection: the user it belongs to and the rooms it is in. */
	class Client {
		final Socket socket;
		final OutputStream out;
		long userId = -1;
		String name = "";

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		synchronized void send(String line) {
			try {
				out.write((line + "\n").getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			} catch (IOException e) {
				// the reader notices the closed connection
			}
		}

		void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
				String line;
				while ((line = in.readLine()) != null) {
					try {
						if (!handle(this, line)) {
							break;
						}
					} catch (RuntimeException e) {
						System.err.println("Bad line from " + name + ": " + line + " (" + e + ")");
					}
				}
			} catch (IOException e) {
				// connection lost
			}
			leaveAll(this);
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
		}
	}

	/** Handles one line from a client; false ends the connection. */
	synchronized boolean handle(Client c, String line) {
		if (line.startsWith("#")) { // #room#userId#text: to every member of the room, the sender included
			int end = line.indexOf('#', 1);
			List<Client> members = end > 1 ? rooms.get(parseRoom(line.substring(1, end))) : null;
			if (members != null) {
				for (Client m : members) {
					m.send(line);
				}
			}
		} else if (line.startsWith("connect:")) { // connect:session;room;userId;First Last
			String[] f = line.substring("connect:".length()).split(";", 4);
			if (f.length < 4) {
				return true;
			}
			c.userId = Long.parseLong(f[2].trim());
			c.name = f[3];
			join(c, parseRoom(f[1]));
		} else if (line.startsWith("accept:")) { // accept:room;userId
			join(c, parseRoom(line.substring("accept:".length()).split(";")[0]));
		} else if (line.startsWith("createNewRoom:")) {
			for (int r = 1; r <= MAX_ROOM; r++) {
				if (!rooms.containsKey(r)) {
					rooms.put(r, new ArrayList<Client>()); // kept for the creator's connect
					c.send("newRoom:" + r);
					return true;
				}
			}
			System.err.println("No free room for " + c.name);
		} else if (line.startsWith("invite:")) { // invite:room;inviterId;id1;id2...
			String[] f = line.substring("invite:".length()).split(";");
			for (int i = 2; i < f.length; i++) {
				for (Client other : clients) {
					if (f[i].trim().length() > 0 && other.userId == Long.parseLong(f[i].trim())) {
						other.send("invite:0;" + f[1] + ";" + f[0]);
					}
				}
			}
		} else if (line.startsWith("closeRoom:")) {
			leave(c, parseRoom(line.substring("closeRoom:".length())));
		} else if (line.equals("disconnect")) {
			c.send("disconnect accepted");
			return false; // run() leaves all rooms and closes the socket
		} else if (!line.equals("alive")) {
			System.err.println("Unknown line from " + c.name + ": " + line);
		}
		return true;
	}

	private static int parseRoom(String s) {
		try {
			int r = Integer.parseInt(s.trim());
			return r >= 0 && r <= MAX_ROOM ? r : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void join(Client c, int room) {
		if (room < 0) {
			return;
		}
		List<Client> members = rooms.get(room);
		if (members == null) {
			rooms.put(room, members = new ArrayList<Client>());
		}
		if (!members.contains(c)) {
			members.add(c);
		}
		sendList(room);
	}

	private void leave(Client c, int room) {
		List<Client> members = rooms.get(room);
		if (members != null && members.remove(c)) {
			if (members.isEmpty() && room > 0) {
				rooms.remove(room);
			} else {
				sendList(room);
			}
		}
	}

	synchronized void leaveAll(Client c) {
		clients.remove(c);
		for (Integer room : new ArrayList<Integer>(rooms.keySet())) {
			leave(c, room);
		}
		rooms.entrySet().removeIf(e -> e.getKey() > 0 && e.getValue().isEmpty()); // rooms asked for but never joined
	}

	/**
	 * beginNewList, one addChatter per member and endNewList, to every member of the room. The newest member comes
	 * first: the client announces a joining user only while users of its previous list are still unmatched.
	 */
	private void sendList(int room) {
		List<Client> members = rooms.get(room);
		for (Client to : members) {
			synchronized (to) {
				to.send("beginNewList:" + room);
				for (int i = members.size() - 1; i >= 0; i--) {
					to.send("addChatter:" + room + "#" + members.get(i).userId + "#" + members.get(i).name);
				}
				to.send("endNewList:" + room);
			}
		}
	}
}
