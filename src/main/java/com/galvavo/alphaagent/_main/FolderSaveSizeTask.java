package com.galvavo.alphaagent._main;

final class FolderSaveSizeTask implements Runnable {

    private FolderChangeListener owner;

    FolderSaveSizeTask(FolderChangeListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // make sure to store recent size
        this.owner.pane.setName("MainPane#createPanels(): folderPanel.saveSize()");
        this.owner.pane.folderPanel.saveSize();
    }
}
