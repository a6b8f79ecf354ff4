package com.galvavo.alphaagent;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class WindowDragListener extends MouseAdapter {
    private LoginPanel panel;

    WindowDragListener(LoginPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void mousePressed(MouseEvent me) {
        LoginPanel.dragOffsetX = me.getX();
        LoginPanel.dragOffsetY = me.getY();

        LoginPanel.windowX = panel.getLocationOnScreen().x;
        LoginPanel.windowY = panel.getLocationOnScreen().y;
    }

    @Override
    public final void mouseReleased(MouseEvent me) {
        panel.frame.setLocation(LoginPanel.windowX + me.getX() - LoginPanel.dragOffsetX,
                LoginPanel.windowY + me.getY() - LoginPanel.dragOffsetY);
    }
}
