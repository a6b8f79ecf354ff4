/*
 * Prints one day's appointments from a PrintList through Java's printing API. For each page index,
 * print re-walks the day from the start, counting pages while laying out 13-point lines, and draws
 * only the lines that fall on the requested page; the heading goes on page 0 only. A null Graphics
 * runs the layout without drawing. It returns NO_SUCH_PAGE once the requested page receives no
 * lines.
 */
package com.galvavo.alphaagent.calendar;

import com.galvavo.libalphasi.calendar.CalDataset;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.StringTokenizer;

final class AppointmentPrintable
		extends Component
		implements Printable
{
	
	private PrintList printList;
	

	AppointmentPrintable(PrintList printList)
	{
		this.printList = printList;
	}
	

	public final int print(Graphics g, PageFormat pf, int pageIndex)
	{
		int aktPage = 0;
		int x, y;
		// Imageable height rounded to whole points; it sets when a page break happens.
		int h = (int)(pf.getImageableHeight() + 0.5);
		Graphics2D g2d = null;
		boolean fPrinted = false;
		
		if (g != null) {
			g2d = (Graphics2D)g;
			g2d.translate(pf.getImageableX(), pf.getImageableY());
			g2d.setPaint(Color.black);
			g2d.setFont(new Font("helvetia", Font.PLAIN, 18));
		}
		x = 0;
		y = 18;	// Grundlinie der 18-Punkt-Ueberschrift im druckbaren Bereich
		if (g != null && pageIndex == 0) {
			g2d.drawString("Termin vom " + printList.date.toString(3), x, y);
		}
		y += 20;
		
		int nIndx=0;
		// Skips entries starting before the date; the next loop stops at the first entry starting
		// on or after the next day.
		while (nIndx<printList.vCD.size() && printList.vCD.cdElementAt(nIndx).dtS.compare(printList.date) < 0) {
			nIndx++;
		}
		Font fontT = new Font("helvetia", Font.PLAIN, 12);
		if (g != null) {
			g2d.setFont(fontT);
		}
		for (; nIndx<printList.vCD.size() && printList.vCD.cdElementAt(nIndx).dtS.compare(printList.date.nextDay()) < 0; nIndx++) {
			CalDataset cds = printList.vCD.cdElementAt(nIndx);
			String str;
			
			// Lines on earlier pages are not drawn but still advance y and the page count.
			if (aktPage == pageIndex) {
				str = (cds.hasStartTime() ? cds.dtS.toString(6) + " " : " ");
				if (g != null) {
					g2d.drawString(str + cds.toString(8, cds.dtS.year), x, y);
				}
				fPrinted = true;
			}
			y += 13;
			// Breaks when the next line would pass h, e.g. h=700, y=690 gives 703; later pages
			// restart at y=13 without heading.
			if (y + 13 > h) {
				//
				// Start einer neuen Seite
				//
				if (aktPage == pageIndex) {
					return(fPrinted ? PAGE_EXISTS : NO_SUCH_PAGE);
				}
				aktPage++;
				fPrinted = false;
				y = 13;
			}
			//
			// Beschreibung des Datensatzes
			//
			if (printList.printDescriptions) {
				StringTokenizer str2 = new StringTokenizer(cds.strDescription, "\n");
				
				while (str2.hasMoreTokens()) {
					String strLine = str2.nextToken();
					
					if (aktPage == pageIndex) {
						if (g != null) {
							g2d.drawString(strLine, x + 32, y);
						}
						fPrinted = true;
					}
					y += 13;
					if (y + 13 > h) {
						//
						// Start einer neuen Seite
						//
						if (aktPage == pageIndex) {
							return(fPrinted ? PAGE_EXISTS : NO_SUCH_PAGE);
						}
						aktPage++;
						fPrinted = false;
						y = 13;
					}
				}
				// Adds 3 points of gap after each description block.
				y += 3;
			}
		}
		return(fPrinted ? PAGE_EXISTS : NO_SUCH_PAGE);
	}
}
