package com.galvavo.alphaagent;

final class CenterTask implements Runnable {
    private AlphaAgent agent;

    CenterTask(AlphaAgent agent) {
        this.agent = agent;
    }

    @Override
    public final void run() {
        agent.mainFrame.setLocationRelativeTo(agent);
    }
}
