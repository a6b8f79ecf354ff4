package com.galvavo.alphaagent.chat;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

final class MessageField extends JTextField
    implements KeyListener
{

    public MessageField(RoomPanel roompanel, String s)
    {
        super(s);
        panel = roompanel;
        addKeyListener(this);
    }

    public final void keyPressed(KeyEvent keyevent)
    {
    }

    public final void keyReleased(KeyEvent keyevent)
    {
    }

    // Enter sends the message of the room panel
    public final void keyTyped(KeyEvent keyevent)
    {
        if(keyevent.getKeyChar() == '\n')
            panel.handleBtSend();
    }

    private RoomPanel panel;
}
