/*
 * Builds an on-screen keyboard panel whose keys turn mouse releases into synthetic key events for
 * one chosen target component. Key captions come from merged Properties strings, with one row each
 * for the plain, shifted and AltGr layers. Each key is laid out on a 60-column GridBagLayout grid.
 * The panel listens to every key, and mouseReleased works out the character from the toggle
 * states. It then relabels the keys back to their plain captions, clears the one-shot toggles and
 * posts KEY_PRESSED, KEY_TYPED and KEY_RELEASED events to the target. setComponentWithFocus must
 * be called with a non-null component before clicks have any effect.
 */
package com.galvavo.lib.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The panel registers itself as the mouse listener on every button it creates and acts only in
 * mouseReleased. The other four listener methods are left empty.
 */
public class KeyboardPanel extends JPanel implements MouseListener
{
   /**
    * Receives the synthetic key events. While it is null, mouseReleased returns at once and key
    * clicks do nothing.
    */
   private Component focusedComponent = null;
   /**
    * Holds the caller's settings with the layout entries merged in. buildLayout reads the sizes
    * and the row strings from it.
    */
   private Properties properties;
   /**
    * buttonWidth defaults to 11/10 of buttonHeight. A quarter of buttonWidth is the width of one
    * grid column.
    */
   private int buttonFontHeight;
   private int buttonHeight;
   private int buttonWidth;
   
   // toggles
   private JToggleButton altToggle;
   private JToggleButton altGrToggle;
   /**
    * Caps is not cleared after a key press, so it stays on. It only decides whether a plain label
    * is sent as written or in lower case.
    */
   private JToggleButton capsToggle;
   /**
    * The shift, ctrl, alt and AltGr toggles act once: mouseReleased deselects them after each
    * non-toggle key.
    */
   private JToggleButton shiftLeftToggle;
   private JToggleButton shiftRightToggle;
   private JToggleButton ctrlLeftToggle;
   private JToggleButton ctrlRightToggle;
   
   // buttons
   private JButton backspaceButton;
   private JButton enterButton;
   private JButton spaceButton;
   private JButton tabButton;
   
   // character keys
   private TextButton[] row1Buttons;
   /**
    * Each row array has one entry per character of the matching Display string. The same index is
    * used into the Shift and AltGr strings.
    */
   private TextButton[] row2Buttons;
   private TextButton[] row3Buttons;
   private TextButton[] row4Buttons;
   
   /**
    * True while the character keys show their shifted or AltGr captions instead of their plain
    * label. The next character key restores the plain captions.
    */
   private boolean modifierActive = false;
   
   /**
    * putAll copies the layout entries into the given properties object itself, so layout values
    * overwrite any keys with the same name and the caller sees the change.
    */
   public KeyboardPanel(Properties properties, Properties layout)
   {
      this.properties = properties;
      this.properties.putAll(layout);
      buildLayout();
   }
   
