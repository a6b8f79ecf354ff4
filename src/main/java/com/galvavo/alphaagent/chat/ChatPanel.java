/*
 * Runs a line-based text protocol over a TCP socket to a chat server and spreads the incoming
 * lines over up to MAX_ROOMS room panels stacked in a GridBagLayout. connect opens the socket,
 * sends a connect line for room 0 and starts a ChatThread with this panel. actLine sends
 * '#'-prefixed text to the room with that number and passes any other line to handleCommand, which
 * changes rooms, the connected flag and the icon, and writes replies to out. A one-minute
 * SimpleTimer compares the time against lastPingTime, which connect and each ping refresh. When no
 * ping has come for over a minute, it announces the lost connection in every room and drops the
 * connection.
 */
package com.galvavo.alphaagent.chat;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.lib.util.MessageDlg;
import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libsi.util.PropertiesEx;
import com.galvavo.libsi.util.SimpleTimeListener;
import com.galvavo.libsi.util.SimpleTimer;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ChatPanel extends JPanel
	implements  
				Constants, IPropertyCSPConstants,
				SimpleTimeListener,
				ActionListener
{
	/**
	 * Size of the rooms array; at most this many room panels exist at once.
	 */
	public final static int MAX_ROOMS = 10;
		
	MainPane mainPane;
	private ChatPlugin plugin;
	/**
	 * Null until connect; disconnect and dropConnection do nothing to the server when it is null,
	 * and "disconnect accepted" resets it.
	 */
	private ChatThread cth; // ChatThread

	private PropertyData		propertyData = PropertyData.getInstance();
	private PropertiesEx 		chatProperties;

	private Socket 				s; // Network-Socket
	/**
	 * Set by connect; every method that writes to the server needs connect to have succeeded
	 * first.
	 */
	private PrintStream 		out = null;

	private JScrollPane 		scroller = new JScrollPane();
	
	private AudioClip			sound = null;

	/**
	 * Becomes true only when the server sends beginNewList, and turns false on disconnect, timeout
	 * or "disconnect accepted".
	 */
	private boolean 			connected = false; // Flag

	ImageIcon smiley;

	private SimpleTimer timer;
	private long lastPingTime = 0;

	/**
	 * Slots can be null after closeRoom, so lookups scan every slot and match on room number, not
	 * on index.
	 */
	private RoomPanel[] rooms 				= new RoomPanel[MAX_ROOMS];
	private int roomCount = 0;

	/* ---------------------------- Basic methods ---------------------------- */
	
	/**
	 * Konstruktor
	 */
	public ChatPanel(MainPane mainPane, ChatPlugin plugin)
	{	
		// Komponenten erzeugen und konfigurieren
		this.mainPane = mainPane;
		this.plugin = plugin;

		mainPane.getBaseURL();
		
		setBackground(Color.white);

		// If the URL or the load fails, the exception is printed and chatProperties stays null.
		String chatPropertiesUrl = getPluginBaseDir() + "chat.properties";
		
		try {
			chatProperties = new PropertiesEx(new java.net.URL(chatPropertiesUrl));
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		// smiley
		
		try
		{
			smiley = new ImageIcon(new java.net.URL(getPluginBaseDir() + "/images/smile.gif"));
		}
		catch (Exception ex5)
		{
			ex5.printStackTrace();
		}

		ChatPanel chp = this;

		// Read Properties from PropertyData
	
	  	propertyData.readAll("chat");
	
		chp.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH; 
		
		// Room 0 in slot 0 supplies the user list used for colour selection, invitations and
		// inviter names.
		rooms[0] = new RoomPanel(0, this); // Initial room
		chp.add(rooms[0], gbc);

		// 60 * 1000 = 60000 ms between calls to handleTimeElapsed.
		timer = new SimpleTimer("ChatPanel#ChatPanel()", this, 60 * 1000);
		timer.start();
	}

	public String getPluginBaseDir()
	{
		return plugin.getPluginBaseDir();
	}

	public void activate()
	{
		rooms[0].activate();
	}
	
	public void deactivate()
	{
	}
	
	public void shutdown()
	{
		// Runs before the timer is killed so the server still gets the disconnect line while out
		// is open.
		disconnect(); // just in case
		timer.kill();
	}

	public void addLineToServer(String text)
	{
		try {
			URLEncoder.encode(text, "UTF-8");
		}
		catch(java.io.UnsupportedEncodingException ex) {
			
		}
	
		out.println(text);
	}

	
	public boolean isConnected()
	{
		return connected;
	}
	
	/**
	 * ButtonClicks etc
	 */
	public void actionPerformed(ActionEvent ae)
	{
		// A negative id from room 0 means no user is selected there, so no dialog opens.
		if (ae.getActionCommand().equals(ChatPlugin.TI_COLOR))
		{
			long id;
			if ((id = rooms[0].getIdSelectedUser()) < 0)
			{	
				JOptionPane.showMessageDialog(this, "W\u00ef\u00bf\u00bdhlen Sie bitte einen Chatpartner aus der Liste rechts!");
				return;
			}
			ColoredDlg cd = new ColoredDlg(this, id);
			cd.setSize(140, 140);
			cd.setVisible(true);
		}
		if (ae.getActionCommand().equals(ChatPlugin.TI_HELP))
			mainPane.showHelp();
	}
	

	public void connect()
	{
		// Guest logins get a message and never open a socket.
		if(CurUser.getLoginName().equals("Gast")) {
			MessageDlg md = new MessageDlg("Achtung", L.get("ChatPanel.NotForGuests"), MessageDlg.MB_OK);
			md.setVisible(true);
			return;
		}

		// Host is Server.Host (default localhost), replaced by Chat.Host when that is non-empty;
		// port is Chat.Port, default 2627.
		String host = mainPane.getAlphaAgentProperties().getProperty("Server.Host", "localhost");
		String chatHost = chatProperties.getProperty("Chat.Host", "");
		if (chatHost.length() > 0)
			host = chatHost;
		int port = Integer.parseInt(chatProperties.getProperty("Chat.Port", "2627"));

		try
		{
				s = new Socket(host, port);
				out = new PrintStream(s.getOutputStream());
				
				// Fields are separated by ';' with room 0, e.g. session "abc", user 42 gives
				// "connect:abc;0;42;First Last".
				String text = "connect:" + 
					CurUser.getSessionId() + ";" +
					"0" + ";" +
					CurUser.getUserId() + ";" + 
					CurUser.getFirstName() + " " + CurUser.getLastName();
					
				out.println(text);
		}
		catch (Exception ex4)
		{
			// Any failure, such as an unknown host or a refused connection, becomes a
			// RuntimeException naming host:port, and the thread is not started.
			throw new RuntimeException("ERR: Can not open socket to server " +
				"(Host: " + host +
				":" + port + ").");
		}
	
	cth = new ChatThread(this);
	cth.start(); // ChatThread 
		// Starts the ping timeout from the moment of connecting.
		lastPingTime = System.currentTimeMillis();
	}
	
	
	public void disconnect()
	{
		// Cleared before the null check so the flag resets even when never connected.
		connected = false;
		
		if(cth == null)
			return;

		out.println("disconnect");

		dropConnection();
	}
	
	private void dropConnection()
	{
		connected = false;
		if(cth == null)
			return;
		
		cth.kill();
	}

	/**
	 * E.g. "#3#hello": rem "3#hello", offs 1, rn 3, and room 3 receives "#hello" with its leading
	 * '#'.
	 */
	public void actLine(String line)
	{
		if(line.charAt(0) == '#') { // normal text
			// cut off rest
			String rem = line.substring(1);
			int offs = rem.indexOf('#');
			int rn = Integer.parseInt(rem.substring(0, offs));
			rem = rem.substring(offs);
			getRoomPanel(rn).actLine(rem); // RoomPanel decodes the text
		}
		else { // Kommando
			handleCommand(line);
		}
	}

	private void handleCommand(String cmd)
	{
		if(cmd.startsWith("beginNewList:")) {
			// E.g. "beginNewList:3" gives rn 3; this first list confirms the connection, so
			// connected turns true here.
			int rn = Integer.parseInt(cmd.substring(cmd.indexOf(':') +1));

			plugin.switchIcon(true);

			RoomPanel rp = getRoomPanel(rn);
			
			rp.actCommand(cmd);
			
			connected = true;
		}
		else if(cmd.startsWith("addChatter:")) {
			// E.g. "addChatter:2#rest" selects room 2 and passes "addChatter:rest" on without the
			// room number.
			cmd = cmd.substring(cmd.indexOf(':') +1);
			int sep = cmd.indexOf('#');
			int rn = Integer.parseInt(cmd.substring(0, sep));
			cmd = "addChatter:" + cmd.substring(sep + 1);

			RoomPanel rp = getRoomPanel(rn);
			
			rp.actCommand(cmd);
		}
		else if(cmd.startsWith("endNewList:")) {
			int rn = Integer.parseInt(cmd.substring(cmd.indexOf(':') +1));

			RoomPanel rp = getRoomPanel(rn);
			
			rp.actCommand(cmd);
		}
		else if(cmd.startsWith("newRoom")) {
			// Adds a panel for room N, then joins it with the same connect line used in connect,
			// but with N in place of 0.
			String s = cmd.substring(cmd.indexOf(':') +1);
			int rn = Integer.parseInt(s);
			addRoom(rn);

			out.println("connect:" + 
					CurUser.getSessionId() + ";" +
					rn + ";" + // room n
					CurUser.getUserId() + ";" + 
					CurUser.getFirstName() + " " + CurUser.getLastName());
		}
		else if(cmd.startsWith("invite:")) {
			// Tokens split on ':' and ';', e.g. "invite:5;42;7": skip "invite" and 5, inviter 42,
			// target room 7; the inviter's name comes from room 0's user list.
			StringTokenizer strt = new StringTokenizer(cmd, ":;");
			strt.nextElement();
			strt.nextElement(); // ignore room nr here (the own)
			
			long userId = Long.parseLong((String)strt.nextElement());

			// Find name
			Vector v = rooms[0].users;
			int i;
			for(i = 0; i < v.size(); i ++) {
				if(((Users)v.elementAt(i)).userId == userId)
					break;
			}
			
			int roomN = Integer.parseInt((String)strt.nextElement());
			
			// The modal dialog blocks here; on Ok the room is added and "accept:7;ownId" is sent.
			AcceptDlg acd = new AcceptDlg(this, ((Users)v.elementAt(i)).name);
			acd.setVisible(true);
			if(acd.getResult() == AcceptDlg.RESULT_OK) {
				addRoom(roomN);
				out.println("accept:" + roomN + ";" + CurUser.getUserId());
			}
		}
		else if(cmd.startsWith("disconnect accepted")) {
			// Every open room gets the command, the icon shows disconnected, and cth is cleared so
			// a later disconnect sends nothing.
			connected = false;

			for(int i = 0; i < MAX_ROOMS; i ++) {
				if(rooms[i] != null)
					rooms[i].actCommand(cmd);
			}

			plugin.switchIcon(connected);
			
			cth = null;
		}
		else if(cmd.startsWith("ping")) {
			// Refreshes the timestamp checked by handleTimeElapsed and answers the server.
			lastPingTime = System.currentTimeMillis();
			out.println("alive");
		}
		else if(cmd.startsWith("Connection refused")) {
			JOptionPane.showMessageDialog(this, "Die Verbindung zum Server wurde verweigert, bitte \u00ef\u00bf\u00bdberpr\u00ef\u00bf\u00bdfen Sie die Serverkonfiguration des Chat-Moduls.");
		}
		else
			throw new RuntimeException("Error: ChatPanel.actCommand(..): Unknown command '" + cmd + "'");
		
		scroller.getVerticalScrollBar().setValue(Integer.MAX_VALUE); 

	}
	
	public void requestRoom()
	{
		// anzahl rooms
		int cnt = 0;
		// Counts occupied slots; when all 10 are taken, no request is sent.
		for(int i = 0; i < MAX_ROOMS; i ++) {
			if(rooms[i] != null)
				cnt ++;
		}
		if(cnt == 10)
			return;
		

		// Same field layout as the connect line, with the room field fixed at 0.
		out.println("createNewRoom:" + 
			CurUser.getSessionId() + ";" +
			"0" + ";" + // dont care
			CurUser.getUserId() + ";" + 
			CurUser.getFirstName() + " " + CurUser.getLastName());
	}

	public void closeRoom(int roomNumber)
	{
		// Notifies the server, then removes the panel and clears its slot so addRoom can reuse it;
		// invalidate and validate redo the layout.
		out.println("closeRoom:" + roomNumber);

		RoomPanel rp = getRoomPanel(roomNumber);
		remove(rp);
		rooms[java.util.Arrays.asList(rooms).indexOf(rp)] = null;
		invalidate();
		validate();
	}
	
	public String getStrUserResultID()
	{
		return null;
	}

	public void addRoom(int rn)
	{
		int i;
		// Takes the first free slot, and gridy uses that slot index, so panels stack vertically in
		// slot order.
		for(i = 0; i < MAX_ROOMS; i ++) {
			if(rooms[i] == null) {
				rooms[i] = new RoomPanel(rn, this);
				break;
			}
		}

		GridBagLayout gridbag = (GridBagLayout)getLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		
		gbc.gridx = 0;
		gbc.gridy = i;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH; 
		gridbag.setConstraints(rooms[i], gbc);
		
		this.add(rooms[i]);
		this.invalidate();
		this.validate();
	}

	public RoomPanel getRoomPanel(int rn)
	{
		// Linear search by room number; returns null when no panel has it.
		for(int i = 0; i < MAX_ROOMS; i ++) {
			if(rooms[i] != null) {
				if(rooms[i].getRoomNumber() == rn) {
					return rooms[i];
				}
			}
		}

		return null;
	}

	public void invite(RoomPanel rp)
	{
		InviteDlg id = new InviteDlg(rooms[0], rp);
		id.setVisible(true);
		// The chosen user id is read after setVisible returns and sent as
		// "invite:room;ownId;selectedId".
		String selectedUserId = id.getResult();

		out.println("invite:" + rp.getRoomNumber() + ";" + CurUser.getUserId() + ";" + selectedUserId);
	}


	public void sound()
	{
		Applet a = mainPane.getApplet();
		// Without an applet a system beep is used; otherwise the clip is loaded once and cached in
		// sound.
		if (a == null)
		{
			getToolkit().beep();
			return;
		}
		

		if (sound == null)
		{
			try 
			{
			
				sound = a.getAudioClip(new java.net.URL(plugin.getPluginBaseDir() + "/sounds/arrp.au")); 
			}
			catch (Exception ex2)
			{
				ex2.printStackTrace();
			}
		}

		sound.play();
	}


	
	public void handleTimeElapsed(SimpleTimer timer2)
	{
		if(!connected)
			return;

		// check if side still alive
		if(lastPingTime < System.currentTimeMillis() - 60 * 1000) {
			for(int i = 0; i < MAX_ROOMS; i ++) {
				if(rooms[i] != null) {
					// Written straight into each open room's actLine in room-0 text format.
					rooms[i].actLine("#0#****** Verbindung verloren ******");
				}
			}

			dropConnection();
			plugin.switchIcon(connected);
		}
	}

	public void setNewColor(long userId, Color color)
	{
		// The new colour for this user is applied in every open room.
		for(int i = 0; i < MAX_ROOMS; i ++) {
			if(rooms[i] != null) {
				rooms[i].setNewColor(userId, color);
			}
		}
	}

	public void mouseEntered(MouseEvent me) {}

	public void mouseExited(MouseEvent me) {}

	public void mousePressed(MouseEvent me) {}

	public void mouseReleased(MouseEvent me) {}

		
	public ChatPlugin getChatPlugin()
	{
		return plugin;
	}
	
	public Socket getSocket()
	{
		return s;
	}

	
}
