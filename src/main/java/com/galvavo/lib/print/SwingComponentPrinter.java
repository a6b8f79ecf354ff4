package com.galvavo.lib.print;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints a component, scaled down to the page width and
 * split over as many pages as its height needs
 * 
 */
public class SwingComponentPrinter implements Printable
{
	private Component component;

	private SwingComponentPrinter(Component component)
	{
		this.component = component;
	}

	/**
	 * Shows the print dialog and prints the component
	 */
	public static void printComponent(Component component)
	{
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(new SwingComponentPrinter(component));
		if (!job.printDialog())
			return;
		try
		{
			job.print();
		} catch (PrinterException e)
		{
			e.printStackTrace();
		}
	}

	public int print(Graphics g, PageFormat pf, int pageIndex)
	{
		int width = component.getWidth();
		int height = component.getHeight();
		if (width <= 0 || height <= 0)
			return NO_SUCH_PAGE;
		double scale = Math.min(1.0, pf.getImageableWidth() / width);
		// page height in component coordinates
		double pageHeight = pf.getImageableHeight() / scale;
		if (pageIndex * pageHeight >= height)
			return NO_SUCH_PAGE;

		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		g2.scale(scale, scale);
		g2.translate(0, -pageIndex * pageHeight);
		g2.clip(new Rectangle2D.Double(0, pageIndex * pageHeight, width, pageHeight));
		component.printAll(g2);
		return PAGE_EXISTS;
	}
}
