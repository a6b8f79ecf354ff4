package com.galvavo.lib.awt;

/**
 * This class is intended as a central place for values used in dialog layout.
 */
public interface LayoutConstants {
    // elements at the border become a little looser
    int DLG_LM = 6;

    int DLG_RM = 6;

    int DLG_TM = 6;

    int DLG_BM = 6;

    int DLG_ES = 2;

}
