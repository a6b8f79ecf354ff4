package com.galvavo.alphaagent.timerec;

import com.galvavo.alphaagent._main.CaptionPanel;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.folder.FolderItem;
import com.galvavo.alphaagent._main.folder.FolderPanel;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.libalphasi.IAlphaAgentPlugin;
import com.galvavo.libalphasi._main.data.IPassDataListener;
import com.galvavo.libalphasi._main.data.PassDataset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;

//------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------
////////////////////////////////////////////////////////////////////////////////////////////////////
//
//   Time Recording Management
//
/////////////////////
//------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------
public class TimeRecPlugin
   extends JPanel
   implements IFolderConstants, IAlphaAgentPlugin, IPassDataListener
{
	public static final String TI_HELP   = "Hilfe";
	public static final String TT_HELP   = "Hilfe anzeigen";
	public static final String MENU_NAME = "Zeiterfassung";

	private CaptionPanel caption;
	private MainPane mainPane;
	private TimeRecPanel panel = null;
	private ImageIcon helpIcon;

	/**
	 * Interface IAlphaAgentPlugin
	 */
	public void initPlugin(String pluginUrl, String pluginName)
		{
		}

	/**
	 * Interface IAlphaAgentPlugin
	 */
	public String getMenuViewName()
		{
		return MENU_NAME;
		}

	/**
	 * Interface IAlphaAgentPlugin
	 */
	public JPanel getPluginPanel()
		{
		return this;
		}

	/**
	 * Interface IAlphaAgentPlugin
	 */
	public Icon getFolderIcon()
		{
		return null;
		}

	/**
	 * Interface IAlphaAgentPlugin
	 */
	public JPanel getOverviewPanel()
		{
		return null;
		}

	/**
	 * Interface IAlphaAgentPlugin
	 */
	public synchronized void startup(JRootPane comp, String pluginUrl)
		{
		mainPane = (MainPane)comp;
		JPanel pane = this;
		pane.setLayout(new BorderLayout());
		pane.setBackground(new Color(0xe8, 0xe8, 0xe8));
		caption = new CaptionPanel(MENU_NAME);
		pane.add(caption, BorderLayout.NORTH);
		panel = new TimeRecPanel(mainPane, this);
		pane.add(panel, BorderLayout.CENTER);
		URL url = null;
		try
			{
			url = new URL(pluginUrl + "images/ger_timerec.gif");
			this.helpIcon    = new ImageIcon(new URL(mainPane.getBaseURL() + "/images/help.gif"));
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		mainPane.addSymbolItem(new ImageIcon(url), this.getMenuViewName(), null);
            
		FolderItem item = new FolderItem(getMenuViewName(), 7L);
		item.setAllowsChildren(false);
		mainPane.addFolderItem(null, item, FolderPanel.NOTEXPANDED, null, false);
		}

	/**
	 * Interface IAlphaAgentPlugin
	 */
	public void shutdown()
		{
		}

	/**
	 * Interface IAlphaAgentPlugin
	 */
	public void activate()
		{
		panel.activate();
		mainPane.addToolbarItem(TI_HELP, helpIcon, TT_HELP, panel, true).setTextVisible(false);
		}

	/**
	 * Interface IAlphaAgentPlugin
	 */
	public void deactivate()
		{
		panel.deactivate();
		mainPane.removeToolbarItem(TI_HELP);
		}

	/**
	 * Interface IAlphaAgentPlugin
	 */
	public void folderChanged()
		{
		}

	/**
	 * Interface IAlphaAgentPlugin
	 */
	public JMenuBar buildMenuBar()
		{
		return null;
		}

	/**
	 * Interface IPassDataListener
	 */
	public Object processPassData(PassDataset passData)
		{
		return null;
		}
	/**
	 * Liefert die genutzte Position in der Lizenztabelle
	 */
	public int getLicencePos()
		{
		return 10;
		}

}
