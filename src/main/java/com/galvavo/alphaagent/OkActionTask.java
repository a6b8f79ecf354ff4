package com.galvavo.alphaagent;

final class OkActionTask implements Runnable {
    private AlphaAgent agent;

    OkActionTask(AlphaAgent agent) {
        this.agent = agent;
    }

    @Override
    public final void run() {
        agent.handleBtOk();
    }
}
