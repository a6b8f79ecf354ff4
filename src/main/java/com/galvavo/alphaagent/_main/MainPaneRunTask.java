package com.galvavo.alphaagent._main;

final class MainPaneRunTask implements Runnable {

    private MainPane pane;

    MainPaneRunTask(MainPane owner) {
        this.pane = owner;
    }

    @Override
    public final void run() {
        this.pane.setName("MainPane#run()");
        this.pane.checkNewVersion();
    }
}
