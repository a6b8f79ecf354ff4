/*
 * Thread that prints a day's appointments, first showing the printer dialog. Its fields are handed
 * to AppointmentPrintable through this object.
 */
package com.galvavo.alphaagent.calendar;

import com.galvavo.libalphasi.calendar.CalData;
import com.galvavo.libsi.util.DateTime;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/** Druckt die Termine eines Tages als Liste, wahlweise mit Beschreibungen. */
final class PrintList extends Thread {

	/**
	 * Package-private so AppointmentPrintable can read them.
	 */
	DateTime date;
	CalData vCD;
	boolean printDescriptions;

	PrintList(DateTime date, CalData vCD, boolean printDescriptions) {
		this.date = date;
		this.vCD = vCD;
		this.printDescriptions = printDescriptions;
	}

	@Override
	public void run() {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(new AppointmentPrintable(this));
		// Cancelling the printer dialog ends the thread without printing.
		if (!job.printDialog())
			return;
		try {
			job.print();
		} catch (PrinterException e) {
			e.printStackTrace();
		}
	}
}
