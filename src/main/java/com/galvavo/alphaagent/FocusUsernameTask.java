package com.galvavo.alphaagent;

final class FocusUsernameTask implements Runnable {
    FocusUsernameTask(AlphaAgent agent) {
    }

    @Override
    public final void run() {
        AlphaAgent.loginPanel.getTextFieldUsername().selectAll();
        AlphaAgent.loginPanel.getTextFieldUsername().requestFocus();
    }
}