   /**
    * Places five rows of keys on a grid of 60 narrow columns, where each character key spans 4
    * columns. With the default strings every row adds up to exactly 60 columns. Row 1 has 13 keys
    * times 4 plus 8 for backspace. Row 3 has caps at 7 plus 12 keys times 4, and the Enter key
    * covers the last 5 columns of rows 2 and 3.
    */
   private void buildLayout()
   {
      int row1stringOffset = 2;
      int row2stringOffset = 2;
      int row3stringOffset = 2;
      int row4stringOffset = 2;
      String row1Raw;
      String row1;
      String row1shift;
      String row1altgr;
      String row2Raw;
      String row2;
      String row2shift;
      String row2altgr;
      String row3Raw;
      String row3;
      String row3shift;
      String row3altgr;
      String row4Raw;
      String row4;
      String row4shift;
      String row4altgr;
      boolean isDeKeyboard = false;
      buttonFontHeight =
         Integer.parseInt(properties.getProperty("KeyboardButtonFontHeight", "18"));
      buttonHeight =
         Integer.parseInt(properties.getProperty("KeyboardButtonHeight", "36"));
      // With the default height of 36, the width is (11*36)/10 = 396/10 = 39 pixels in integer
      // division.
      buttonWidth =
         Integer.parseInt(properties.getProperty("KeyboardButtonWidth", "" + (11*buttonHeight)/10));
      setLayout(new GridBagLayout());
      GridBagConstraints gc = new GridBagConstraints();
      gc.gridx = 0;
      gc.gridy = 0;
      gc.gridwidth = 1;
      gc.insets = new Insets(0, 0, 0, 0);
      // Invisible labels of height 1 fill row 0. They fix each of the 60 columns at buttonWidth/4
      // pixels (9 with the defaults), so spans of 4 columns line up across rows.
      for (int i = 0; i < 60; i++) {
         JLabel col = new JLabel("");
         col.setBackground(Color.CYAN);
         col.setPreferredSize(new Dimension(buttonWidth/4, 1));
         add(col, gc);
         gc.gridx += 1;
      }
      // row 1
      gc.gridx = 0;
      gc.gridy += 1;
      gc.gridwidth = 4;
      // The 1-pixel insets around each key are why the wider keys add a few pixels to their
      // preferred width, to cover the gaps they span.
      gc.insets = new Insets(1, 1, 1, 1);
      row1Raw = properties.getProperty("KeyboardPanel.Row1.Display", "~~^1234567890\u00DF\u00B4~~"); 
      row1 = row1Raw.substring(row1stringOffset, row1Raw.length() - row1stringOffset);
      // Looks for the sharp-s character past the first position of the plain row 1 text. Finding
      // it switches the ctrl captions to "Strg".
      isDeKeyboard = row1.indexOf((char)0xDF) > 0;
      row1Raw = properties.getProperty("KeyboardPanel.Row1.Shift", "~~\u00B0!\"\u00A7$%&/()=?`~~");
      row1shift = row1Raw.substring(row1stringOffset, row1Raw.length() - row1stringOffset);
      row1Raw = properties.getProperty("KeyboardPanel.Row1.AltGr", "~~  \u00B2\u00B3   {[]}\\ ~~");
      row1altgr = row1Raw.substring(row1stringOffset, row1Raw.length() - row1stringOffset);
      row1Buttons = new TextButton[row1.length()];
      // For key i the Shift and AltGr strings supply charAt(i). Each of them must therefore be at
      // least as long as the Display string, or charAt throws StringIndexOutOfBoundsException.
      for (int i = 0; i < row1.length(); i++) {
         row1Buttons[i] = new TextButton("" + row1.charAt(i));
         row1Buttons[i].addMouseListener(this);
         row1Buttons[i].setFont(new Font(row1Buttons[i].getFont().getFontName(),
                                    Font.PLAIN, buttonFontHeight));
         row1Buttons[i].setMargin(new Insets(0, 0, 0, 0));
         row1Buttons[i].setPreferredSize(new Dimension(buttonWidth, buttonHeight));
         row1Buttons[i].label = "" + row1.charAt(i);
         row1Buttons[i].tooltip = "" + row1shift.charAt(i);
         row1Buttons[i].group = "" + row1altgr.charAt(i);
         add(row1Buttons[i], gc);
         gc.gridx += gc.gridwidth;
      }
      // Backspace takes the last 8 columns after 13 keys of 4 columns, ending at column 60.
      gc.gridwidth = 8;
      backspaceButton = new JButton("<--");
      backspaceButton.addMouseListener(this);
      backspaceButton.setMargin(new Insets(0, 0, 0, 0));
      backspaceButton.setPreferredSize(
         new Dimension((buttonWidth << 1) + 2, buttonHeight));
      backspaceButton.setFont(new Font(backspaceButton.getFont().getFontName(),
                                       Font.PLAIN, buttonFontHeight));
      add(backspaceButton, gc);
      // row 2
      gc.gridx = 0;
      gc.gridy += 1;
      row2Raw = properties.getProperty("KeyboardPanel.Row2.Display", "~~QWERTZUIOP\u00DC+~~");
      row2 = row2Raw.substring(row2stringOffset, row2Raw.length() - row2stringOffset);
      row2Raw = properties.getProperty("KeyboardPanel.Row2.Shift", "~~QWERTZUIOP\u00DC*~~");
      row2shift = row2Raw.substring(row2stringOffset,row2Raw.length() - row2stringOffset);
      row2Raw = properties.getProperty("KeyboardPanel.Row2.AltGr", "~~@ \u20AC        ~~~");
      row2altgr = row2Raw.substring(row2stringOffset, row2Raw.length() - row2stringOffset);
      row2Buttons = new TextButton[row2.length()];
      // Tab spans 6 columns (one and a half keys), so row 2 keys start at column 6.
      gc.gridwidth = 6;
      tabButton = new JButton("|<=>|");
      tabButton.addMouseListener(this);
      tabButton.setMargin(new Insets(0, 0, 0, 0));
      tabButton.setPreferredSize(
         new Dimension(3 * buttonWidth / 2 + 2, buttonHeight));
      tabButton.setFont(new Font(tabButton.getFont().getFontName(),
                                       Font.PLAIN, buttonFontHeight));
      add(tabButton, gc);
      gc.gridx += gc.gridwidth;
      gc.gridwidth = 4;
      for (int i = 0; i < row2.length(); i++) {
         row2Buttons[i] = new TextButton("" + row2.charAt(i));
         row2Buttons[i].addMouseListener(this);
         row2Buttons[i].setFont(new Font(row2Buttons[i].getFont().getFontName(),
                                         Font.PLAIN, buttonFontHeight));
         row2Buttons[i].setMargin(new Insets(0, 0, 0, 0));
         row2Buttons[i].setPreferredSize(new Dimension(buttonWidth, buttonHeight));
         row2Buttons[i].label = "" + row2.charAt(i);
         row2Buttons[i].tooltip = "" + row2shift.charAt(i);
         row2Buttons[i].group = "" + row2altgr.charAt(i);
         add(row2Buttons[i], gc);
         gc.gridx += gc.gridwidth;
      }
      // Skips one column after the row 2 keys. With 12 default keys this moves from column 54 to
      // 55, so Enter covers columns 55 to 59.
      gc.gridx += 1;
      gc.gridwidth = 5;
      // Enter spans rows 2 and 3. Row 3 then fills only columns 0 to 54 (caps 7 plus 12 keys times
      // 4), leaving room for it.
      gc.gridheight = 2;
      enterButton = new JButton("<-'");
      enterButton.addMouseListener(this);
      enterButton.setMargin(new Insets(0, 0, 0, 0));
      enterButton.setPreferredSize(
          new Dimension(
             buttonWidth + (buttonWidth / 4) + 2,
             2 * buttonHeight + gc.insets.top + gc.insets.bottom));
      enterButton.setFont(new Font(enterButton.getFont().getFontName(),
         Font.PLAIN, buttonFontHeight));
      add(enterButton, gc);
      // row 3
      gc.gridx = 0;
      gc.gridy += 1;
      // gridheight must go back to 1 here, or every later row-3 key would also span two rows.
      gc.gridheight = 1;
      row3Raw = properties.getProperty("KeyboardPanel.Row3.Display", "~~ASDFGHJKL\u00D6\u00C4#~~");
      row3 = row3Raw.substring(row3stringOffset, row3Raw.length() - row3stringOffset);
      row3Raw = properties.getProperty("KeyboardPanel.Row3.Shift", "~~ASDFGHJKL\u00D6\u00C4'~~");
      row3shift = row3Raw.substring(row3stringOffset,row3Raw.length() - row3stringOffset);
      row3Raw = properties.getProperty("KeyboardPanel.Row3.AltGr", "~~            ~~");
      row3altgr = row3Raw.substring(row3stringOffset, row3Raw.length() - row3stringOffset);
      row3Buttons = new TextButton[row3.length()];
      gc.gridwidth = 7;
      capsToggle = new JToggleButton("v");
      capsToggle.addMouseListener(this);
      capsToggle.setMargin(new Insets(0, 0, 0, 0));
      capsToggle.setPreferredSize(
         new Dimension(buttonWidth + (buttonWidth*3/4) + 2, buttonHeight));
      capsToggle.setFont(new Font(tabButton.getFont().getFontName(),
                                       Font.PLAIN, buttonFontHeight));
      add(capsToggle, gc);
      gc.gridx += gc.gridwidth;
      gc.gridwidth = 4;
      for (int i = 0; i < row3.length(); i++) {
         row3Buttons[i] = new TextButton("" + row3.charAt(i));
         row3Buttons[i].addMouseListener(this);
         row3Buttons[i].setFont(new Font(row3Buttons[i].getFont().getFontName(),
                                         Font.PLAIN, buttonFontHeight));
         row3Buttons[i].setMargin(new Insets(0, 0, 0, 0));
         row3Buttons[i].setPreferredSize(new Dimension(buttonWidth, buttonHeight));
         row3Buttons[i].label = "" + row3.charAt(i);
         row3Buttons[i].tooltip = "" + row3shift.charAt(i);
         row3Buttons[i].group = "" + row3altgr.charAt(i);
         add(row3Buttons[i], gc);
         gc.gridx += gc.gridwidth;
      }
      // row 4
      gc.gridx = 0;
      gc.gridy += 1;
      row4Raw = properties.getProperty("KeyboardPanel.Row4.Display", "~~<YXCVBNM,.-~~");
      row4 = row4Raw.substring(row4stringOffset, row4Raw.length() - row4stringOffset);
      row4Raw = properties.getProperty("KeyboardPanel.Row4.Shift", "~~<YXCVBNM;:_~~");
      row4shift = row4Raw.substring(row4stringOffset,row4Raw.length() - row4stringOffset);
      row4Raw = properties.getProperty("KeyboardPanel.Row4.AltGr", "~~|      \u00B5   S~~");
      row4altgr = row4Raw.substring(row4stringOffset, row4Raw.length() - row4stringOffset);
      row4Buttons = new TextButton[row4.length()];
      // Left shift 5 plus 11 default row-4 keys times 4 reaches column 49, and right shift's 11
      // columns complete the 60.
      gc.gridwidth = 5;
      shiftLeftToggle = new JToggleButton("^");
      shiftLeftToggle.addMouseListener(this);
      shiftLeftToggle.setMargin(new Insets(0, 0, 0, 0));
      shiftLeftToggle.setPreferredSize(
         new Dimension(buttonWidth + (buttonWidth / 4) + 2, buttonHeight));
      shiftLeftToggle.setFont(new Font(tabButton.getFont().getFontName(),
         Font.PLAIN, buttonFontHeight));
      add(shiftLeftToggle, gc);
      gc.gridx += gc.gridwidth;
      gc.gridwidth = 4;
      for (int i = 0; i < row4.length(); i++) {
         row4Buttons[i] = new TextButton("" + row4.charAt(i));
         row4Buttons[i].addMouseListener(this);
         row4Buttons[i].setFont(new Font(row4Buttons[i].getFont().getFontName(),
                                         Font.PLAIN, buttonFontHeight));
         row4Buttons[i].setMargin(new Insets(0, 0, 0, 0));
         row4Buttons[i].setPreferredSize(new Dimension(buttonWidth, buttonHeight));
         row4Buttons[i].label = "" + row4.charAt(i);
         row4Buttons[i].tooltip = "" + row4shift.charAt(i);
         row4Buttons[i].group = "" + row4altgr.charAt(i);
         add(row4Buttons[i], gc);
         gc.gridx += gc.gridwidth;
      }
      gc.gridwidth = 11;
      shiftRightToggle = new JToggleButton("^");
      shiftRightToggle.addMouseListener(this);
      shiftRightToggle.setMargin(new Insets(0, 0, 0, 0));
      shiftRightToggle.setPreferredSize(
         new Dimension(
            (3 * buttonWidth) - (buttonWidth / 4) + 4,
            buttonHeight));
      shiftRightToggle.setFont(new Font(tabButton.getFont().getFontName(),
         Font.PLAIN, buttonFontHeight));
      add(shiftRightToggle, gc);
      // row 5
      gc.gridx = 0;
      gc.gridy += 1;
      // Row 5 spans 6+4+6+28+6+4+6 = 60 columns. The empty labels of 4 columns stand where no key
      // is placed.
      gc.gridwidth = 6;
      ctrlLeftToggle = new JToggleButton((isDeKeyboard? "Strg" : "Ctrl")); // strg on DE keyboards
      ctrlLeftToggle.addMouseListener(this);
      ctrlLeftToggle.setMargin(new Insets(0, 0, 0, 0));
      ctrlLeftToggle.setPreferredSize(
         new Dimension(
            (3 * buttonWidth / 2) + 2,
            buttonHeight));
      ctrlLeftToggle.setFont(new Font(tabButton.getFont().getFontName(),
         Font.PLAIN, buttonFontHeight));
      add(ctrlLeftToggle, gc); gc.gridx += gc.gridwidth; gc.gridwidth = 4;
      JLabel spacer = new JLabel();
      spacer.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
      add(spacer, gc); gc.gridx += gc.gridwidth; gc.gridwidth = 6;
      altToggle = new JToggleButton("Alt");
      altToggle.addMouseListener(this);
      altToggle.setMargin(new Insets(0, 0, 0, 0));
      altToggle.setPreferredSize(
         new Dimension(
            (3 * buttonWidth / 2) + 2,
            buttonHeight));
      altToggle.setFont(new Font(tabButton.getFont().getFontName(),
         Font.PLAIN, buttonFontHeight));
      add(altToggle, gc);
      gc.gridx += gc.gridwidth;
      // The space bar spans 28 columns, the width of 7 character keys, plus 12 pixels for the gaps
      // it covers.
      gc.gridwidth = 28;
      spaceButton = new JButton(" ");
      spaceButton.addMouseListener(this);
      spaceButton.setMargin(new Insets(0, 0, 0, 0));
      spaceButton.setPreferredSize(
         new Dimension(
            (7 * buttonWidth) + 12,
            buttonHeight));
      spaceButton.setFont(new Font(tabButton.getFont().getFontName(),
         Font.PLAIN, buttonFontHeight));
      add(spaceButton, gc);
      gc.gridx += gc.gridwidth;
      gc.gridwidth = 6;
      altGrToggle = new JToggleButton("Alt Gr");
      altGrToggle.addMouseListener(this);
      altGrToggle.setMargin(new Insets(0, 0, 0, 0));
      altGrToggle.setPreferredSize(
         new Dimension(
            (3 * buttonWidth / 2) + 2,
            buttonHeight));
      altGrToggle.setFont(new Font(tabButton.getFont().getFontName(),
         Font.PLAIN, buttonFontHeight));
      add(altGrToggle, gc);
      gc.gridx += gc.gridwidth;
      gc.gridwidth = 4;
      spacer = new JLabel();
      spacer.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
      add(spacer, gc); gc.gridx += gc.gridwidth; gc.gridwidth = 6;
      ctrlRightToggle = new JToggleButton((isDeKeyboard? "Strg" : "Ctrl")); // strg on DE keyboards
      ctrlRightToggle.addMouseListener(this);
      ctrlRightToggle.setMargin(new Insets(0, 0, 0, 0));
      ctrlRightToggle.setPreferredSize(
         new Dimension(
            (3 * buttonWidth / 2) + 2,
            buttonHeight));
      ctrlRightToggle.setFont(new Font(tabButton.getFont().getFontName(),
         Font.PLAIN, buttonFontHeight));
      add(ctrlRightToggle, gc);
   }

