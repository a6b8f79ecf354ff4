package com.galvavo.alphaagent.address;

import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi.RuntimeInfo;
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

public class AddressRenderer extends JLabel
      implements IAlphaConstants, IPropertyCSPConstants, TableCellRenderer
{
	private PropertyData propertyData = null;

	private static ImageIcon groupIcon = null;


	/**
	 * AddressRenderer.
	 */
	public AddressRenderer( PropertyData propertyData )
	{
		this.propertyData = propertyData;
		setOpaque( true ); //MUST do this for background to show up.
	}

	/**
	 * Get the component to display the row text in the table.
	 * 
	 * @param table
	 * @param value
	 * @param isSelected
	 * @param hasFocus
	 * @param rowIndex A row is matching a dataset in the AddrData vector.
	 * @param columnIndex
	 * @return
	 */
	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int rowIndex,
		int columnIndex)
	{
		TableModel tm = table.getModel();
		
		int modelRow = table.convertRowIndexToModel( rowIndex );
		
		AddrDataset dataset = ((AddressTableModel)tm).getDS( modelRow );
		
		// column 9 holds the category bit mask
		long catValue = ((Long)tm.getValueAt( modelRow, 9 ));
      int category = 0;
      while( (1L<<category) <= catValue ) category++;

		StringBuilder key = new StringBuilder("CategoryColor");
		if( category > 9 ) 
			key.append(category);
		else
			key.append("0").append( category );
		
      setBackground( new Color( propertyData.getPropertyColorInt( "address", key.toString(), Color.white.getRGB() ) ) );

		if( columnIndex <= 0 )
			setHorizontalAlignment( JLabel.CENTER );
		else
			setHorizontalAlignment( JLabel.LEFT );
		setIcon( null );
		setToolTipText( null );
		if( columnIndex == 0 )
		{
			setText( "" );
			if( ((String)value).equals("x") )
			{
				setIcon( getGroupIcon() );
				setToolTipText( UserData.getInstance().getUserNamesAsTooltip( dataset.ai.getAttendees() ) );
			}
		}
		else
		{
			setText(value != null ? value.toString() : "");
		}

		if( isSelected )
		{
			setBorder( BorderFactory.createLineBorder(Color.black) );
		}
		else
		{
			setFont( table.getFont() );
			setBorder( BorderFactory.createLineBorder(table.getBackground()) );
		}
		return this;
	}

	private static ImageIcon getGroupIcon()
	{
		if( groupIcon == null )
		{
			try
			{
				groupIcon = new ImageIcon( new URL( RuntimeInfo.getBaseURL()+"/images/group.gif" ) );
			} catch (Exception exImg) {
				exImg.printStackTrace();
			}
		}
		return groupIcon;
	}
}
