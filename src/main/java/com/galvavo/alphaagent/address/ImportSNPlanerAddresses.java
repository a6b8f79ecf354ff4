/*
 * Runs on its own thread to import addresses from a binary file. run reads the whole file into
 * memory, checks a three-byte signature, and reads a record count and a first-record offset. It
 * then walks the records with one cursor, cutting fixed-width, space-padded fields through
 * readField. Some fields fill dataset members; the others are joined into the note. Each dataset
 * is inserted, and the panel's table is refreshed at the end, also after a failure.
 */
package com.galvavo.alphaagent.address;

import java.io.File;
import java.io.RandomAccessFile;

public class ImportSNPlanerAddresses extends Thread {
	private AddressPanel panel;
	private File file;
	private AddrData data;

	/**
	 * Constructor
	 *
	 * @param panel Parent panel
	 * @param data  Address data object
	 * @param file  Address file to import
	 */
	public ImportSNPlanerAddresses(AddressPanel panel, AddrData data, File file) {
		this.panel = panel;
		this.data = data;
		this.file = file;
	}

	@Override
	public void run() {
		if (!file.exists()) return;

		try {
			RandomAccessFile raf = new RandomAccessFile(file.getAbsolutePath(), "r");
			byte[] buffer = new byte[(int) file.length()];
			raf.read(buffer, 0, buffer.length);
			raf.close();

			// The first three bytes must be the characters s, n and a.
			if ((char) buffer[0] != 's' || (char) buffer[1] != 'n' || (char) buffer[2] != 'a') {
				System.err.println("ImportSnPlanerAddresses: Unknown fileformat!");
				return;
			}

			int posInFile = 4;
			// Little-endian 16-bit value: bytes 0x2C, 0x01 give 300; a value above 32767 turns
			// negative as a short.
			short numberOfAddr = (short) (((buffer[posInFile + 1] & 0xFF) << 8) + (buffer[posInFile] & 0xFF));
			posInFile = 8;
			short offsetOfAddr = (short) (((buffer[posInFile + 1] & 0xFF) << 8) + (buffer[posInFile] & 0xFF));
			posInFile = offsetOfAddr;
			for (int i = 0; i < numberOfAddr; i++) {
				StringBuffer strNote = new StringBuffer();
				// A record must start just after a space byte (32); if the cursor is not on one,
				// search back up to 10 bytes, then forward up to 10 from the starting point.
				if (buffer[posInFile] != 32) {
					int posEndSearch = (posInFile - 10);
					while (posInFile > posEndSearch && (buffer[posInFile] != 32)) posInFile--;
					if (buffer[posInFile] != 32) {
						// posEndSearch + 10 restores the starting cursor before the forward
						// search.
						posInFile = posEndSearch + 10;
						posEndSearch = (posInFile + 10);
						while (posInFile < posEndSearch && (buffer[posInFile] != 32)) posInFile++;
					}
					if (buffer[posInFile] != 32) {
						System.err.println("Unknown fileformat!");
						return;
					}
				}
				posInFile++;

				AddrDataset ds = new AddrDataset();

				// Arguments are evaluated left to right, so readField gets the old cursor as start
				// and the advanced cursor as end, and the cursor moves past the field.
				ds.strOrg = readField(buffer, posInFile, posInFile += 34);
				ds.strOrg2 = readField(buffer, posInFile, posInFile += 34);
				// Both fields are joined with a space, which is present even when the second is
				// empty.
				ds.strOrg2 += " " + readField(buffer, posInFile, posInFile += 34);

				// Fields kept for the note are each followed by a newline when non-empty; some of
				// those newlines are added only after later fields have been read.
				String strTmp_1 = readField(buffer, posInFile, posInFile += 34);
				strNote.append(strTmp_1);
				if (strTmp_1.length() > 0) strNote.append("\n");

				String strTmp_2 = readField(buffer, posInFile, posInFile += 19);
				strNote.append(strTmp_2);

				ds.strTitle = readField(buffer, posInFile, posInFile += 19);

				// Steps back up to 20 bytes to just after a zero byte, then skips zeros, so the
				// last name starts at the first non-zero byte.
				int posEndSearch = (posInFile - 20);
				while (posInFile > posEndSearch && (buffer[posInFile - 1] != 0)) posInFile--;
				while (buffer[posInFile] == 0) posInFile++;

				ds.strLastName = readField(buffer, posInFile, posInFile += 39);
				ds.strFirstName = readField(buffer, posInFile, posInFile += 39);
				ds.strStreet = readField(buffer, posInFile, posInFile += 39);
				ds.strCountry = readField(buffer, posInFile, posInFile += 3);
				ds.strZipcode = readField(buffer, posInFile, posInFile += 5);
				ds.strCity = readField(buffer, posInFile, posInFile += 33);
				if (strTmp_2.length() > 0) strNote.append("\n");

				String strTmp_3 = readField(buffer, posInFile, posInFile += 5);
				strNote.append(strTmp_3);
				if (strTmp_3.length() > 0) strNote.append("\n");

				String strTmp_4 = readField(buffer, posInFile, posInFile += 6);
				strNote.append(strTmp_4);
				if (strTmp_4.length() > 0) strNote.append("\n");

				String strTmp_5 = readField(buffer, posInFile, posInFile += 19);
				strNote.append(strTmp_5);

				ds.strTel = readField(buffer, posInFile, posInFile += 19);
				ds.strFax = readField(buffer, posInFile, posInFile += 19);
				if (strTmp_5.length() > 0) strNote.append("\n");

				String strTmp_6 = readField(buffer, posInFile, posInFile += 19);
				strNote.append(strTmp_6);
				if (strTmp_6.length() > 0) strNote.append("\n");

				String strTmp_7 = readField(buffer, posInFile, posInFile += 19);
				strNote.append(strTmp_7);
				if (strTmp_7.length() > 0) strNote.append("\n");

				String strTmp_8 = readField(buffer, posInFile, posInFile += 12);
				strNote.append(strTmp_8);

				ds.strEMail = readField(buffer, posInFile, posInFile += 31);
				ds.strFormOfAddress = readField(buffer, posInFile, posInFile += 29);
				if (strTmp_8.length() > 0) strNote.append("\n");

				String strTmp_9 = readField(buffer, posInFile, posInFile += 39);
				strNote.append(strTmp_9);
				if (strTmp_9.length() > 0) strNote.append("\n");

				String strTmp_10 = readField(buffer, posInFile, posInFile += 3);
				strNote.append(strTmp_10);
				if (strTmp_10.length() > 0) strNote.append("\n");

				String strTmp_11 = readField(buffer, posInFile, posInFile += 5);
				strNote.append(strTmp_11);
				// Read only to move the cursor past this 33-byte field.
				readField(buffer, posInFile, posInFile += 33);
				if (strTmp_11.length() > 0) strNote.append("\n");

				String strTmp_13 = readField(buffer, posInFile, posInFile += 19);
				strNote.append(strTmp_13);
				if (strTmp_13.length() > 0) strNote.append("\n");

				String strTmp_14 = readField(buffer, posInFile, posInFile += 19);
				strNote.append(strTmp_14);
				if (strTmp_14.length() > 0) strNote.append("\n");

				String strTmp_15 = readField(buffer, posInFile, posInFile += 8);
				strNote.append(strTmp_15);
				if (strTmp_15.length() > 0) strNote.append("\n");

				String strTmp_16 = readField(buffer, posInFile, posInFile += 8);
				strNote.append(strTmp_16);

				// Skips 19 bytes that are not imported.
				posInFile += 9;
				posInFile += 5;
				posInFile += 5;
				// Three ASCII digits give the note length in 256-byte blocks: "002" gives 512
				// bytes; non-digits throw and end the import.
				int strLength = Integer.parseInt(new String(buffer).substring(posInFile, posInFile += 3));
				int strEnd;
				if (strLength > 0) {
					// Trailing spaces are trimmed from the text, but the cursor still moves past
					// the whole block.
					strEnd = posInFile + (strLength << 8);
					while (buffer[strEnd - 1] == ' ') strEnd--;
					String strTmp_17 = readField(buffer, posInFile, strEnd);
					strNote.append(strTmp_17);
					posInFile += (strLength << 8);
				} else {
					// A length of 0 means a fixed 344-byte note block.
					strEnd = posInFile + 344;
					while (strEnd > posInFile && buffer[strEnd - 1] == ' ') strEnd--;
					String strTmp_17 = readField(buffer, posInFile, strEnd);
					strNote.append(strTmp_17);
					posInFile += 344;
				}

				ds.strNote = strNote.toString();
				data.insert(ds, true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs even after an exception, so rows inserted before it are shown.
		panel.addressTableModel.fireTableDataChanged();
	}

	/**
	 * Decodes bytes from strStart up to strEnd with the platform default charset after dropping
	 * trailing spaces; an all-space field gives an empty string.
	 */
	private static String readField(byte buffer[], int strStart, int strEnd) {
		while (buffer[strEnd - 1] == ' ' && strEnd > strStart) strEnd--;
		return new String(buffer, strStart, strEnd - strStart);
	}
}