   /**
    * Sets the component that receives the posted key events and gets focus back on each click.
    * Until it is set, the keyboard ignores input.
    */
   public void setComponentWithFocus(Component c)
   {
      focusedComponent = c;
   }

   @Override
   public void mouseClicked(MouseEvent e) { }

   @Override
   public void mouseEntered(MouseEvent e) { }

   @Override
   public void mouseExited(MouseEvent e) { }

   @Override
   public void mousePressed(MouseEvent e) { }

   @Override
   public void mouseReleased(MouseEvent e) 
   {
      char cTemp;
      
      // No target means no focus change, no toggle reset and no events. The toggle buttons still
      // flip their own selection through Swing.
      if (focusedComponent == null) {
         return;
      }
      // Clicking a panel button can take focus away from the target, so focus is asked back before
      // events are posted to it.
      focusedComponent.requestFocusInWindow();
      char c;
      String cTemp_s;
      // Caps, ctrl and alt presses fall through here without relabeling. Their selection state is
      // read later, when a character key is released.
      if (e.getSource() instanceof JToggleButton) {
         if ((e.getSource() == shiftLeftToggle) || (e.getSource() == shiftRightToggle)) {
            // Shows the shifted captions even when the click deselects shift. The plain captions
            // come back after the next non-toggle key.
            setKeyLabels(2);
         } else if (e.getSource() == altGrToggle) {
            setKeyLabels(8);
         }
         return;
      } else if (e.getSource().equals(enterButton)) {
         c = '\n';
      } else if (e.getSource().equals(tabButton)) {
         c = '\t';
      } else if (e.getSource().equals(backspaceButton)) {
         c = '\b';
      } else if (e.getSource().equals(spaceButton)) {
         c = ' ';
      } else {
         // Shift outranks AltGr, and caps only counts for the plain label. Shift+A sends the
         // tooltip character as stored, whatever caps says.
         if (shiftLeftToggle.isSelected() || shiftRightToggle.isSelected()) {
            cTemp_s = ((TextButton)e.getSource()).tooltip;
         } else if (altGrToggle.isSelected()) {
            cTemp_s = ((TextButton)e.getSource()).group;
         } else {
            cTemp_s = ((TextButton)e.getSource()).label;
            // Plain labels are stored as the Display text, often upper case. Without caps they are
            // lowered, so "Q" becomes "q".
            if (!capsToggle.isSelected()) {
               cTemp_s = cTemp_s.toLowerCase();
            }
         }
         // Takes only the first char of the chosen string. The captions are built from single
         // chars, so each string holds exactly one.
         c = cTemp_s.charAt(0);
      }
      // Any shifted or AltGr captions go back to the plain labels once a key has been sent.
      if (modifierActive) {
         setKeyLabels(1);
      }
      // Either ctrl toggle maps to CTRL_DOWN_MASK and the Alt toggle to ALT_DOWN_MASK. Shift and
      // AltGr are not sent as modifiers because they have already chosen the character.
      int modifiers = 0;
      if (ctrlLeftToggle.isSelected() || ctrlRightToggle.isSelected()) {
         modifiers |= KeyEvent.CTRL_DOWN_MASK;
      }
      if (altToggle.isSelected()) {
         modifiers |= KeyEvent.ALT_DOWN_MASK;
      }
      // Every toggle except caps is cleared after each key, so modifiers apply to exactly one
      // keystroke.
      shiftLeftToggle.setSelected(false);
      shiftRightToggle.setSelected(false);
      ctrlLeftToggle.setSelected(false);
      altToggle.setSelected(false);
      altGrToggle.setSelected(false);
      ctrlRightToggle.setSelected(false);
      cTemp = c;
      EventQueue eq = getToolkit().getSystemEventQueue();
      // The same char value serves as both key code and key char for the pressed and released
      // events.
      eq.postEvent( new KeyEvent( focusedComponent, KeyEvent.KEY_PRESSED,
                                  System.currentTimeMillis(), modifiers, cTemp, cTemp ) );
      // AWT requires KEY_TYPED events to carry VK_UNDEFINED as their key code, with the character
      // only in keyChar.
      eq.postEvent( new KeyEvent( focusedComponent, KeyEvent.KEY_TYPED,
                                  System.currentTimeMillis(), modifiers, KeyEvent.VK_UNDEFINED, cTemp ) );
      eq.postEvent( new KeyEvent( focusedComponent, KeyEvent.KEY_RELEASED,
                                  System.currentTimeMillis(), modifiers, cTemp, cTemp ) );
   }
   
