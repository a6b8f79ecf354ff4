package com.galvavo.alphaagent._main;

import com.galvavo.libalphasi._main.PluginDataset;

/** For calling <code>AlphaAgentPlugin#activate()</code>. */
final class PluginActivationThread extends Thread {

    private final PluginDataset dataset;

    /** Constructor */
    PluginActivationThread(SetForegroundPluginTask owner, String name, PluginDataset dataset) {

        super(name);

        this.dataset = dataset;
    }

    @Override
    public final void run() {

        this.dataset.getAlphaAgentPlugin().activate();
    }
}
