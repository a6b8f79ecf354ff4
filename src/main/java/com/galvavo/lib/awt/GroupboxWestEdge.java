package com.galvavo.lib.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * This is the west edge panel of the groupbox. It just draws the two left-hand
 * vertical frame lines.
 */
final class GroupboxWestEdge extends Panel {
    private Groupbox owner;

    /**
     * This is the west edge panel of the groupbox.
     */
    GroupboxWestEdge( final Groupbox _owner ) {
        super();
        owner = _owner;
    }

    /**
     * The minimum size equals the preferred size.
     */
    @Override
    public final Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * Returns the visual representation size.
     */
    @Override
    public final Dimension getPreferredSize() {
        return new Dimension(
        super.getPreferredSize().height, owner.leftMargin + owner.leftEdgeX + 2 );
    }

    /**
     * The maximum size equals the preferred size.
     */
    @Override
    public final Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * Draws the left part of the frame.
     */
    @Override
    public final void paint( final Graphics _g ) {
        Graphics textGraphics = _g;

        // left part of the frame
        textGraphics.setColor( Color.darkGray );
        textGraphics.drawLine( owner.leftEdgeX, 0, owner.leftEdgeX, getSize().height );
        textGraphics.setColor( Color.white );
        textGraphics.drawLine( owner.leftEdgeX + 1, 0, owner.leftEdgeX + 1, getSize().height );
    }

}
