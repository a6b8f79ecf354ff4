package com.galvavo.lib.awt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
 * A panel that draws a titled frame around its content.
 * In general :
 * - create this Component and add it to the parent panel
 * - add more components into this panel; they are placed in the center panel
 */
public class Groupbox extends Panel {
    /**
     * The panel in the center that holds all added components.
     */
    Panel content;

    /**
     * Added to the preferred size of the west edge.
     */
    int leftMargin = 2;

    /**
     * The distance between the title baseline and the bottom of the title panel.
     */
    int titleBottomMargin = 4;

    /**
     * Added to the preferred size of the east edge.
     */
    int topMargin = 2;

    /**
     * The vertical position of the bottom frame line in the south edge.
     */
    int bottomMargin = 2;

    /**
     * The x position of the left frame line.
     */
    int leftEdgeX = 2;

    /**
     * The space above the title text.
     */
    int titleTop = 2;

    /**
     * The distance of the right frame line from the right border.
     */
    int rightMargin = 2;

    /**
     * The distance of the right frame line from the right border in the south edge.
     */
    int southRightInset = 2;

    /**
     * The gap between the frame line and the title text.
     */
    int titleGap = 4;

    /**
     * The font size of the title text.
     */
    int titleFontSize = 12;

    /**
     * Create a new frame.
     */
    public Groupbox( final String titlestring ) {

        super();

        super.setLayout( new BorderLayout() );
        super.add( new GroupboxTitle( this, titlestring ), "North" );
        super.add( new GroupboxWestEdge( this ), "West" );
        content = new Panel();
        super.add( content, "Center" );
        super.add( new GroupboxEastEdge( this ), "East" );
        super.add( new GroupboxSouthEdge( this ), "South" );
    }

    /**
     * Layout manager of the content panel.
     */
    @Override
    public void setLayout( final LayoutManager _layout ) {

        // the Panel constructor calls this before the content panel exists
        if ( content != null )
            content.setLayout( _layout );
    }

    /**
     * We only have one visual partner, this is the panel in the center.
     */
    @Override
    public Component add( final Component _component ) {

        return ( content.add( _component ) );
    }

    /**
     * We only have one visual partner, this is the panel in the center.
     */
    @Override
    public Component add( final Component _component, final int _i ) {

        return ( content.add( _component, _i ) );
    }

    /**
     * We only have one visual partner, this is the panel in the center.
     */
    @Override
    public void add( final Component _component, final Object _o ) {

        content.add( _component, _o );
    }

}
