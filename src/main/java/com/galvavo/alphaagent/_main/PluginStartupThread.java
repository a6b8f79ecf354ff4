package com.galvavo.alphaagent._main;

import com.galvavo.libalphasi._main.PluginDataset;

final class PluginStartupThread extends Thread {

    private MainPane pane;

    private final PluginDataset dataset;

    /** Constructor */
    PluginStartupThread(MainPane pane, String name, PluginDataset dataset) {

        super(name);

        this.pane = pane;
        this.dataset = dataset;
        this.dataset.setCurrentThread(this);
    }

    @Override
    public final void run() {

        // invoke startup method
        this.dataset.getAlphaAgentPlugin().startup(this.pane.mainPane, this.dataset.getBaseDir());
    }
}
