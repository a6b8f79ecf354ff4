package com.galvavo.lib.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * This is the title element of the groupbox. It draws the title text
 * and the top part of the frame.
 */
final class GroupboxTitle extends Panel {
    private String title;
    private Groupbox owner;

    /**
     * This is the title element of the groupbox.
     */
    public GroupboxTitle( final Groupbox _owner, final String _titlestring ) {
        super();
        owner = _owner;
        title = _titlestring;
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
        super.getPreferredSize().width, owner.titleBottomMargin + owner.titleTop + owner.titleFontSize );
    }

    /**
     * Returns the visual representation size.
     */
    @Override
    public final Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * Draws the title text and the frame around it.
     */
    @Override
    public final void paint( final Graphics _g ) {
        Dimension size = getSize();

        // left part of the frame
        _g.setColor( Color.darkGray );
        _g.drawLine( owner.leftEdgeX, size.height, owner.leftEdgeX, owner.titleTop + owner.titleFontSize / 2 );
        _g.setColor( Color.white );
        _g.drawLine( owner.leftEdgeX + 1, size.height, owner.leftEdgeX + 1, owner.titleTop + owner.titleFontSize / 2 );

        _g.setColor( Color.darkGray );
        _g.drawLine( owner.leftEdgeX, owner.titleTop + owner.titleFontSize / 2, owner.leftEdgeX + 10, owner.titleTop + owner.titleFontSize / 2 );
        _g.setColor( Color.white );
        _g.drawLine( owner.leftEdgeX + 1, owner.titleTop + owner.titleFontSize / 2 + 1, owner.leftEdgeX + 10, owner.titleTop + owner.titleFontSize / 2 + 1 );

        _g.setColor( Color.black );
        _g.setFont( new Font( "SansSerif", Font.PLAIN, owner.titleFontSize ) );
        // draw title according to the title size (might reach a little over
        // the top)
        _g.drawString( title, owner.leftEdgeX + 10 + owner.titleGap, size.height - owner.titleBottomMargin );

        FontMetrics fMetrics = _g.getFontMetrics();

        _g.setColor( Color.darkGray );
        int titleEnd = owner.leftEdgeX + 10 + 2 * owner.titleGap + fMetrics.stringWidth( title );
        _g.drawLine( titleEnd, owner.titleTop + owner.titleFontSize / 2, size.width - owner.rightMargin, owner.titleTop + owner.titleFontSize / 2 );
        _g.setColor( Color.white );
        _g.drawLine( titleEnd, owner.titleTop + owner.titleFontSize / 2 + 1, size.width - owner.rightMargin - 1, owner.titleTop + owner.titleFontSize / 2 + 1 );

        // right part of the frame
        _g.setColor( Color.darkGray );
        _g.drawLine( size.width - owner.rightMargin - 1, size.height, size.width - owner.rightMargin - 1, owner.titleTop + owner.titleFontSize / 2 );
        _g.setColor( Color.white );
        _g.drawLine( size.width - owner.rightMargin, size.height, size.width - owner.rightMargin, owner.titleTop + owner.titleFontSize / 2 );

    }

}
