/*
 * Builds the Swing panel for one chat room: a colored message view and a user list side by side in
 * a split pane, a header with a minimize button for rooms above zero, and an input row with send,
 * smiley, invite and close buttons. Incoming server lines go through actLine, which either renders
 * a "#userId#text" message or passes anything else to actCommand. actCommand rebuilds the user
 * list between "beginNewList" and "endNewList" and compares it with the previous list to announce
 * who joined and who left. handleBtSend URL-encodes the typed text and frames it with the room
 * number, user id and display name before handing it to the ChatPanel.
 */
package com.galvavo.alphaagent.chat;

import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.PropertyData;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Panel fuer einen Raum mit View, Userliste und Eingabe-Feld */
public class RoomPanel extends JPanel implements IPropertyCSPConstants, ActionListener, MouseListener, ChangeListener{
	private static Color	defaultColor = Color.red; // Farbe fuer Absender, die nicht in der Userliste stehen
	private ColoredChatPanel chatView;
	private ChatPanel chatPanel;
	private PropertyData propertyData = PropertyData.getInstance();


	private JScrollPane chatScrollPane;
	private JSplitPane  splitPane;
	private MessageField inputField;
	private JList userList;
	private JButton sendButton, closeButton, minimizeButton, smileButton, inviteButton;
	/**
	 * Holds Users entries in the same order as the list shown in userList, so getIdSelectedUser
	 * can map a list index straight back to an entry.
	 */
	Vector users;
	/**
	 * Snapshot taken at "beginNewList". Each user matched during "addChatter" is removed from it,
	 * and whoever is left at "endNewList" is announced as having left.
	 */
	private Vector previousUsers;
	/**
	 * Zero is the main chat; any number above zero also gets the header, invite and close buttons.
	 */
	private int	roomNumber = 0;
	private JLabel roomLabel;

	public RoomPanel(int roomNo, ChatPanel chatPanel){
		super();
		this.roomNumber = roomNo;
		this.chatPanel = chatPanel;
		setBackground(Color.white);
		users = new Vector();
		setLayout( new BorderLayout() );

		// Scrollpane mit dem Chat-Fenster
		chatView = new ColoredChatPanel(chatPanel.getPluginBaseDir());
		chatScrollPane = new JScrollPane(chatView,  // das ist der Viewport
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );

		// wenn es ein Raum ist, zeichne die Obere Leiste
		if (roomNo>0)
		{
			// Two equal grid columns: the room label on the left, the minimize button on the
			// right.
			JPanel panelHeader = new JPanel(new GridLayout(0, 2));
			JPanel topPanelL = new JPanel(new FlowLayout(FlowLayout.LEFT));
			JPanel topPanelR = new JPanel(new FlowLayout(FlowLayout.RIGHT));

			roomLabel = new JLabel("Raum" + roomNo);
			topPanelL.add(roomLabel);

			minimizeButton = new JButton("-");
			minimizeButton.setPreferredSize(new Dimension(18, 18));
			minimizeButton.addActionListener(this);
			topPanelR.add(minimizeButton);

			panelHeader.add(topPanelL);
			panelHeader.add(topPanelR);
			add(panelHeader, BorderLayout.NORTH);
		}

		// Liste der Chat-User
		userList = new JList();
		JScrollPane userListScrollPane = new JScrollPane(userList);

		// Layout fuer User-Liste und Chat-Fenster
		splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT,
						chatScrollPane, userListScrollPane);
		splitPane.setDividerSize(4);
		add(splitPane, BorderLayout.CENTER);

		// Eingabefeld
			JPanel panelSouth = new JPanel(new BorderLayout());
			JPanel panelNorthEast = new JPanel(new BorderLayout());
			JPanel panelNorthWest = new JPanel(new BorderLayout());

			inputField = new MessageField(this, "");
			// Stays disabled until activate, connected or the welcome branch of "beginNewList"
			// enables it.
			inputField.setEnabled(false);
			panelSouth.add(inputField, BorderLayout.CENTER);

