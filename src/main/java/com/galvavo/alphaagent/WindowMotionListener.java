package com.galvavo.alphaagent;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

final class WindowMotionListener implements MouseMotionListener {
    private LoginPanel panel;

    WindowMotionListener(LoginPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void mouseDragged(MouseEvent me) {
        int currentX = me.getX();
        int currentY = me.getY();
        int dx = currentX - LoginPanel.dragOffsetX;
        int dy = currentY - LoginPanel.dragOffsetY;
        LoginPanel.windowX += dx;
        LoginPanel.windowY += dy;
        panel.frame.setLocation(LoginPanel.windowX, LoginPanel.windowY);

        LoginPanel.dragOffsetX = currentX - dx;
        LoginPanel.dragOffsetY = currentY - dy;
    }

    @Override
    public final void mouseMoved(MouseEvent me) {

    }
}
