package com.galvavo.alphaagent._main;

import com.galvavo.lib.swing.DefaultFileFilter;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Provides basic GUI tools.
 */
public class MainGUITools {
  
  private JComponent parentComponent;
  
  public MainGUITools(JComponent parent) {
    parentComponent = parent;
  }
  
  public File openFile(String caption, String[] extensions, String[] descriptions) {
    File selectedFile = null;
    
    // show JFileChooser
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.removeChoosableFileFilter(fileChooser.getFileFilter());
    for (int i = 0; i < extensions.length; i++) {
      DefaultFileFilter fileFilter = new DefaultFileFilter();
      fileFilter.addExtension(extensions[i]);
      if (descriptions!=null && descriptions[i]!=null)
        fileFilter.setDescription(descriptions[i]);
      fileChooser.addChoosableFileFilter(fileFilter);
    }
    
    if (fileChooser.showOpenDialog(parentComponent) ==JFileChooser.APPROVE_OPTION)
      selectedFile = fileChooser.getSelectedFile();
    
    return selectedFile;
  }
  
}
