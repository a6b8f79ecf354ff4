package com.galvavo.alphaagent._main;

import com.galvavo.alphaagent.AlphaAgent;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Provides localization.
 */
public class L {
  
  private static ResourceBundle bundle = loadResouceBundle();
  
  public static ResourceBundle loadResouceBundle() {
    try {
      bundle = PropertyResourceBundle.getBundle("lang.alphaagent", AlphaAgent.getLocaleOfAlphaAgent());
    } catch (Exception e) { e.printStackTrace(); }
    return bundle;
  }
  
  public static String get(String key) {
    String ret = null;
    try {
      ret = bundle.getString(key);
    } catch (Exception e) {}
    if (null == ret) ret = "*"+key+"*";
    return ret;
  }
  
}
