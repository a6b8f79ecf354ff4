package com.galvavo.alphaagent.address;

import com.galvavo.lib.swing.TableStringRowFilter;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;

import javax.swing.RowFilter;

/**
 * Hides rows whose category is switched off in the address properties.
 */
public class AddressRowFilter extends TableStringRowFilter implements IPropertyCSPConstants
{
	
	private static PropertyData propertyData = PropertyData.getInstance();
	
	public AddressRowFilter( String searchStr )
	{
		super( searchStr );
	}

	@Override
	public boolean include( RowFilter.Entry entry )
	{
		// column 9 holds the category bit mask
		long catValue = (Long)entry.getValue( 9 );
      int category = 0;
      while( (1L<<category) <= catValue ) category++;
		String key = category>9 ? String.valueOf(category) : "0"+category;
		if( ! propertyData.getPropertyBoolean( "address", "ShowCategory"+key, true ) )
			return false;
		return super.include( entry );
	}
}
