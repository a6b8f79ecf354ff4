package com.galvavo.lib.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * This is the east edge panel of the groupbox. It just draws the two right-hand
 * vertical frame lines.
 */
final class GroupboxEastEdge extends Panel {
    private Groupbox owner;

    /**
     * This is the east edge panel of the groupbox.
     */
    GroupboxEastEdge( final Groupbox _owner ) {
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
     * The preferred size of this element.
     */
    @Override
    public final Dimension getPreferredSize() {
        return new Dimension(
        super.getPreferredSize().height, owner.topMargin + owner.rightMargin + 2 );
    }

    /**
     * The maximum size equals the preferred size.
     */
    @Override
    public final Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * Draws the right part of the frame.
     */
    @Override
    public final void paint( final Graphics _g ) {
        Dimension size = getSize();

        // right part of the frame
        _g.setColor( Color.darkGray );
        _g.drawLine( size.width - owner.rightMargin - 1, 0, size.width - owner.rightMargin - 1, size.height );
        _g.setColor( Color.white );
        _g.drawLine( size.width - owner.rightMargin, 0, size.width - owner.rightMargin, size.height );

    }

}
