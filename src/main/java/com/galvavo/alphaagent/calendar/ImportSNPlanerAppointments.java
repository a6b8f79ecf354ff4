package com.galvavo.alphaagent.calendar;

import com.galvavo.lib.swing.ProgressDialog;
import com.galvavo.libalphasi.calendar.CalData;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

/**
 * Import of snPlaner Pro 7.0 appointments (.snt). Only the file header is known (as in the address
 * import: magic bytes, record count at offset 4, record offset at offset 8, little-endian shorts); the
 * record layout of the appointments is not, so no appointment is read and every file is refused with
 * "Unknown fileformat".
 */
public class ImportSNPlanerAppointments {
	private CalendarPanel panel;
	private CalData calData;
	private File file;
	private ProgressDialog progress;

	public ImportSNPlanerAppointments(CalendarPanel panel, CalData calData, File file, ProgressDialog progress) {
		this.panel = panel;
		this.calData = calData;
		this.file = file;
		this.progress = progress;
	}

	/** Checks the header and refuses what it cannot read. */
	public void doIt() {
		progress.setValue(0);
		byte[] header = new byte[10];
		try {
			RandomAccessFile raf = new RandomAccessFile(file.getAbsolutePath(), "r");
			try {
				raf.readFully(header);
			} finally {
				raf.close();
			}
		} catch (IOException e) {
			header[0] = 0;
		}
		String message = "Unknown fileformat!";
		if ((char) header[0] == 's' && (char) header[1] == 'n' && (char) header[2] == 't') {
			int count = ((header[5] & 0xFF) << 8) + (header[4] & 0xFF);
			message = "Unknown fileformat: the layout of the " + count + " appointment records is not known.";
		}
		System.err.println("ImportSNPlanerAppointments: " + message);
		progress.setValue(1000);
		JOptionPane.showMessageDialog(panel, message, "snPlaner-Import", JOptionPane.WARNING_MESSAGE);
	}
}
