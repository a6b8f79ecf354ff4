/*
 * Modal dialog that collects a month range and a target file for exporting appointments. The
 * constructor lays out the month and year boxes, a path field filled from the stored attachment
 * path or the home directory, and browse, save and cancel buttons. actionPerformed sets result to
 * OK only on save. Once the dialog has closed, getResult turns the selections into from and to
 * dates and resolves the output file and its extension into the shared results array, so getResult
 * must run before getResults is read.
 */
package com.galvavo.alphaagent.calendar;

import com.galvavo.lib.swing.DefaultFileFilter;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libsi.util.DateTime;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ExportDateDlg extends JDialog implements IPropertyCSPConstants, ActionListener
{
	/**
	 * Values of result: closing the window or pressing cancel both leave CANCEL, because only the
	 * save button sets OK.
	 */
	public final static int OK = 1;
	public final static int CANCEL = 0;
	
	private PropertyData propertyData = PropertyData.getInstance();
	private JButton saveButton, cancelButton, browseButton;
	private JComboBox fromMonthBox, toMonthBox, fromYearBox, toYearBox;

	private JList selectionList = new JList();
	
	private JTextField pathField;
	
	private String[] items = new String[0];

	// [0] = File outputFile
	// [1] = String strExt
	// [2] = DateTime fromDate
	// [3] = DateTime toDate

	private Object[] results = new Object[4];  
	
	
	private String attachmentPath;

	private int result = CANCEL;

	
	public ExportDateDlg( Frame parent )
	{
		super( parent, L.get("ExportDateDlg.Export"), true );
		// An empty default means no stored directory, and the path field then falls back to the
		// user's home directory.
		attachmentPath = propertyData.getProperty( "email", "AttachmentWritePath", "" );

		JLabel l;
		Container cp = getContentPane();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		cp.setLayout( gbl );

		gbc.insets = new Insets( 1, 3, 1, 1 );
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;

		gbc.gridwidth = 2;
		l = new JLabel( L.get("ExportDateDlg.From") );
		gbl.setConstraints( l, gbc );
		cp.add( l );

		gbc.gridx += gbc.gridwidth;
		gbc.insets = new Insets( 1, 10, 1, 1 );
		l = new JLabel( L.get("ExportDateDlg.To") );
		gbl.setConstraints( l, gbc );
		cp.add( l );

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 1;
		gbc.insets = new Insets( 1, 3, 1, 1 );
		Calendar cal = Calendar.getInstance();
		// The month is zero-based, which matches the index of the month names below, so both month
		// boxes start on the current month.
		int nCurMonth = cal.get(Calendar.MONTH);
		String[] months = new String[]{L.get(".1L"), L.get(".2L"), L.get(".3L"), L.get(".4L"),
								L.get(".5L"), L.get(".6L"), L.get(".7L"), L.get(".8L"),
								L.get(".9L"), L.get(".10L"), L.get(".11L"), L.get(".12L")};
		fromMonthBox = new JComboBox( months );
		fromMonthBox.setSelectedIndex( nCurMonth );
		gbl.setConstraints( fromMonthBox, gbc );
		cp.add( fromMonthBox );
		
		gbc.gridx++;
		int nCurYear = Calendar.getInstance().get(Calendar.YEAR);
		String[] years = new String[8];
		int i = 0;
		// Eight years from the previous year to six years ahead: for a current year Y the array
		// holds Y-1 to Y+6, so index 1 below selects Y.
		for( int y=(nCurYear-1); y<(nCurYear+7); y++ )
			years[i++] = "" + y;
		fromYearBox = new JComboBox( years );
		fromYearBox.setSelectedIndex( 1 );
		gbl.setConstraints( fromYearBox, gbc );
		cp.add( fromYearBox );

		gbc.gridx++;
		gbc.insets = new Insets( 1, 10, 1, 1 );
		toMonthBox = new JComboBox( months );
		toMonthBox.setSelectedIndex( nCurMonth );
		gbl.setConstraints( toMonthBox, gbc );
		cp.add( toMonthBox );
		
		gbc.gridx++;
		gbc.insets = new Insets( 1, 1, 1, 1 );
		toYearBox = new JComboBox( years );
		toYearBox.setSelectedIndex( 1 );
		gbl.setConstraints( toYearBox, gbc );
		cp.add( toYearBox );

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 4;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets( 10, 3, 1, 1 );
		l = new JLabel( "Speichern unter:" );
		gbl.setConstraints( l, gbc );
		cp.add( l );

		gbc.gridy++;
		gbc.gridwidth = 3;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets( 1, 3, 1, 1 );
		pathField = new JTextField();
		String s = System.getProperty( "file.separator" );
		if( attachmentPath.length() > 0 )
			pathField.setText( attachmentPath + s + "Termine" + ".ics" );
		else
			pathField.setText( System.getProperty("user.home") + s + "Termine" + ".ics" );
		// The default file is iCal, so the extension stays .ics until the browse dialog or
		// getResult changes it.
		results[1] = ".ics";
		gbl.setConstraints( pathField, gbc );
		cp.add( pathField );
		
		gbc.gridx += gbc.gridwidth;
		gbc.gridwidth = 1;
		browseButton = new JButton( "Durchsuchen..." );
		browseButton.addActionListener( this );
		gbl.setConstraints( browseButton, gbc );
		cp.add( browseButton );

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 4;
		gbc.insets = new Insets( 10, 1, 1, 1 );
		JPanel panel = new JPanel( new GridLayout( 1, 3 ) );
		panel.add( new JLabel() );
		saveButton = new JButton( "Speichern" );
		saveButton.addActionListener( this );
		panel.add( saveButton );
		gbc.gridx++;
		cancelButton = new JButton( "Abbrechen" );
		cancelButton.addActionListener( this );
		panel.add( cancelButton );
		gbl.setConstraints( panel, gbc );
		cp.add( panel );
		
		pack();
	}

	/**
	 * Gibt den eingegebenen Dateipfad zurück.
	 */
	public String getDir()
	{ return pathField.getText(); }

	/**
	 * Daten-Indizes zurückgeben, die zu aktivieren sind.
	 */
	public int[] getSelectedIndices()
	{
		// Without a save, no indices are reported, whatever is selected in the list.
		if( result != OK ) return new int[0];
		return selectionList.getSelectedIndices();
	}

	
	public void actionPerformed( ActionEvent e )
	{
		// An event with no source selects every index of items, 0 to items.length-1, in
		// selectionList.
		if( e.getSource() == null )
		{
			int[] nIdx = new int[items.length];
			for( int i=0; i<nIdx.length; i++ ) nIdx[i] = i;
			selectionList.setSelectedIndices( nIdx ); 
		}
		else if( e.getSource() == saveButton )
		{
			result = OK;
			// Only when no extension is stored yet: takes the text after the last dot of the typed
			// path, lowercased.
			if( results[1] == null )
			{
				String s = pathField.getText();
				results[1] = s.substring( s.lastIndexOf('.') ).toLowerCase();
			}
			dispose();
		}
		else if( e.getSource() == browseButton )
		{
			JFileChooser fc = new JFileChooser();
			fc.removeChoosableFileFilter( fc.getFileFilter() );
			DefaultFileFilter filter1 = new DefaultFileFilter();
			filter1.addExtension( ".csv" );
			filter1.setDescription( "Komma separiert" );
			fc.addChoosableFileFilter( filter1 );
			DefaultFileFilter filter2 = new DefaultFileFilter();
			filter2.addExtension( ".ics" );
			filter2.setDescription( "iCal-Format" );
			fc.addChoosableFileFilter( filter2 );
			int result = fc.showSaveDialog( this );
			if( result == JFileChooser.APPROVE_OPTION )
			{
				File f = fc.getSelectedFile();
				results[0] = f;
				String pathname = f.getAbsolutePath();
				// Cuts off the file name and the separator before it to get the directory, which
				// is stored as the new attachment path. For /home/u/Termine.ics the name starts at
				// offset 8, so the stored path is /home/u.
				int offset = pathname.indexOf( fc.getSelectedFile().getName() );
				String path = pathname.substring( 0, offset-1 );
				propertyData.setProperty( "email", "AttachmentWritePath", path );
				pathField.setText( fc.getSelectedFile().getAbsolutePath() );
				// The extension follows the filter active when the user approved, not the typed
				// name: the CSV filter gives .csv and any other gives .ics.
				results[1] = fc.getFileFilter().equals( filter1 ) ? ".csv" : ".ics";
			}
		}
		else if( e.getSource() == cancelButton )
		{
			dispose();
		}
	}

	public int getResult()
	{
		try
		{
			int y = Integer.parseInt( (String)fromYearBox.getSelectedItem() );
			int m = fromMonthBox.getSelectedIndex()+1;
			// The from date is the first of the chosen month at 00:00, with month index 0 becoming
			// month 1; the to date below uses day 31 at 23:59 of the to-month.
			DateTime fromDate = new DateTime( y, m, 1, 0, 0 );
			results[2] = fromDate;
			y = Integer.parseInt( (String)toYearBox.getSelectedItem() );
			m = toMonthBox.getSelectedIndex()+1;
			DateTime toDate = new DateTime( y, m, 31, 23, 59 );
			results[3] = toDate;

			// Rebuilds the output file when browse never chose one or the path was edited
			// afterwards. The extension then comes from the last dot of the text as typed, so
			// Termine.CSV keeps .CSV; it stays unchanged when the text has no dot.
			if( results[0] == null || !pathField.getText().equals( ((File)results[0]).getAbsolutePath() ) )
			{
				String s = pathField.getText();
				File f = new File(s);
				results[0] = f;
				if( s.lastIndexOf('.') >= 0 )
					results[1] = s.substring( s.lastIndexOf('.') );
			}
		}
		catch( NumberFormatException e )
		{ e.printStackTrace(); }
		// A year that fails to parse is only printed, and result is still returned; dates not yet
		// set keep their earlier values.
		return result;
	}

	public Object[] getResults()
	{ return results; }
}
