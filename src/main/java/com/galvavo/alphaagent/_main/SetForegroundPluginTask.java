package com.galvavo.alphaagent._main;

import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.PluginDataset;

import java.awt.CardLayout;

import javax.swing.JRadioButtonMenuItem;

final class SetForegroundPluginTask implements Runnable {

    private MainPane pane;

    private final int index;

    SetForegroundPluginTask(MainPane pane, int index) {

        super();

        this.pane = pane;
        this.index = index;
    }

    @Override
    public final void run() {

        this.pane.setName("MainPane#setPluginToForeground() 1");

        if (this.index == this.pane.selectedPluginIndex) {

            ((PluginDataset) MainController.getInstance().getPlugins().elementAt(this.pane.selectedPluginIndex)).getAlphaAgentPlugin().folderChanged();

            MainPane.LOG.exiting(MainPane.class.getName(), "setPluginToForeground(.)", new StringBuilder("new index == old index (").append(this.index)
                    .append(")").toString());

            return;
        }

        // deactivate/activate
        if (this.pane.selectedPluginIndex >= 0) {

            PluginDataset dataset = (PluginDataset) MainController.getInstance().getPlugins().elementAt(this.pane.selectedPluginIndex);

            MainPane.LOG.finer(new StringBuilder("Deactivating plugin: ").append(dataset.getAlphaAgentPlugin().getMenuViewName()).toString());

            dataset.getAlphaAgentPlugin().deactivate();
        }

        this.pane.selectedPluginIndex = this.index;

        // remove the welcome panel
        try {
            ((CardLayout) this.pane.pluginPanel.getLayout()).removeLayoutComponent(this.pane.welcomePanel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PluginDataset dataset = (PluginDataset) MainController.getInstance().getPlugins().elementAt(this.index);

        MainPane.LOG.finer(new StringBuilder("Activating plugin: ").append(dataset.getAlphaAgentPlugin().getMenuViewName()).toString());

        try {

            dataset.getCurrentThread().join();
        } catch (Exception e) {
            System.err.println(new StringBuilder("MainPane#setPluginToForeground(.): ").append(e.getMessage()).toString());
        }

        PluginActivationThread activationThread = new PluginActivationThread(this, "MainPane#setPluginToForeground(.)", dataset);

        activationThread.start();

        // set recent switch
        String newViewName = ((PluginDataset) MainController.getInstance().getPlugins().elementAt(this.index)).getAlphaAgentPlugin().getMenuViewName();

        this.pane.pluginPanel.show(newViewName);
        this.pane.folderPanel.selectFolderNode(this.pane.subFolder == null ? newViewName : this.pane.subFolder);

        for (int i = 0; i < this.pane.radioMenuItems.size(); i++) {

            boolean selected = ((JRadioButtonMenuItem) this.pane.radioMenuItems.elementAt(i)).getText().equals(newViewName);

            ((JRadioButtonMenuItem) this.pane.radioMenuItems.elementAt(i)).setSelected(selected);
        }

        this.pane.validate();
    }
}
