package com.galvavo.alphaagent._main;

import com.galvavo.lib.awt.Resizeable;
import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.swidof.core.ui.docking.SplitableFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.JLabel;

public class PluginSelectionPanel extends SplitableFrame implements Resizeable, Constants, IPropertyCSPConstants {

    public static final boolean HORIZONTAL = true;

    public static final boolean VERTICAL = false;

    private PropertyData propertyData;

    /** Content components */
    private Component[] components = new Component[16];

    private Color gradientTopColor;

    private Color backgroundColor;

    /** preferred width, stored */
    private int preferredWidth = 72;

    /** preferred height, stored */
    private int preferredHeight = 48;

    /** Max. width of a component */
    int maxComponentWidth = 72;

    /** Alignment mode: 1 = one column, 2 = two columns */
    int layoutMode = 1;

    private boolean dirty = false;

    /** Constructor */
    public PluginSelectionPanel() {

        super();

        this.propertyData = PropertyData.getInstance();

        // set colors
        setBackground(SystemColor.menu);

        // set last component
        this.components[this.components.length - 1] = new JLabel();

        // set layout manager
        setLayout(new GridBagLayout());

        this.addComponentListener(new PluginPanelResizeListener(this));

        // background color for simulate 3d
        this.backgroundColor = SystemColor.menu;
        int red;
        if ((red = this.backgroundColor.getRed() - 16) < 0) {
            red = 0;
        }
        int green;
        if ((green = this.backgroundColor.getGreen() - 16) < 0) {
            green = 0;
        }
        int blue;
        if ((blue = this.backgroundColor.getBlue() + 16) > 255) {
            blue = 255;
        }
        this.backgroundColor = new Color(red, green, blue);
        setBackground(this.backgroundColor);

        // color of the gradient
        red += 64;
        if (red > 255) {
            red = 255;
        }
        green += 64;
        if (green > 255) {
            green = 255;
        }
        blue += 64;
        if (blue > 255) {
            blue = 255;
        }
        this.gradientTopColor = new Color(red, green, blue);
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
        if (getWidth() != this.preferredWidth || getHeight() != this.preferredHeight) {
            this.preferredWidth = getWidth();
            this.propertyData.setPropertyInt("main", "SymbolbarPanelWidth", this.preferredWidth);
            this.preferredHeight = getHeight();
            this.propertyData.setPropertyInt("main", "SymbolbarPanelHeight", this.preferredHeight);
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
                gbc.weightx = 0.5;
                gbc.weighty = (i == this.components.length - 1) ? 1.0 : 0;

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

    @Override
    public void paintComponent(Graphics g) {

        if (this.gradientTopColor == null || this.backgroundColor == null) {

            super.paintComponent(g);
            return;
        }

        // recent size
        int width = getWidth();
        int height = getHeight();

        // initial color
        int startRed = this.gradientTopColor.getRed();
        int startGreen = this.gradientTopColor.getGreen();
        int startBlue = this.gradientTopColor.getBlue();

        // increment factors
        int dRed = this.backgroundColor.getRed() - this.gradientTopColor.getRed();
        int dGreen = this.backgroundColor.getGreen() - this.gradientTopColor.getGreen();
        int dBlue = this.backgroundColor.getBlue() - this.gradientTopColor.getBlue();

        double factorRed = (double) dRed / (height + 1d);
        double factorGreen = (double) dGreen / (height + 1d);
        double factorBlue = (double) dBlue / (height + 1d);

        for (int i = 0; i < height; i++) {

            g.setColor(new Color(startRed + (int) (factorRed * i + 0.5), startGreen + (int) (factorGreen * i + 0.5),
                    startBlue + (int) (factorBlue * i + 0.5)));

            g.drawLine(0, i, width, i);
        }
    }
}
