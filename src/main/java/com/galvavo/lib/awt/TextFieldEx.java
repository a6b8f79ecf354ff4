/*
 * A text field that holds its text to a maximum length: each constructor registers the field as
 * its own key listener, and every key release trims any excess, beeps and moves the caret to the
 * end. Without a given limit, the maximum is Integer.MAX_VALUE, so no cut can happen.
 */
package com.galvavo.lib.awt;

import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * A text field that beeps and cuts the text when it grows beyond a maximum length.
 */
public class TextFieldEx extends TextField implements KeyListener {
    private int maxLength;
    private String allowedKeys;

    public TextFieldEx() {

        super();
        allowedKeys = null;
        maxLength = Integer.MAX_VALUE;
        addKeyListener( this );
    }

    public TextFieldEx( final int _width ) {

        super( _width );
        allowedKeys = null;
        maxLength = Integer.MAX_VALUE;
        addKeyListener( this );
    }

    public TextFieldEx( final int _width, final int _maxLength ) {

        super( _width );
        allowedKeys = null;
        maxLength = _maxLength;
        addKeyListener( this );

    }

    public TextFieldEx( final String _defaultValue, final int _width, final int _maxLength ) {

        super( _defaultValue, _width );
        allowedKeys = null;
        maxLength = _maxLength;
        addKeyListener( this );

    }

    @Override
    public void keyPressed( final KeyEvent _ke ) {}

    /**
     * The check runs on release, so the character just typed is already part of the text being
     * measured.
     */
    @Override
    public void keyReleased( final KeyEvent _ke ) {

        String value = getText();
        _ke.getKeyCode();

        //cut at maxLength
        if ( value.length() > maxLength ) {
            getToolkit().beep();
            // For example, with maxLength 5, the text "abcdefg" becomes "abcde". A negative
            // maxLength makes substring throw.
            value = value.substring( 0, maxLength );
            setText( value );
            // Puts the caret after the last kept character, so further typing continues from
            // there.
            setCaretPosition( value.length() );
        }
    }

    @Override
    public void keyTyped( final KeyEvent _ke ) {}

    public void setAllowedKeys( final String _allowedKeys ) {}
}
