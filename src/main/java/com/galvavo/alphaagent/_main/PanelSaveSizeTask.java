package com.galvavo.alphaagent._main;

final class PanelSaveSizeTask implements Runnable {

    private PluginPanelChangeListener owner;

    PanelSaveSizeTask(PluginPanelChangeListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // make sure to store recent size
        this.owner.pane.setName("MainPane#createPanels(): pluginSelectionPanel.saveSize()");
        this.owner.pane.folderPanel.saveSize();
        this.owner.pane.pluginSelectionPanel.saveSize();
    }
}