   /**
    * select 1 restores the plain labels and clears modifierActive. 2 shows each key's shifted char
    * and 8 its AltGr char, and both set modifierActive. Any other value only sets modifierActive
    * and leaves the captions unchanged.
    */
   private void setKeyLabels(int select)
   {
      if (select == 1) {
         for (int i = 0; i < row1Buttons.length; i++) {
            row1Buttons[i].setText(row1Buttons[i].label); 
         }
         for (int i = 0; i < row2Buttons.length; i++) {
            row2Buttons[i].setText(row2Buttons[i].label); 
         }
         for (int i = 0; i < row3Buttons.length; i++) {
            row3Buttons[i].setText(row3Buttons[i].label); 
         }
         for (int i = 0; i < row4Buttons.length; i++) {
            row4Buttons[i].setText(row4Buttons[i].label); 
         }
         modifierActive = false;
      } else {
         // Marks the captions as changed so mouseReleased restores them after the next key.
         modifierActive = true;
         if (select == 2) {
            for (int i = 0; i < row1Buttons.length; i++) {
               row1Buttons[i].setText(row1Buttons[i].tooltip); 
            }
            for (int i = 0; i < row2Buttons.length; i++) {
               row2Buttons[i].setText(row2Buttons[i].tooltip); 
            }
            for (int i = 0; i < row3Buttons.length; i++) {
               row3Buttons[i].setText(row3Buttons[i].tooltip); 
            }
            for (int i = 0; i < row4Buttons.length; i++) {
               row4Buttons[i].setText(row4Buttons[i].tooltip); 
            }
         } else if (select == 8) {
            for (int i = 0; i < row1Buttons.length; i++) {
               row1Buttons[i].setText(row1Buttons[i].group); 
            }
            for (int i = 0; i < row2Buttons.length; i++) {
               row2Buttons[i].setText(row2Buttons[i].group); 
            }
            for (int i = 0; i < row3Buttons.length; i++) {
               row3Buttons[i].setText(row3Buttons[i].group); 
            }
            for (int i = 0; i < row4Buttons.length; i++) {
               row4Buttons[i].setText(row4Buttons[i].group); 
            }
         }
      }
   }
}
