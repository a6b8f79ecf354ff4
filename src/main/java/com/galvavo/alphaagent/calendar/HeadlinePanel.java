package com.galvavo.alphaagent.calendar;

import com.galvavo.lib.swing.ContextMenu;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.DateTimeTools;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class HeadlinePanel extends JPanel implements IPropertyCSPConstants
{
	CalendarMainPanel mainPanel;
	/** Daten und Zeitwerzeuge */
	private DateTimeTools dtt = new DateTimeTools();
	PropertyData propertyData = PropertyData.getInstance();

	private JLabel label;
	private int mode = 2;
	
	public HeadlinePanel( final CalendarMainPanel mainPanel )
	{
		this.mainPanel = mainPanel;
		setLayout( new GridLayout( 1, 1 ) );
		label = new JLabel( "X", JLabel.CENTER );
		add( label );
		addMouseListener( new HeadlineMouseAdapter( this, mainPanel ) );
	}

	/**
	 * Stellt den Kalenderwochenwert in der Überschrift ein.
	 * @param dt Optionales Datum, auf welches sich der Kalenderwochenwert bezieht
	 */
	public void setLabelWeek( DateTime dt )
	{
		if( mode >= 2 ) return;

		if( dt == null ) dt = mainPanel.getDtCur();
		String s = "" + dtt.getCalenderWeek( dt.year, dt.mon, dt.day, 1 ) + ". " + propertyData.getProperty( "calendar", "lang.CalenderWeek", "KW" );

		label.setText( s );
	}

	/**
	 * Stellt den Kalenderwochenwert in der Überschrift ein.
	 */
	public void setLabelWeek()
	{ setLabelWeek( null ); }

	/**
	 * Setzt den Überschriftenmodus.
	 * @param nMode Kalendermodus
	 */
	public void setMode( int nMode )
	{
		this.mode = nMode;
		Color bg = new Color( propertyData.getPropertyColorInt( "calendar", "BackgroundHeadline", (new Color(222,222,222)).getRGB() ) );
		switch( mode )
		{
			case 0:
			case 1:	// Kalenderwoche
			{
				removeAll();
				setLayout( new GridLayout( 1, 1 ) );
				label = new JLabel( "", JLabel.CENTER );
				setLabelWeek();
				label.setBackground( bg );
				add( label );
				break;
			}
			// Wochentage
			case 2:
			{
				removeAll();
				int nDays = 7;
				boolean bSaturday = propertyData.getPropertyBoolean( "calendar", "MonthShowSaturday", true );
				boolean bSunday = propertyData.getPropertyBoolean( "calendar", "MonthShowSunday", true );
				if( !bSaturday ) nDays--;
				if( !bSunday ) nDays--;
				setLayout( new GridLayout( 1, nDays ) );
				String ss = propertyData.getProperty( "calendar", "lang.Weekdays", "MoDiMiDoFrSaSo" );
				for( int i=0; i<7; i++ )
				{
					JLabel l = new JLabel( ss.substring( (i<<1), (i<<1)+2 ), JLabel.CENTER );
					l.setBackground( bg );
					if( (i!=5 || bSaturday) && (i!=6 || bSunday) ) add( l );
				}
				break;
			}
			// Monatsnamen
			case 3:
			{
				removeAll();
				setLayout( new GridLayout( 1, 12 ) );
				String ss;
				ss = propertyData.getProperty( "calendar", "lang.Months", "JanFebMärAprMaiJunJulAugSepOktNovDez" );
				if( ss.length() != 0 )
				{
					for( int i=0; i<12; i++ )
					{
						JLabel l = new JLabel( ss.substring( i*3, i*3+3 ), JLabel.CENTER );
						l.setBackground( bg );
						add( l );
					}
				}
				break;
			}
		}
		validate();
	}

	/**
	 * Zeigt das Kontextmenü zur Auswahl der Ansicht an.
	 */
	void showContextMenu( int x, int y )
	{
		int yRel = y - getLocation().y;
		String[] items = { propertyData.getProperty( "calendar", "lang.2Days", "2 Tage" ),
							propertyData.getProperty( "calendar", "lang.Week", "Woche" ),
							propertyData.getProperty( "calendar", "lang.Month", "Monat" ),
							propertyData.getProperty( "calendar", "lang.Year", "Jahr" ) };
		boolean[] enabled = { true, true, true, true };
		Object[] targets = { mainPanel, mainPanel, mainPanel, mainPanel };
		new ContextMenu( this, items, enabled, x, yRel, targets, new HeadlineContextMenuListener( this ) );
	}
}
