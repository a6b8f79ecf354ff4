package com.galvavo.lib.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * This is the bottom edge panel of the groupbox. It draws the
 * bottom horizontal frame.
 */
final class GroupboxSouthEdge extends Panel {
    private Groupbox owner;

    /**
     * This is the bottom edge panel of the groupbox. It draws the
     * bottom horizontal frame.
     */
    GroupboxSouthEdge( final Groupbox _owner ) {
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
        super.getPreferredSize().width, owner.bottomMargin + owner.southRightInset + 2 );
    }

    /**
     * Returns the visual representation size.
     */
    @Override
    public final Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * Draws the bottom frame.
     */
    @Override
    public final void paint( final Graphics _g ) {
        Graphics textGraphics = _g;
        Dimension size = getSize();

        // left part of the frame
        textGraphics.setColor( Color.darkGray );
        textGraphics.drawLine( owner.leftEdgeX, 0, owner.leftEdgeX, owner.bottomMargin );

        textGraphics.setColor( Color.white );
        textGraphics.drawLine( owner.leftEdgeX + 1, 0, owner.leftEdgeX + 1, owner.bottomMargin - 1 );

        // bottom part of the frame
        textGraphics.setColor( Color.darkGray );
        textGraphics.drawLine( owner.leftEdgeX + 1, owner.bottomMargin, size.width - owner.southRightInset - 1, owner.bottomMargin );
        textGraphics.setColor( Color.white );
        textGraphics.drawLine( owner.leftEdgeX, owner.bottomMargin + 1, size.width - owner.southRightInset, owner.bottomMargin + 1 );

        // right part of the bottom frame
        textGraphics.setColor( Color.darkGray );
        textGraphics.drawLine( size.width - owner.southRightInset - 1, 0, size.width - owner.southRightInset - 1, owner.bottomMargin );
        textGraphics.setColor( Color.white );
        textGraphics.drawLine( size.width - owner.southRightInset, 0, size.width - owner.southRightInset, owner.bottomMargin + 1 );
    }

}
