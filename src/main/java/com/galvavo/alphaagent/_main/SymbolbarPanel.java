package com.galvavo.alphaagent._main;

import com.galvavo.lib.awt.Resizeable;
import com.galvavo.lib.swing.ColorGradientPanel;
import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.JLabel;

public class SymbolbarPanel extends ColorGradientPanel implements Resizeable, Constants, IPropertyCSPConstants {

    private PropertyData propertyData;

    /** Content components */
    private Component[] components = new Component[16];

    /** preferred width, stored */
    private int preferredWidth = 72;

    /** Max. width of a component */
    int maxComponentWidth = 72;

    /** Alignment mode: 1 = one column, 2 = two columns */
    int layoutMode = 1;

    /** Constructor */
    public SymbolbarPanel() {

        super();

        this.propertyData = PropertyData.getInstance();

        // set colors
        Color c = SystemColor.menu;
        Color bg = c;

        setBackground(bg);

        // background color for simulate 3d
        int red;
        if ((red = bg.getRed() + 60) > 255) {
            red = 255;
        }
        int green;
        if ((green = bg.getGreen() + 60) > 255) {
            green = 255;
        }
        int blue;
        if ((blue = bg.getBlue() + 60) > 255) {
            blue = 255;
        }

        Color startBgColor = new Color(red, green, blue);
        Color endBgColor = new Color(this.propertyData.getPropertyColorInt("main", "SymbolPanelBgColor2", c.getRGB()));

        super.setColors(startBgColor, endBgColor, false);

        // set last component
        this.components[this.components.length - 1] = new JLabel();

        // set layout manager
        setLayout(new GridBagLayout());

        // add a resize listener
        addComponentListener(new SymbolbarResizeListener(this));
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(this.preferredWidth, super.getPreferredSize().height);
    }

    @Override
    public Dimension getMaximumSize() {
        Dimension d = getToolkit().getScreenSize();
        return new Dimension(d.width - 100, super.getMaximumSize().height);
    }

    @Override
    public void saveSize() {
        if (getWidth() != this.preferredWidth) {
            this.preferredWidth = getWidth();
            this.propertyData.setPropertyInt("main", "SymbolbarPanelWidth", this.preferredWidth);
        }
    }

    /** Arrange components */
    final void layoutComponents() {

        removeAll();

        // current position
        int x = 0;
        int y = 0;

        for (int i = 0; i < this.components.length; i++) {

            if (this.components[i] != null) {

                GridBagConstraints gbc = new GridBagConstraints();
                gbc.fill = GridBagConstraints.NONE;
                gbc.anchor = GridBagConstraints.NORTH;
                gbc.insets = new Insets(4, 0, 0, 0);
                gbc.gridx = x;
                gbc.gridy = y;

                if (i == this.components.length - 1) {
                    gbc.weighty = (i == this.components.length - 1) ? 1.0 : 0;
                }

                ((GridBagLayout) getLayout()).setConstraints(this.components[i], gbc);
                add(this.components[i]);

                if (this.layoutMode == 1) {

                    y++;
                } else {

                    if (x <= 0) {

                        x++;
                    } else {

                        x = 0;
                        y++;
                    }
                }
            }
        }

        validate();
    }

    /**
     * Inserts the given <code>Component</code> to the given postion.
     */
    public void insertAt(Component component, int pos) {

        assert pos <= this.components.length : "Parameter 'pos' is to big.";

        while (this.components[pos] != null) {

            pos++;

            System.err.println("Warning! SymbolbarPanel#insertAt(..): parameter 'pos' is used!");
        }

        this.components[pos] = component;

        if (component.getPreferredSize().width > this.maxComponentWidth) {

            this.maxComponentWidth = component.getPreferredSize().width;
        }

        layoutComponents();
    }
}
