package com.galvavo.lib.awt;

import com.galvavo.lib.util.VM;
import com.galvavo.libsi.util.SimpleTimeListener;
import com.galvavo.libsi.util.SimpleTimer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;

/**
 * Displays a tool tip window.
 * 
 * @see SimpleTimer
 */
public class ToolTip extends Window implements SimpleTimeListener {
    private static long defaultOpenDelay = 500;
    private static long defaultCloseDelay = 5000;
    private static boolean standAlone = true;

    /**
     * Identifier for disabled autoclose interval.
     */
    public static final long NOAUTOCLOSE = 0;

    private SimpleTimer timer = null;
    private String text;
    private long openDelay = 500;
    private long closeDelay = 5000;
    private long shownAt = 0;
    private int fontHeight = 10;
    private int textMargin = 2;
    private int anchorX;
    private int anchorY;
    // tracks whether the tool tip is currently shown
    private boolean visibleNow = false;

    /**
     * Creates a new ToolTip. All ToolTips use the default settings for closing and opening delays.
     * 
     * @param _owner The owner frame of the ToolTip.
     * @see Frame
     * @see Window
     */
    public ToolTip( final Frame _owner, final String _text, final int _x, final int _y ) {
        super( _owner );
        init( _owner, _text, _x, _y, defaultOpenDelay, defaultCloseDelay );
    }

    public ToolTip( final Frame _owner, final String _text, final int _x, final int _y, final long _openDelay, final long _closeDelay ) {
        super( _owner );
        init( _owner, _text, _x, _y, _openDelay, _closeDelay );
    }

    public void init( final Frame _owner, final String _text, final int _x, final int _y, final long _openDelay, final long _closeDelay ) {
        text = _text;
        anchorX = _x;
        // place the tool tip below the given position
        anchorY = _y + 24;
        openDelay = _openDelay;
        closeDelay = _closeDelay;

        // set up font
        setFont( new Font( "Sans Serif", Font.PLAIN, fontHeight ) );
        setBackground( new Color( 255, 255, 192 ) );

        // show window
        if ( _openDelay == 0 ) {
            layoutWindow();
            setVisible( true );
        }

        // start auto-close timer
        if ( ( _openDelay != 0 ) || ( _closeDelay != 0 ) ) {
            timer = new SimpleTimer("ToolTip#init()", this, 100);
            shownAt = System.currentTimeMillis();
            timer.start();
        }
    }

    /**
     * Sets the height of the text font in the ToolTip. Relayout of the ToolTip window should be
     * invoked automatically.
     * 
     * @param height The new font height.
     */
    public void setFontHeight( final int height ) {
        fontHeight = height;
        setFont( new Font( "Sans Serif", Font.PLAIN, fontHeight ) );
        textMargin = fontHeight + 2 - 10;
        layoutWindow();
    }

    private void layoutWindow() {
        int stringWidth;
        FontMetrics fontMetrics;

        fontMetrics = getFontMetrics( getFont() );
        stringWidth = fontMetrics.stringWidth( text );

        // do not put the window outside the screen
        if ( ( anchorX + stringWidth ) > getToolkit().getScreenSize().width )
            anchorX = getToolkit().getScreenSize().width - stringWidth;

        setLocation( anchorX, anchorY );
        int extraFrameWidth;

        if ( standAlone ) {
            extraFrameWidth = 0;
        } else {
            if ( VM.getVM() == 4 )
                extraFrameWidth = 30;
            else
                extraFrameWidth = 22;
        }

        // draw the window
        setSize( stringWidth + textMargin + textMargin, fontHeight + textMargin + textMargin + extraFrameWidth );

    }

    @Override
    public void paint( final Graphics _g ) {
        Dimension size = getSize( );

        // erase old window contents
        _g.setColor( new Color( 255, 255, 192 ) );
        _g.fillRect( 0, 0, size.width - 1, size.height - 1 );

        // draw frame
        _g.setColor( Color.black );
        _g.drawRect( 0, 0, size.width - 1, size.height - 1 );

        // place text
        _g.drawString( text, textMargin, fontHeight );
    }

    /**
     * Implementation of interface "SimpleTimeListener".
     */
    @Override
    public synchronized void handleTimeElapsed( final SimpleTimer _linkedTimer ) {
        // check if we can show ourselves now
        if ( ( System.currentTimeMillis() > ( shownAt + openDelay ) ) && ( !visibleNow ) ) {
            // layout the window
            visibleNow = true;
            layoutWindow();
            super.setVisible( true );
        }

        // check if we have to destroy ourselves
        if ( ( closeDelay != NOAUTOCLOSE ) && ( System.currentTimeMillis() > ( shownAt + openDelay + closeDelay ) ) )
            this.dispose();
    }

    /**
     * Remembers the visibility state and shows or hides the window.
     */
    @Override
    public void setVisible( final boolean _v ) {
        visibleNow = _v;
        super.setVisible( _v );
    }

    /**
     * Destroys the window and stops the timer.
     */
    @Override
    public synchronized void dispose() {
        // stop timer and clean up
        if ( timer != null ) {
            timer.kill();
            timer = null;
        }
        super.dispose();
    }

    /**
     * Sets whether tool tips run stand-alone. If not, an extra frame height
     * is added to the size of the tool tip window.
     */
    public static void setStandAlone( final boolean _b ) {
        standAlone = _b;
    }

    /**
     * Sets the default delay in milliseconds before a new ToolTip is shown.
     * Tool tips that already exist are not affected.
     */
    public static void setTimeToOpen( final long _openDelay ) {
        defaultOpenDelay = _openDelay;
    }

    /**
     * Sets the default time in milliseconds a new ToolTip stays visible.
     * Use NOAUTOCLOSE to disable automatic closing.
     * Tool tips that already exist are not affected.
     */
    public static void setTimeToClose( final long _closeDelay ) {
        defaultCloseDelay = _closeDelay;
    }

}
