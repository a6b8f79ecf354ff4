/*
 * Draws a single clickable tab header as a canvas and reports clicks as item events. A tab created
 * with a group adds itself to that group's items. A mouse release on a grouped tab selects exactly
 * that tab among the group's items and deselects the rest, while a tab without a group just
 * becomes selected. After the selection changes, the listener chain receives an ITEM_STATE_CHANGED
 * event marked SELECTED. Paint reads the selected flag to draw the tab either raised and lighter
 * or lowered and darker.
 */
package com.galvavo.lib.awtext;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class CardRegister extends Canvas implements ItemSelectable {

  protected ItemListener itemListener = null;
  /**
   * Shared with the mouse listener, which walks this group's items on release; null means the tab
   * stands alone.
   */
  CardRegisterGroup group;
  private String label;
  private boolean selected;

  public CardRegister(String label, CardRegisterGroup group) {
    this.label = label;
    this.group = group;
    // Registration happens here, so the group's item order follows construction order.
    if(group != null)
      group.items.addElement(this);
    selected = false;
    addMouseListener(new ChooseCardCheckboxMouseListener(this));
  }

  /**
   * AWTEventMulticaster chains listeners, so the field stays null until the first add and becomes
   * a chain when several are added.
   */
  public final void addItemListener(ItemListener l) {
    itemListener = AWTEventMulticaster.add(itemListener, l);
  }
  public final void removeItemListener(ItemListener l) {
    itemListener = AWTEventMulticaster.remove(itemListener, l);
  }
  public final Object[] getSelectedObjects() {
	  return null;
  }

  /**
   * Width is the label's pixel width plus 16 of padding and height is fixed: a label 50 pixels
   * wide gives 66 by 24, and with no label or no font metrics the result is 16 by 24.
   */
  public final Dimension getPreferredSize() {
    FontMetrics fm;
    int f = 0;
    if ((fm = getFontMetrics(getFont())) != null) {
      if(label != null)
        f = fm.stringWidth(label);
    }
    return new Dimension(f + 16, 24);
  }

  /**
   * Called by the mouse listener for every tab in a group; the repaint makes the new state
   * visible.
   */
  public final void setSelected(boolean b) {
    selected = b;
    this.repaint();
  }

  public final void paint(final Graphics g) {
  	int width = getSize().width;
    int height = getSize().height;
    FontMetrics fm = g.getFontMetrics();
    // Unselected tabs use the control colour darkened by 16 on each channel, so the selected tab
    // stands out lighter.
    if(selected)
      g.setColor(SystemColor.control);
    else {
      Color _tabBackground = SystemColor.control;
      g.setColor(new Color(_tabBackground.getRed() - 16, _tabBackground.getGreen() - 16, _tabBackground.getBlue() - 16));
    }
    g.fillRect(0, 0, width, height);
    // Shrinking by one makes the right and bottom lines land on the last pixel column and row
    // instead of outside the canvas.
    width--;
    height--;
    if(label != null) {
      g.setColor(Color.black);
      // The label is centred horizontally; an unselected tab moves the baseline and the top edge
      // down (18 instead of 17, 2 instead of 0) so it looks set back.
      g.drawString(label, ((width + 1) - fm.stringWidth(label)) / 2, selected ? 17 : 18);
      // White left and top edges with a dark grey right edge give a raised look; these edges are
      // drawn only when a label exists.
      g.setColor(Color.white);
      g.drawLine(0, height, 0, selected ? 0 : 2);
      g.drawLine(0, selected ? 0 : 2, width, selected ? 0 : 2);
      g.setColor(Color.darkGray);
      g.drawLine(width, selected ? 0 : 2, width, height);
    }
    // Only unselected tabs get a white bottom line; the selected tab has none.
    if(!selected) {
      g.setColor(Color.white);
      g.drawLine(0, height, width, height);
    }
  }

  /**
   * Interner Listener um die Reaktionen auf das Anklicken einer Karteikarte zu realisieren
   * und an den itemListener des übergeordneten Objektes
   * einen entsprechendes Ereignis  weiterzureichen
   */
  public static class ChooseCardCheckboxMouseListener extends MouseAdapter {

    /**
     * Set on press and checked on release, so a release without an earlier press on this tab is
     * ignored.
     */
    private boolean pressed = false;

    /**
     * Erzeugt den internen Listener. Das übergebene CardRegister - Objekt entspricht dem, das
     * bei geklcktem CardRegister entsprechend dargestellt werden muss.
     */
    public ChooseCardCheckboxMouseListener(CardRegister cardRegister) { 
      super();
      this.cardRegister = cardRegister;
    }

    private CardRegister cardRegister; 

    /**
     * Merkt sich, dass die Maustaste gedrückt wurde; erst danach reagiert mouseReleased
     * (Neuzeichnen und Weiterreichen des Ereignisses an den itemListener).
     */
    public void mousePressed(MouseEvent evt) { 
      pressed = true;
    }

    public void mouseReleased(MouseEvent evt) { 
      if(pressed) {
        if(cardRegister.group!=null) {
          CardRegisterGroup _group = cardRegister.group;
          // The clicked tab is taken from the event source; it is the same component as the field
          // because the constructor attaches this listener to its own tab.
          CardRegister __cardRegister = (CardRegister) evt.getComponent();
          // nur der angeklickte Reiter der Gruppe wird ausgewählt, alle anderen abgewählt
          for (int i = 0; i < _group.items.size(); i++) {
            ((CardRegister)_group.items.elementAt(i)).setSelected( ((CardRegister)_group.items.elementAt(i)).equals(__cardRegister));
          }
        } else {
          cardRegister.setSelected(true);
        }
        // itemListener informieren
        ItemEvent actionEvent = new ItemEvent( (ItemSelectable) evt.getComponent(), ItemEvent.ITEM_STATE_CHANGED, evt.getComponent(), ItemEvent.SELECTED);
        if(cardRegister.itemListener != null)
          cardRegister.itemListener.itemStateChanged( actionEvent);
      }
    }

  }

}
