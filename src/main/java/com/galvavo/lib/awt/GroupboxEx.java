package com.galvavo.lib.awt;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * This class is intended as a multipurpose extension to
 * the standard GroupBox container class.
 * The component already provides a layout that is based on
 * a grid layout which makes it possible to sort components
 * both horizontally and vertically. Please note that every
 * element added is treated as an entity on its own. Only the
 * coordinates of the element will decide about the position.
 */
public class GroupboxEx extends Groupbox implements LayoutConstants {
    private Component[][] cells;
    private GridBagLayout gridLayout;
    private GridBagConstraints gridConstraints;

    /**
     * Create a new frame. You have to state how many rows and columns
     * you need. The current version doesn't check if you overwrite
     * anything.
     */
    public GroupboxEx( final String titlestring, final int _rows, final int _columns ) {

        super( titlestring );
        cells = new Component[_rows][_columns];
        gridLayout = new GridBagLayout();
        content.setLayout( gridLayout );
        gridConstraints = new GridBagConstraints();

        gridConstraints.weightx = 1.0;

    }

    /**
     * Place one element in the table. The element will span exactly one cell.
     */
    public void add( final Component _component, final int _x, final int _y ) {

        add( _component, _x, _y, 1, 1 );
    }

    /**
     * Place one element in the table. The element will span width cells.
     */
    public void add( final Component _component, final int _x, final int _y, final int _width, final int _height ) {

        int left = DLG_ES;
        int right = DLG_ES;
        int top = DLG_ES;
        int bottom = DLG_ES;

        cells[_y][_x] = _component;

        // elements at the border become a little looser
        if ( _x == 0 )
            left = DLG_LM;
        if ( _x == cells[0].length - 1 )
            right = DLG_RM;
        if ( _y == 0 )
            top = DLG_TM;
        if ( _y == cells.length - 1 )
            bottom = DLG_BM;

        gridConstraints.insets = new Insets( top, left, bottom, right );
        gridConstraints.gridx = _x;
        gridConstraints.gridy = _y;
        gridConstraints.gridwidth = _width;
        gridConstraints.gridheight = _height;
        gridConstraints.fill = ( _width == 1 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE );
        gridConstraints.anchor = GridBagConstraints.WEST;

        gridLayout.setConstraints( _component, gridConstraints );
        content.add( _component );

    }

}
