/*
 * Supplies a large-print theme to AlphaTheme. Six fixed colours and five fonts are held in fields,
 * and the getters return them unchanged. The monospaced font reaches Swing only through
 * addCustomEntriesToTable. Each font is created once per instance. Sizes step from 14 point user
 * text, through 15 point monospaced and 16 point control and system text, up to 17 point menus and
 * bold window titles.
 */
package com.galvavo.lib.swing.plaf.alpha.themes;

import com.galvavo.lib.swing.plaf.alpha.AlphaTheme;

import java.awt.Font;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

/**
 * This class provides properties for a theme optimised for presentations.
 */

public class AlphaPresentationTheme extends AlphaTheme
{

  /**
   * These colour values match the notebook theme's fields exactly, so the two themes differ only
   * in their fonts.
   */
  private final ColorUIResource primary1 = new ColorUIResource(22, 22, 54);
  private final ColorUIResource primary2 = new ColorUIResource(110, 110, 130);
  private final ColorUIResource primary3 = new ColorUIResource(150, 150, 170);

  private final ColorUIResource secondary1 = new ColorUIResource(100, 100, 100);
  private final ColorUIResource secondary2 = new ColorUIResource(130, 130, 130);
  private final ColorUIResource secondary3 = new ColorUIResource(180, 180, 180);

  // ------------------------------ FIELDS ------------------------------

  private FontUIResource controlTextFont;
  /**
   * Field initialisers run before the constructor body, so this font is already set when the
   * constructor assigns the other four.
   */
  private FontUIResource menuTextFont = new FontUIResource("Tahoma", Font.PLAIN, 17);
  private FontUIResource windowTitleFont;

  private FontUIResource monospacedFont;

  private FontUIResource userTextFont;

  // -------------------------- OTHER METHODS --------------------------

  public AlphaPresentationTheme()
  {
    controlTextFont = new FontUIResource("Tahoma", Font.PLAIN, 16);
    // User text gets its own font, two points below the 16 point control font that
    // getSystemTextFont also returns.
    userTextFont = new FontUIResource("Tahoma", Font.PLAIN, 14);
    windowTitleFont = new FontUIResource("Tahoma", Font.BOLD, 17);
    monospacedFont = new FontUIResource("Monospaced", Font.PLAIN, 15);
  }

  public String getName()
  {
    return "Presentation";
  }

  public FontUIResource getControlTextFont()
  {
    return controlTextFont;
  }

  public FontUIResource getMenuTextFont()
  {
    return menuTextFont;
  }

  public FontUIResource getSystemTextFont()
  {
    return controlTextFont;
  }

  public FontUIResource getUserTextFont()
  {
    return userTextFont;
  }

  public FontUIResource getWindowTitleFont()
  {
    return windowTitleFont;
  }

  protected ColorUIResource getPrimary1()
  {
    return primary1;
  }

  protected ColorUIResource getPrimary2()
  {
    return primary2;
  }

  protected ColorUIResource getPrimary3()
  {
    return primary3;
  }

  protected ColorUIResource getSecondary1()
  {
    return secondary1;
  }

  protected ColorUIResource getSecondary2()
  {
    return secondary2;
  }

  protected ColorUIResource getSecondary3()
  {
    return secondary3;
  }

  public void addCustomEntriesToTable(UIDefaults table)
  {
    // Super runs first so the four monospaced puts below override any font the base table set for
    // these keys.
    super.addCustomEntriesToTable(table);

    table.put("PasswordField.font", monospacedFont);
    table.put("TextArea.font", monospacedFont);
    table.put("TextPane.font", monospacedFont);
    table.put("EditorPane.font", monospacedFont);
  }

}
