package com.galvavo.lib.awtext;

import java.util.Vector;

/**
 * Ein CardRegisterGroup-Objekt dient als Verbund für Objekte des Typs CardRegister, also Karteikartenreitern.
 */
final class CardRegisterGroup {
  /**
   * Verweis auf den Verbund der eigenen Objekte.
   */
  Vector items = new Vector();
}
