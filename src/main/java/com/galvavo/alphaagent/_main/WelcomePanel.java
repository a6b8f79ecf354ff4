package com.galvavo.alphaagent._main;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

public class WelcomePanel extends JPanel {

    private String pluginName = "";

    private boolean firstPaintDone = false;

    /** Constructor */
    public WelcomePanel() {

        super();
        setBackground(Color.white);
        setFont(new Font("Sans Serif", Font.BOLD, 14));
    }

    public boolean isFirstPaintDone() {

        return this.firstPaintDone;
    }

    /** Set the name of the plugin to load */
    public void setPluginName(String pluginName) {

        this.pluginName = pluginName;
        paintImmediately(0, 0, getSize().width, getSize().height);
    }

    @Override
    public void paintComponent(Graphics g) {

        super.paintComponent(g);
        FontMetrics fm = g.getFontMetrics();
        Dimension d = getSize();

        // fill background
        g.setColor(Color.white);
        g.fillRect(0, 0, d.width, d.height);

        // draw text
        g.setColor(Color.black);
        String s = "Loading plugins...";
        int x = (d.width - fm.stringWidth(s) * 2) / 2;
        g.drawString(s, x, d.height / 2);
        g.drawString(this.pluginName, x, d.height / 2 + fm.getHeight() + 4);

        this.firstPaintDone = true;
    }
}
