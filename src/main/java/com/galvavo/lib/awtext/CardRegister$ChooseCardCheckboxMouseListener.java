package com.galvavo.lib.awtext;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Interner Listener um die Reaktionen auf das Anklicken einer Karteikarte zu realisieren
 * und an den itemListener des übergeordneten Objektes
 * einen entsprechendes Ereignis  weiterzureichen
 */
public class CardRegister$ChooseCardCheckboxMouseListener extends MouseAdapter {

  private boolean pressed = false;

  /**
   * Erzeugt den internen Listener. Das übergebene CardRegister - Objekt entspricht dem, das
   * bei geklcktem CardRegister entsprechend dargestellt werden muss.
   */
  public CardRegister$ChooseCardCheckboxMouseListener(CardRegister cardRegister) { 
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
