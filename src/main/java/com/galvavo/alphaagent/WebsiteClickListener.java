package com.galvavo.alphaagent;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

final class WebsiteClickListener extends MouseAdapter {
    WebsiteClickListener(LoginPanel panel) {
    }

    @Override
    public final void mouseClicked(MouseEvent me) {
        if (me.getClickCount() > 0) {
            try {
                final Desktop desktop = Desktop.getDesktop();
                desktop.browse(new URI("http://www.vendor.example"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
