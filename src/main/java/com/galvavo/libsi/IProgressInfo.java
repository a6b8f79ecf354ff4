/*
 * Callback that receives an integer progress value through setValue.
 */
package com.galvavo.libsi;

public interface IProgressInfo {
    void setValue(int progress);
}
