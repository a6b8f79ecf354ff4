package com.galvavo.alphaagent.calendar;

import com.galvavo.libalphasi.calendar.CalData;
import com.galvavo.libalphasi.calendar.CalDataset;
import com.galvavo.libsi.util.DateTime;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Exportiert die Termine eines angegebenen Bereiches.
 */
public class ExportICSDates extends Thread
{
	protected final static String LSEP = System.getProperty( "line.separator" );

	private CalData calData;
	private File outputFile;
	private DateTime fromDate, toDate;

	public ExportICSDates( CalData calData, Object[] args )
	{
		this.calData = calData;
		fromDate = (DateTime)args[2];
		toDate = (DateTime)args[3];
		outputFile = (File)args[0];
	}

	public void run()
	{
		String s = outputFile.getAbsolutePath();
		if( !s.toLowerCase().endsWith( "ics" ) )
		{
			s += ".ics";
			outputFile = new File( s );
		}

		try
		{
			// Datei erzeugen und öffnen
			RandomAccessFile raf = new RandomAccessFile( outputFile.getAbsolutePath(), "rw" );
			
			// Daten schreiben

			String line = "BEGIN:VCALENDAR" + LSEP;
			raf.write( line.getBytes() );

			line = "VERSION:2.0" + LSEP;
			raf.write( line.getBytes() );

			for( int i=0; i<calData.size(); i++ )
			{
				CalDataset ds = calData.cdElementAt(i);
				if( ds.dtS.compare( fromDate ) >= 0 && ds.dtS.compare( toDate ) <= 0 )
				{ raf.write( calData.getICSDataset(i).getBytes() ); }
			}
				
			line = "END:VCALENDAR" + LSEP;
			raf.write( line.getBytes() );
			
			raf.setLength( raf.getFilePointer() );
			
			raf.close();
		}
		catch( Exception e )
		{ e.printStackTrace(); }
	}
}
