package com.galvavo.lib.swing;

public interface LanguageConstants
{
   public final static int LANG_DE = 1;
   public final static int LANG_GB = 2;
   public final static int LANG_US = LANG_GB;
}
