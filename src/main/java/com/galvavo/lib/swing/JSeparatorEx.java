package com.galvavo.lib.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class JSeparatorEx extends JComponent
{
    private JComponent owner;
    private int width;
    private int lineX;
    private int offsetY;

    public JSeparatorEx(JComponent owner, int width, int lineX)
    {
        this(owner, width, lineX, 0);
    }

    public JSeparatorEx(JComponent owner, int width, int lineX, int offsetY)
    {
        this.width = width;
        this.owner = owner;
        this.lineX = lineX;
        this.offsetY = offsetY;
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(width, 12);
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(width, owner.getHeight());
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        if (lineX < 0)
            return;

        int xx = lineX;
        int y1 = owner.getHeight();
        Color c = new Color(222, 222, 255);
        g.setColor(c);
        g.drawLine(xx, 6 + offsetY, xx, y1 - 6 + offsetY - 1);
        c = new Color(176, 176, 196);
        g.setColor(c);
        g.drawLine(xx + 1, 6 + offsetY, xx + 1, y1 - 6 + offsetY - 1);
    }
}
