package com.galvavo.lib.util;

/**
 * Die VM-Klasse ermittelt die Java-VM
 *
 * <b>Warning</b>: aus Performance-Gruenden wird das ermittelte Ergebnis
 * gespeichert!
 */
public class VM
{
  public static final int VM_UNKNOWN     = 0x0;
  public static final int VM_PJAVAB1     = 0x1;
  public static final int VM_JEODE       = 0x2;
  public static final int VM_MICROSOFT   = 0x3;
  public static final int VM_SUN         = 0x4;

  private static int vmType = -1;

  /**
   * Ermintel und liefert den VM-Typ
   * @return Den VM-Typ (einer der Werte VM.VM_*)
   */
  public static int getVM()
  {
    if (vmType < 0)
    {
      // Insignia Jeode...
      if (System.getProperty("java.vendor").startsWith("Insignia"))
      {
        vmType = VM_JEODE;
      }
      else if (System.getProperty("java.vendor").startsWith("Sun Microsystems Inc."))
      {
        if (System.getProperty("java.version").startsWith("beta1"))
        {
          vmType = VM_PJAVAB1;
        }
        else
        {
          vmType = VM_SUN;
        }
      }
      else if (System.getProperty("java.vendor").startsWith("Microsoft"))
      {
        vmType = VM_MICROSOFT;
      }
      else
      {
        vmType = VM_UNKNOWN;
        System.out.println("VM: " + System.getProperty("java.vendor"));
      }
    }
    return(vmType);
  } // getVM
} // VM
