package com.galvavo.alphaagent.todo;

import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi._main.data.UserData;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class ToDoRenderer extends JLabel implements IPropertyCSPConstants, TableCellRenderer  
{

	private PropertyData properties;
	private static ImageIcon groupIcon = null; // Zeichen/Bild für eine Gruppe von Personen

	
	public ToDoRenderer(PropertyData properties)
	{
		this.properties =  properties;
		
		setOpaque(true);
	}
	
	/**
	 * Für alle Spalten übernommen
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			 boolean hasFocus, int row, int column)
	{
		TableModel tm = table.getModel();
		int nRow = table.convertRowIndexToModel(row);		
		ToDoDataset ds = ((ToDoTableModel) tm).getDS(nRow);
		
		// Colors

		// Farbe der Kategorie aus Properties holen
		long lCat = ds.lCategory;
		
		int i;
		for (i=0;(1L << i) <= lCat;i++)
			;

		String strCategoryColor = "CategoryColor" + ((i > 9) ? "" + i : "0" + i);
		
		// Color Kategory
		setBackground(
				new Color(
						properties.getPropertyColorInt(
								"todo",
								strCategoryColor,
								Color.white.getRGB())));					

		// priorität in Buchstaben (C-G)
		String strPrio = (String) tm.getValueAt(nRow, 1);	
		
		// Priority 
		// Farbe der Priorität aus Properties holen
		int nIndex = (int)strPrio.charAt(0)-'C'; // 0 ist dann oben
		
		setForeground(
				new Color(
						properties.getPropertyColorInt(
								"todo",
								"PriorityColor"+nIndex,
								Color.black.getRGB())));	
			
		
	
		if ( column <= 2)
			setHorizontalAlignment(JLabel.CENTER);
		else
			setHorizontalAlignment(JLabel.LEFT);

		
		
		setIcon(null);
		setToolTipText(null);
		
		if (column == 2 )
		{
			setText(null);
			
			// Gruppe in der der Task verarbeitet werden soll
			if ( ((String)value).equals("x"))
			{
				setIcon(loadGroupIcon());
				setToolTipText(UserData.getInstance().getUserNamesAsTooltip(ds.ai.getAttendees()));
			}
		}
		else
			setText(((value != null) ? value.toString() : ""));


		// Border
		if (isSelected)
			setBorder(BorderFactory.createLineBorder(Color.black));
		else
		{
			setFont(table.getFont());		
			setBorder(BorderFactory.createLineBorder(table.getBackground()));			
		}
			
			
		return this;
	}
	
	
    private static ImageIcon loadGroupIcon()
    {
        if ( groupIcon == null )
        {
            try
            {                
                groupIcon = new ImageIcon(new URL(MainController.getInstance().getBaseURL() + "/images/group.gif"));
            }
            catch (Exception ex)
            {
                 ex.printStackTrace();
            }
        }

        return groupIcon;
    }	
	
}
