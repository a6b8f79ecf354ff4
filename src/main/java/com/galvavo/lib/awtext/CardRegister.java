package com.galvavo.lib.awtext;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.SystemColor;
import java.awt.event.ItemListener;

final class CardRegister extends Canvas implements ItemSelectable {

  protected ItemListener itemListener = null;
  CardRegisterGroup group;
  private String label;
  private boolean selected;

  public CardRegister(String label, CardRegisterGroup group) {
    this.label = label;
    this.group = group;
    if(group != null)
      group.items.addElement(this);
    selected = false;
    addMouseListener(new CardRegister$ChooseCardCheckboxMouseListener(this));
  }

  public final void addItemListener(ItemListener l) {
    itemListener = AWTEventMulticaster.add(itemListener, l);
  }
  public final void removeItemListener(ItemListener l) {
    itemListener = AWTEventMulticaster.remove(itemListener, l);
  }
  public final Object[] getSelectedObjects() {
	  return null;
  }

  public final Dimension getPreferredSize() {
    FontMetrics fm;
    int f = 0;
    if ((fm = getFontMetrics(getFont())) != null) {
      if(label != null)
        f = fm.stringWidth(label);
    }
    return new Dimension(f + 16, 24);
  }

  public final void setSelected(boolean b) {
    selected = b;
    this.repaint();
  }

  public final void paint(final Graphics g) {
  	int width = getSize().width;
    int height = getSize().height;
    FontMetrics fm = g.getFontMetrics();
    if(selected)
      g.setColor(SystemColor.control);
    else {
      Color _tabBackground = SystemColor.control;
      g.setColor(new Color(_tabBackground.getRed() - 16, _tabBackground.getGreen() - 16, _tabBackground.getBlue() - 16));
    }
    g.fillRect(0, 0, width, height);
    width--;
    height--;
    if(label != null) {
      g.setColor(Color.black);
      g.drawString(label, ((width + 1) - fm.stringWidth(label)) / 2, selected ? 17 : 18);
      g.setColor(Color.white);
      g.drawLine(0, height, 0, selected ? 0 : 2);
      g.drawLine(0, selected ? 0 : 2, width, selected ? 0 : 2);
      g.setColor(Color.darkGray);
      g.drawLine(width, selected ? 0 : 2, width, height);
    }
    if(!selected) {
      g.setColor(Color.white);
      g.drawLine(0, height, width, height);
    }
  }

}
