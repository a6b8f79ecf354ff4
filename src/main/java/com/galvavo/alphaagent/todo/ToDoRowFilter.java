package com.galvavo.alphaagent.todo;

import com.galvavo.lib.swing.TableStringRowFilter;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;

import javax.swing.RowFilter;

public class ToDoRowFilter  extends TableStringRowFilter implements IPropertyCSPConstants
{
	private static PropertyData properties = PropertyData.getInstance();
	
	public ToDoRowFilter(String filterString)
	{
		super(filterString);
	}
	
	public boolean include(RowFilter.Entry e)
	{
		// Prüfung, ob DONE angezeigt wird
		boolean fShowDone = properties.getPropertyBoolean("todo","ShowDoneTodos",true);
	
		if ( fShowDone == false )
		{
			// Wenn nicht, nur nicht erledigte anzeigen
			Boolean fDone = (Boolean) e.getValue(0);
			if (fDone.booleanValue() == true)
				return false;
		}

		// Prüfung ob Kategorie angezeigt wird
		long cat = ((Long) e.getValue(5)).longValue();
				
		int i;
		for (i=0;(1L << i) <= cat;i++)
			;
		String strCategoryKey = (i <= 9) ? "0" + i : ""+i; 
		boolean fShowCat = properties.getPropertyBoolean("todo","ShowCategory"+strCategoryKey,true);

		if ( fShowCat == false )
			// Wenn nicht, nicht anzeigen
			return false;
			

		
		// Rufe Basisfunktion auf
		return super.include(e);
	}
}
