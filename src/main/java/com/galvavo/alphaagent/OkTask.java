package com.galvavo.alphaagent;

final class OkTask implements Runnable {
    private AlphaAgent agent;

    OkTask(AlphaAgent agent) {
        this.agent = agent;
    }

    @Override
    public final void run() {
        agent.handleBtOk();
    }
}