		        sendButton = new JButton("Senden");
		        inviteButton = new JButton("Einladen");
		        closeButton = new JButton("X");
				smileButton = new JButton(chatPanel.smiley);
				inviteButton.setVisible(roomNo > 0); // extra rooms only
				closeButton.setVisible(roomNo > 0);


			sendButton.addActionListener(this);
			smileButton.addActionListener(this);
				closeButton.addActionListener(this);
				inviteButton.addActionListener( this);
			add(panelSouth, BorderLayout.SOUTH);
		  	panelSouth.add( panelNorthEast, BorderLayout.EAST );
		  	panelNorthEast.add(sendButton, BorderLayout.CENTER);
		  	panelNorthEast.add( panelNorthWest, BorderLayout.WEST );
		  	panelNorthWest.add(smileButton, BorderLayout.WEST);
		  	panelNorthWest.add(inviteButton, BorderLayout.EAST);
		  	panelNorthEast.add(closeButton, BorderLayout.EAST);

		userList.addMouseListener(this);
		new SmileDlg(this);
	}

	public void activate() {
		// Places the divider 140 pixels from the right edge, so a 600-pixel-wide panel splits at
		// 460. It depends on the current width, so it only works once the panel has been laid out.
		splitPane.setDividerLocation(getWidth() - 140);
		inputField.setEnabled(true);
		inputField.requestFocus();
	}




	public void actionPerformed(ActionEvent e){
		if (e.getSource().equals(sendButton)){
			handleBtSend();
		}

		if (e.getSource().equals(smileButton)){
			SmileDlg sd = new SmileDlg(this);
			sd.setVisible(true);
		}

		if (e.getSource().equals(closeButton)){
			chatPanel.closeRoom(roomNumber);
		}
		if (e.getSource().equals(inviteButton)){
			chatPanel.invite(this);
		}
		if (e.getSource().equals(minimizeButton)){
			// Minimizing hides the panel and adds a placeholder tab named after the room.
			// Selecting that tab later makes the panel visible again through stateChanged.
			setVisible(false);
			chatPanel.getChatPlugin().getTabbedPane().addTab("Raum" + roomNumber, new Button());
			chatPanel.getChatPlugin().getTabbedPane().setSelectedIndex(-1);
			chatPanel.getChatPlugin().getTabbedPane().addChangeListener(this);
		}
	}


	public void setNewUser(long userId) {
		// The userId argument is not used; this only republishes the current users vector to the
		// list.
		userList.setListData(users);
   	}

   	public void connected()
	{
		inputField.setEnabled(true);
		inputField.requestFocus();
	}


	public void disconnected()
	{
		userList.setListData(users);
  		inputField.setEnabled(false);


	}

	public long getIdSelectedUser() {
		int idx = userList.getSelectedIndex();
		// Returns -1 when nothing is selected.
		if (idx<0)
			return -1;
		return ((Users)users.elementAt(idx)).userId;
	}


	public void appendSmile(String smile){
		String s = inputField.getText() + smile;
		inputField.setText(s);

		s = inputField.getText();

		// Puts the caret after the inserted smiley so typing continues at the end.
		inputField.setCaretPosition(inputField.getText().length());
		inputField.requestFocus();
	}

	/** Fuegt einen Text der Chat-Anzeige hinzu. Die Nachricht enthaelt die userId dessen,
	  * der den Text geschickt hat.
	  * message = '#' userId '#' message
	  */
	public void actLine(String message){

		if(message.charAt(0)=='#')
		{
			// Finds the second '#'. For "#42#Hallo%20Welt" the id is 42 and the decoded text is
			// "Hallo Welt".
			int idx = message.indexOf('#', 1);
			long userId = Long.parseLong(message.substring(1,idx));
			String text = message.substring(idx+1);
			try {
				// If decoding fails, the stack trace is printed and the text is shown still
				// encoded.
				text = URLDecoder.decode(text,"UTF-8");
			}catch(Exception e){	e.printStackTrace();}
			Color color = defaultColor;
			// Uses the color of the first entry with a matching id, or defaultColor if there is
			// none.
			for(int x=0; x<users.size(); x++)
			{
				if (((Users)users.elementAt(x)).userId ==userId)
				{
					color = ((Users)users.elementAt(x)).color;
					break;
				}
			}
			chatView.addLine(userId, text, color);
			// Validating first updates the scroll range for the new line. The oversized value is
			// then clamped to the maximum, which pins the view to the bottom.
			chatScrollPane.invalidate();
			chatScrollPane.validate();
			chatScrollPane.getVerticalScrollBar().setValue(Integer.MAX_VALUE);

			// Ausser wenn es eine Nachricht von diesem Benutzer ist, Ton abspielen
			if (userId != CurUser.getUserId())
				chatPanel.sound();
		}else{ // kein message beginnend mit #, wird also ein Kommando vom Server sein
			actCommand(message);
		}
	}

	/** Fuehrt die Kommandos des Servers aus */
	public void actCommand(String command){

		if(command.startsWith("beginNewList"))
		{
			// The welcome line appears when not yet connected, or for an extra room whose list is
			// still empty, meaning its first list.
			if (chatPanel.isConnected()==false || (roomNumber>0 && users.size()==0))
			{
				actLine("#0#****** Willkommen zum Chat ******");
				inputField.setEnabled(true);
			}
			// alte User-Liste merken und leeren
			previousUsers =(Vector)users.clone();
			users.removeAllElements();
		}else if(command.startsWith("addChatter:")) /* addChatter:userId#name */{
			// For "addChatter:17#Anna M." the id is 17 and the name is "Anna M.". The color comes
			// from property "ColorUser17" and falls back to black.
			int idx = command.indexOf(':');
			command = command.substring(idx+1);
			idx = command.indexOf('#');
			long userId = Long.parseLong(command.substring(0,idx));
			String name = command.substring(idx+1);
			Color c = new Color( propertyData.getPropertyColorInt("chat","ColorUser"+userId, Color.black.getRGB()));
			Users newUser = new Users(userId, name, c);
			users.addElement(newUser);

			// Names starting with ">" are never announced. While previousUsers is empty, as on a
			// first list, no joins are reported either.
			if (name.startsWith(">") == false && previousUsers.size()>0){
				boolean neuerUser = true;
				for (int i = 0; i < previousUsers.size(); i++){
					if (((Users)previousUsers.elementAt(i)).userId == newUser.userId){
						previousUsers.removeElementAt(i);
						neuerUser = false;
						break;
					}
				}
				if (neuerUser == true){
					actLine("#0#****** " + name + " ist dem Chat beigetreten ******");
				}
			}

			// Reads the same property again, using the color just built as the fallback.
			chatView.setNewColor(userId, new Color(propertyData.getPropertyColorInt("chat","ColorUser"+userId, c.getRGB())));

		}else if(command.startsWith("endNewList")){
			userList.setListData(users);
			// i only advances when nothing was removed, because removeElementAt shifts the later
			// entries down.
			for (int i = 0; i < previousUsers.size(); ){
				String user = ((Users)previousUsers.elementAt(i)).name;
				if (user.startsWith(">")){
					previousUsers.removeElementAt(i); // User wird nicht angezeigt
					continue;
				}
				// User ist nicht mehr drin
				actLine("#0#****** " + user + " hat den Chat verlassen ******");
				i++;
			}
			// Emptied so the next list round starts with no leftovers.
			previousUsers.removeAllElements();
		}else if(command.startsWith("disconnect accepted")){
			users.removeAllElements();
			userList.setListData(users);
			actLine("#0#****** Verbindung getrennt ******");
		}

		// Runs after every command, including unknown ones.
		chatScrollPane.getVerticalScrollBar().setValue(Integer.MAX_VALUE);

	}

   	public void setNewColor(long userId, Color c) {
   		for(int x=0; x<users.size(); x++)
		{
			// Colors are compared by reference, so an equal but separate Color object still
			// triggers the update. Every entry with the id is changed.
			if (((Users)users.elementAt(x)).userId == userId
				&& ((Users)users.elementAt(x)).color != c) // vergleiche nach userId
			{
				((Users)users.elementAt(x)).color = c; // setze Farbe des Users neu
				chatView.setNewColor(userId, c);
			}
		}
	}

	/** Uebertraegt den Inhalt des Eingabefeldes zum Server */
	public void handleBtSend() {

		String message = 	inputField.getText(); // Benutzereingabe lesen
		inputField.setText("");
		// The field is cleared before this check. Empty input beeps and sends nothing.
		if(message.length()==0){
			getToolkit().beep();
			return;
		}

		// Hier wird nun der Text URL-Gecoded !!
		try{
			// Encoding turns any '#' in the text into "%23", so user text cannot add separators to
			// the framing built below.
			message = URLEncoder.encode(message,"UTF-8");
		}catch(Exception exc){
			System.err.println("[ChatPanel.actLine(..)] Encoding error: " + exc.getMessage());
		}

		String firstLetterLastName = "";
		// For first name "Anna" and last name "Meier" the prefix becomes "Anna M. -> ". With no
		// last name it is just "Anna -> ".
		if (CurUser.getLastName() != null && CurUser.getLastName().length()>0) // wenn ein Nachname vorhanden ist, ersten Buchstaben nehmen
		 	firstLetterLastName = CurUser.getLastName().charAt(0) + ". ";

		// Room 2, user 17 typing "Hallo!" sends "#2#17#Anna M. -> Hallo%21".
		message = '#' + String.valueOf(roomNumber) + '#' + CurUser.getUserId() +  '#' + CurUser.getFirstName() + " " + firstLetterLastName + "-> " + message;
		chatPanel.addLineToServer(message);

		inputField.requestFocus();
	}

	public void mouseClicked(MouseEvent e){
		// Reacts only when the modifiers equal the right-button mask exactly. It finds the entry
		// by comparing the selected value's text with user names, ignoring case, and opens a color
		// dialog for that user id.
		if (e.getModifiers() == e.BUTTON3_MASK && userList.getSelectedValue() != null){
			ColoredDlg cd;
			String name = userList.getSelectedValue().toString();
			int i = 0;
			for(i= 0; i<users.size(); i++)
				if (((Users)users.elementAt(i)).name.equalsIgnoreCase(name)) break;
			if (i < users.size())
			{
				cd = new ColoredDlg (chatPanel, ((Users)users.elementAt(i)).userId);
				cd.setSize(140, 140);
				cd.setVisible(true);
			}
		}
	}

	public void mousePressed(MouseEvent e){ }
	public void mouseReleased(MouseEvent e){ }
	public void mouseEntered(MouseEvent e){	}
	public void mouseExited(MouseEvent e){}

	public ColoredChatPanel getColoredChatPanel(){
		return chatView;
	}

	public JScrollPane getScrollPane(){
		return chatScrollPane;
	}

	public JList getUserList(){ return userList; }

	public ChatPanel getChatPanel(){
		return chatPanel;
	}

	public int getRoomNumber(){
		return roomNumber;
	}

	public void stateChanged(ChangeEvent e){
		int i = chatPanel.getChatPlugin().getTabbedPane().getSelectedIndex();
		// Shows the panel again only when the selected tab's title matches this room's placeholder
		// tab.
		if (i >= 0 && chatPanel.getChatPlugin().getTabbedPane().getTitleAt(i).equals("Raum" + roomNumber))
			setVisible(true);
	}

}
