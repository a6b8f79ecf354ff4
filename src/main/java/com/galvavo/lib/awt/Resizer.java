package com.galvavo.lib.awt;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
 * This component is used as visual resize handle of other components.
 * The control interface requires that the component use the following
 * interface :
 * - saveSize()
 * - getParent()
 * - getSize()
 * - setSize()
 * - validate()
 * 
 * @see Resizeable
 */
public class Resizer extends JPanel implements MouseListener, MouseMotionListener {

    /**
     * Target can be resized in horizontal orientation.
     */
    public static final int HORIZONTAL = 1;

    /**
     * Target can be resized in vertical orientation.
     */
    public static final int VERTICAL = 2;

    private Resizeable target;
    private int deltaX = 0;
    private int deltaY = 0;

    private int pressX = 0;
    private int pressY = 0;
    private int orientation;
    private int fixedSize;

    /**
     * Creates a Resizer.
     * 
     * @param _target The target of the Resizer must accept the interface Resizeable.
     * @param _fixedSize The fixed size of the Resizer. This is the width or the height
     *        depending on the selected orientation.
     * @param _orientation specifies if the target can be resized in horizontal or in
     *        vertical direction (use Resizer.HORIZONTAL or Resizer.VERTICAL as values).
     */
    public Resizer( final Resizeable _target, final int _fixedSize, final int _orientation ) {
        super();

        target = _target;
        fixedSize = _fixedSize;
        orientation = _orientation;

        setBackground( new Color( 224, 223, 227 ) );
        addMouseListener( this );
        addMouseMotionListener( this );
    }

    /**
     * Show the correct cursor if we have the mouse entering the resize handle.
     * 
     * @param _me Mouse event is not used.
     */
    @Override
    public void mouseEntered( final MouseEvent _me ) {
        if ( orientation == HORIZONTAL )
            setCursor( Cursor.getPredefinedCursor( Cursor.W_RESIZE_CURSOR ) );
        else
            setCursor( Cursor.getPredefinedCursor( Cursor.N_RESIZE_CURSOR ) );
    }

    /**
     * Restore the default cursor when we loose the mouse in the resize handle.
     * 
     * @param _me Mouse event is not used.
     */
    @Override
    public void mouseExited( final MouseEvent _me ) {
        setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
    }

    /**
     * This method is only present to fulfill the MouseListener interface.
     * Empty implementation.
     * 
     * @param _me Mouse event is not used.
     */
    @Override
    public void mouseClicked( final MouseEvent _me ) {}

    /**
     * This method is called when we press the mouse button on the handle.
     * It saves the pressed X and Y coordinates for later use when we release the mouse.
     * 
     * @param _me This event is needed to extract the pressed coordinates.
     */
    @Override
    public void mousePressed( final MouseEvent _me ) {
        pressX = _me.getX();
        pressY = _me.getY();
    }

    /**
     * This method is called when we release the mouse button.
     * It now checks to which other coordinate we have dragged the handle.
     * This information is needed to calculate how to resize the target.
     * 
     * @param _me This event is needed to extract the released coordinates.
     */
    @Override
    public void mouseReleased( final MouseEvent _me ) {
        deltaX = _me.getX() - pressX;
        deltaY = _me.getY() - pressY;

        Dimension size = target.getSize();
        if ( orientation == HORIZONTAL )
            target.setSize( size.width + deltaX, size.height );
        else
            target.setSize( size.width, size.height + deltaY );

        target.saveSize();
        target.validate();

        Container parent = target.getParent();
        parent.validate();
    }

    /** Resizes the target while the handle is dragged. */
    @Override
    public void mouseDragged( final MouseEvent _me ) {

        deltaX = _me.getX() - pressX;
        deltaY = _me.getY() - pressY;

        Dimension size = target.getSize();
        if ( orientation == HORIZONTAL )
            target.setSize( size.width + deltaX, size.height );
        else
            target.setSize( size.width, size.height + deltaY );

        target.validate();

        Container parent = target.getParent();
        parent.validate();
    }

    /**
     * This method is only present to fulfill the MouseMotionListener interface.
     * Empty implementation.
     * 
     * @param _me Mouse event is not used.
     */
    @Override
    public void mouseMoved( final MouseEvent _me ) {}

    /**
     * Calculates the minimum size of the resize window. The handles are fixed size.
     * 
     * @return The minimum size is equal to the size of the Resizer.
     */
    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * Calculates the maximum size of the resize window. The handles are fixed size.
     * 
     * @return The maximum size is equal to the size of the Resizer.
     */
    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * Calculates the preferred size of the resize window. The handles are fixed size.
     * 
     * @return The preferred size is equal to the fixed size of the Resizer.
     */
    @Override
    public Dimension getPreferredSize() {
        if ( orientation == HORIZONTAL )
            return new Dimension( fixedSize, super.getPreferredSize().height );
        else
            return new Dimension( super.getPreferredSize().width, fixedSize );
    }

    /**
     * This method draws the Resizer as a 3D element.
     * 
     * @param _g This graphics is used to draw the Resizer.
     */
    @Override
    public void paint( final Graphics _g ) {
        Dimension size = getSize();

        if ( orientation == HORIZONTAL ) {
            _g.setColor( Color.white );
            _g.drawLine( 0, 0, 0, size.height );

            _g.setColor( Color.gray );
            _g.drawLine( size.width - 1, 0, size.width - 1, size.height );
        } else {
            _g.setColor( Color.white );
            _g.drawLine( 0, 0, size.width, 0 );

            _g.setColor( Color.gray );
            _g.drawLine( 0, size.height - 1, size.width, size.height - 1 );
        }
    }
}
