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
    }

    @Override
    public final void run() {

        this.dataset.setCurrentThread(this);

        // invoke startup method
        this.dataset.getAlphaAgentPlugin().startup(this.pane.mainPane, this.dataset.getBaseDir());
    }
}
