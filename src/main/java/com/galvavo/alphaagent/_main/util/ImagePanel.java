package com.galvavo.alphaagent._main.util;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A panel class for to display a background image for panels.
 * 
 */
public class ImagePanel extends JPanel
{
    /** The image of the panel */
    private ImageIcon icon;

    /**
     * Create a new image panel from given image
     * 
     * @param icon The image of the panel
     */
    public ImagePanel(ImageIcon icon)
    {
        this.icon = icon;
    }


    /**
     * Paint the component on the panel
     * 
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    public void paintComponent(Graphics gfx)
    {
        if(icon == null) return;
        icon.paintIcon(this, gfx, 0, 0);
    }

    /**
     * Returns the preferred size of the panel
     * 
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        if(icon == null) return new Dimension(240, 96); else 
        return new Dimension(icon.getIconWidth(), icon.getIconHeight());
    }

    /**
     * Returns the minimum size of the panel
     * 
     * @see javax.swing.JComponent#getMinimumSize()
     */
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

}
