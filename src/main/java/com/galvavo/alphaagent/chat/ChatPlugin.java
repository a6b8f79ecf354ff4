/*
 * Chat plugin for the host application: startup builds the panel with a caption, a single
 * ChatPanel and a tabbed pane, loads the icons and registers a symbol and a folder entry with the
 * main pane. activate adds the toolbar buttons each time the plugin is shown and deactivate
 * removes them again. Clicks on the connect button toggle the ChatPanel connection, and ChatPanel
 * calls switchIcon back when the connection state changes. startup must run before activate, which
 * uses chatPanel, mainPane and the icons set there.
 */
package com.galvavo.alphaagent.chat;

import com.galvavo.alphaagent._main.CaptionPanel;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.folder.FolderItem;
import com.galvavo.alphaagent._main.folder.FolderPanel;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.lib.swing.HighLightButton;
import com.galvavo.lib.util.Console;
import com.galvavo.libalphasi.IAlphaAgentPlugin;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi._main.data.IPassDataListener;
import com.galvavo.libalphasi._main.data.PassDataset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class ChatPlugin extends JPanel
implements 	IFolderConstants, IAlphaAgentPlugin, IAlphaConstants, IPassDataListener,
			ActionListener
{
	/**
	 * Constant false, so startup puts all rooms into one ChatPanel.
	 */
	public final static boolean	MULTIROOMS = false;
	
	public final static String	TI_CONNECT = "Verbinden";
	public final static String	TI_COLOR = "Farbauswahl";
	public final static String 	TI_HELP = "Hilfe";
	public final static String	TI_NEWROOM = "Separate Raum";
	
	private final static Logger		log = Logger.getLogger(ChatPlugin.class	.getName());

	
	private JTabbedPane				tabbedPane;
	private CaptionPanel 			captionPanel;
	private MainPane				mainPane;

	private	ChatPanel				chatPanel = null;

	/**
	 * Created on the first activate and reused afterwards, so its label and icon survive
	 * deactivate.
	 */
	HighLightButton connectButton; // Toolbar-Button
	private HighLightButton newRoomButton; // Toolbar-Button
	
	private ImageIcon 				helpIcon,
									connectIcon,
									disconnectIcon,
									colorIcon,
									newRoomIcon;

	private String baseDir = null;

	private static ImageIcon 		folderIcon = null;

	/**
	 * Static, so the one-second click throttle is shared by all instances.
	 */
	private static long lastActionTime = 0;
	
	// Constructor ------------------------------------------------------------

	public ChatPlugin()
	{
	}

	// -------------------------- IAlphaAgentPlugin Interface

	public void initPlugin(String baseDir, String startUp)
	{
		this.baseDir = baseDir;
	}
	
	public String getMenuViewName()
	{
		return "Chat";
	}
	
	public JPanel getPluginPanel()
	{
		return this;
	}

	public Icon getFolderIcon()
	{
		// Loaded once and cached in a static field; a failure leaves it null and the load is tried
		// again on the next call.
		if (folderIcon == null)
		{
			try
			{
				folderIcon = new ImageIcon(new URL(baseDir + "/images/24x24/chat.png"));
			}
			catch (Exception ex)
			{
				log.finest("ERROR: "+ ex);
				ex.printStackTrace();
			}
		}
	
		return folderIcon;
	}

	public JPanel getOverviewPanel()
	{
		return null;
	}

	// -------------------------- End of IAlphaAgentPlugin methods
	
	public String getPluginBaseDir()
	{
		return baseDir;
	}
		
	// Methods ----------------------------------------------------------------
	
	/**
	 * Implements IAlphaAgentPlugin
	 */
	public synchronized void startup(JRootPane mainPane, String baseDir)
	{
		this.mainPane = (MainPane)mainPane;
		this.baseDir = baseDir;
		
		setLayout(new BorderLayout());
		setBackground(new Color(232, 232, 232));

		// Header
		add(captionPanel = new CaptionPanel("Chat"), BorderLayout.NORTH);
		
		// New Chat-Window
		if(MULTIROOMS)
			throw new RuntimeException("Not supported :-(");
		else { // All Rooms into same window
			add(chatPanel = new ChatPanel(this.mainPane, this), BorderLayout.CENTER);
		}

		add(tabbedPane = new JTabbedPane(),BorderLayout.SOUTH);
		
		// Create Symbol
		URL url = null;
		try {
			// If any URL or icon fails, the fields after it stay null and the error is only
			// printed.
			url = new URL(baseDir + "images/24x24/chat.png");
			disconnectIcon = new ImageIcon(new URL(baseDir + "/images/32x32/disconnect.png"));
			connectIcon = new ImageIcon(new URL(baseDir + "/images/32x32/connect.png"));
			colorIcon = new ImageIcon(new URL(baseDir + "/images/32x32/color.png"));
			newRoomIcon = new ImageIcon(new URL(baseDir + "/images/newroom.gif"));
			helpIcon = new ImageIcon(new URL(this.mainPane.getBaseURL() + "/images/32x32/help.png"));
		}
		catch(Exception ex5) {
			ex5.printStackTrace();
		};
		
		// url is the chat symbol built above, or null if its creation failed.
		this.mainPane.addSymbolItem(new ImageIcon(url), "Chat", null);

		// Folder entry "Chat" with id 5 that cannot hold children.
		FolderItem fi = new FolderItem("Chat", 5L);
		fi.setAllowsChildren(false);
		this.mainPane.addFolderItem(null, fi, FolderPanel.EXPANDED, null, false);

		// Built once here but put on the toolbar in activate; its listener is this plugin.
		newRoomButton = new HighLightButton(TI_NEWROOM,
			newRoomIcon);
		newRoomButton.setToolTipText("Separater Raum");
		newRoomButton.addActionListener(this);
	}
	
	public void shutdown()
	{
		chatPanel.shutdown();
	}
	
	public void activate()
	{
		this.chatPanel.activate(); // Just in case

		// Passing this routes connect clicks to actionPerformed here, while colour and help clicks
		// go to chatPanel, which compares action commands.
		if(connectButton == null)
			connectButton = mainPane.addToolbarItem(
				TI_CONNECT, connectIcon, TI_CONNECT,
				this, false);
		else
			mainPane.addToolbarItem(
				connectButton,
				this, false);
		// No listener is passed because the button already got this one in startup.
		mainPane.addToolbarItem(newRoomButton, null, false);
			
		mainPane.addToolbarItem(
			TI_COLOR, colorIcon, TI_COLOR,
			chatPanel, false);
		mainPane.addToolbarItem(
			TI_HELP, helpIcon, TI_HELP,
			chatPanel,
			true).setTextVisible(true);

		mainPane.getSubFolder();
	}

	public void deactivate()
	{
		chatPanel.deactivate(); // Just in case
		
		mainPane.removeToolbarItem(TI_HELP);
		mainPane.removeToolbarItem(TI_COLOR);
		mainPane.removeToolbarItem(TI_NEWROOM);
		// The connect button's label changes with the connection state, so its current text is
		// used as the key.
		mainPane.removeToolbarItem(connectButton.getText());
	}
	
	public void folderChanged()
	{
	}

	/**
	 * Implements IPassDataListener
	 */
	public Object processPassData(PassDataset pds)
	{
		return null;
	}

	/**
	 * Returns the tabbed pane on this panel.
	 */
	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	/**
	 * Called when connection changed (eg connection lost).
	 */
	public void switchIcon(boolean connected)
	{
		// When connected the button offers disconnecting, because a click would then call
		// disconnect.
		if(connected) {
			connectButton.setIcon(disconnectIcon);
			connectButton.setText("Trennen ");
			connectButton.setToolTipText("Trennen");
		}
		else {
			connectButton.setIcon(connectIcon);
			connectButton.setText("Verbinden");
			connectButton.setToolTipText("Verbinden");
		}

		
		try
		{
			// The refresh is queued on the Swing event thread; switchIcon is also reached from the
			// reader thread and the timer through ChatPanel.
			SwingUtilities.invokeLater(new PluginRefresher(this));
		}
		catch (Exception ex4)
		{
			ex4.printStackTrace();
		}
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		long refTime = System.currentTimeMillis();
		Console.println("------******--------" + ae.getActionCommand());

		// Clicks within 1000 ms of the last accepted one are ignored. Example: accepted at t=5000,
		// a click at t=5600 fails since 5000 < 4600 is false.
		if(
			ae.getSource() == connectButton // Button clicked ...
			&& lastActionTime < refTime - 1000) { // ... and long enough ago
			lastActionTime = refTime;

			// connected only turns true once the server's beginNewList arrives.
			if(!chatPanel.isConnected())
				chatPanel.connect();
			else
				chatPanel.disconnect();
		}

		if(ae.getSource() == newRoomButton)
			chatPanel.requestRoom();
		
	}

	public int getLicencePos()
	{
		return 12;
	}

	public JMenuBar buildMenuBar()
	{
		return null;
	}
	
}
