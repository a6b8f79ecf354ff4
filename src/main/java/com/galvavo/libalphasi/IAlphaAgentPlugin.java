package com.galvavo.libalphasi;

import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public interface IAlphaAgentPlugin {

    public void startup(JRootPane client, String dataDir);

    public void shutdown();

    public void activate();

    public void deactivate();

    public void folderChanged();

    public JPanel getPluginPanel();

    public String getMenuViewName();

    public Icon getFolderIcon();

    public JPanel getOverviewPanel();

    public int getLicencePos();

    public void initPlugin(String initdata, String pluginname);

    public JMenuBar buildMenuBar();
}
