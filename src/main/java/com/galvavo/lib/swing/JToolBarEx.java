package com.galvavo.lib.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.JToolBar;

public class JToolBarEx extends JToolBar
{
    public final static boolean HORIZONTAL = true;
    public final static boolean VERTICAL = false;

    private Color highlightColor;
    private Color baseColor;

    private boolean vertical = false;

    public JToolBarEx()
    {
        baseColor = SystemColor.menu;
        int r = baseColor.getRed() - 16;
        if (r < 0) r = 0;
        int g = baseColor.getGreen() - 16;
        if (g < 0) g = 0;
        int b = baseColor.getBlue() + 16;
        if (b > 255) b = 255;
        baseColor = new Color(r, g, b);
        this.setBackground(baseColor);

        r = r + 64;
        if (r > 255) r = 255;
        g = g + 64;
        if (g > 255) g = 255;
        b = b + 64;
        if (b > 255) b = 255;
        highlightColor = new Color(r, g, b);

        Insets insets = new Insets(2, 0, 0, 0);
        this.setMargin(insets);
        this.add(new JSeparatorEx(this, 2048, -1));
        
        // set plain 11pt font
        Font f = this.getFont();
        f = f.deriveFont(Font.PLAIN);
        this.setFont(f);

        f = this.getFont().deriveFont(11F);
        this.setFont(f);
    }

    public void paintComponent(Graphics gg)
    {
        if (highlightColor != null && baseColor != null)
        {
            int width = getWidth();
            int height = getHeight();

            Color rowColor;
            int r = highlightColor.getRed();
            int g = highlightColor.getGreen();
            int b = highlightColor.getBlue();

            int rd = baseColor.getRed() - highlightColor.getRed();
            int gd = baseColor.getGreen() - highlightColor.getGreen();
            int bd = baseColor.getBlue() - highlightColor.getBlue();

            double rs = (double) rd / (height + 1);
            double gs = (double) gd / (height + 1);
            double bs = (double) bd / (height + 1);

            for (int y = 0; y < height; y++) 
            {
                rowColor = new Color(
                    r + (int) (rs * y + 0.5),
                    g + (int) (gs * y + 0.5),
                    b + (int) (bs * y + 0.5));
                gg.setColor(rowColor);
                gg.drawLine(0, y, width, y);
            } 
            return;
        }
        super.paintComponent(gg);
    }

    public Component add(Component component)
    {
        return add(component, this.getComponentCount() - 1);
    }

    public void addSeparator(int height, int lineY)
    {
        this.add(new JSeparatorEx(this, height, lineY, -3));
    }

    public void removeSeparator()
    {
        int index = this.getComponentCount() - 2;
        for (int i = index; i >= 0; i--)
        {
            Component c = getComponent(i);
            if (c instanceof JSeparatorEx)
            {
                this.remove(i);
                break;
            }
        }
    }
}
