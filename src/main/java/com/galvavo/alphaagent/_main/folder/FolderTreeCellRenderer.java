package com.galvavo.alphaagent._main.folder;

import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.PluginDataset;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer class for the folder tree
 */

public class FolderTreeCellRenderer extends DefaultTreeCellRenderer {

  private static int fontSize = -1;
  private static String fontName = null;

  public Component getTreeCellRendererComponent(JTree tree,
                                                Object value, boolean sel, boolean expanded,
                                                boolean leaf, int row, boolean hasFocus) {
    setOpaque(false);
    JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded,
                                                    leaf, row, hasFocus);
     Font defaultFont = label.getFont();
     if (fontSize < 0) {
       fontSize = defaultFont.getSize();
       fontName = defaultFont.getFontName();
     }
     FolderItem folderItem = (FolderItem) value;
     Insets insets = label.getInsets();
     // top-level folders are drawn bold with their plugin's icon
     if (   folderItem.getParentId() == 0
         && folderItem.isRoot() == false) {
       Font font = new Font(fontName, Font.BOLD, fontSize + 2);
       label.setFont(font);
       FontMetrics metrics = label.getFontMetrics(font);
       String text = label.getText();
       int stringWidth = metrics.stringWidth(text);
       int width = stringWidth + insets.left + insets.right + 30;
       label.setPreferredSize(new Dimension(width, 23));
       Vector<PluginDataset> plugins =
         MainController.getInstance().getPlugins();
       for (Iterator iterator = plugins.iterator(); iterator.hasNext();) {
         PluginDataset plugin = (PluginDataset)iterator.next();
         String viewName = plugin.getAlphaAgentPlugin().getMenuViewName();
         if (viewName.equals(folderItem.getText())) {
           Icon icon = plugin.getAlphaAgentPlugin().getFolderIcon();
           if (icon != null) {
             label.setIcon(icon);
           }
           break;
         }
       }
     } else {
       Font font = new Font(fontName, Font.PLAIN, fontSize);
       label.setFont(font);
       FontMetrics metrics = label.getFontMetrics(font);
       String text = label.getText();
       int stringWidth = metrics.stringWidth(text);
       int width = stringWidth + insets.left + insets.right + 24;
       label.setPreferredSize(new Dimension(width, fontSize + 4));
     }
    label.setOpaque(false);
    return label;
  }

  public Color getBackground() {
      return null;
  }
  
  public Color getBackgroundNonSelectionColor() {
      return null;
  }
  
}
