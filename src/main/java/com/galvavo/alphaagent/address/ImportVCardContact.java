package com.galvavo.alphaagent.address;

import com.galvavo.alphaagent._main.dlg.AuthorisationDlg;
import com.galvavo.libalphasi._main.data.AuthorisationInfo;
import com.galvavo.libsi.util.Tools;

import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

public class ImportVCardContact extends Thread {
	public static final int TYPE_AUTO			= -1;
	public static final int TYPE_ALPHAAGENT		= 0;
	public static final int TYPE_OUTLOOK_GER	= 1;

	private AddressPanel panel;
	private File file;
	private AddrData addrData;

	public ImportVCardContact(AddressPanel panel, AddrData addrData, File file) {
		this.panel		= panel;
		this.addrData	= addrData;
		this.file		= file;
	}

	@Override
	public void run() {
		// check if file exists
		//
		if (!file.exists()) return;

		// authorisation info
		//
		AuthorisationDlg dlg = new AuthorisationDlg(this.panel, this.panel.mainPane, "Adressen importieren");
		dlg.setVisible(true);
		if (dlg.getResult() == 0) {
			return;
		}
		AuthorisationInfo ai = dlg.getAuthorisationInfo();
		// determine line separator
		//
		@SuppressWarnings("unused")
		String		lineSep		= System.getProperty("line.separator");

		// try to read contact data file
		//
		try {
			RandomAccessFile	vcardFile	= new RandomAccessFile(file.getAbsolutePath(), "r");
			String 				line		= vcardFile.readLine();

			// some simple checks to determine if we have a valid vcard
			//
			if (!line.toLowerCase().startsWith("begin:vcard")) {
				JOptionPane.showMessageDialog(this.panel, "Bei der gefundenen Datei handelt es sich nicht um eine vCard.");
				return;
			}
			line = vcardFile.readLine();
			if (!line.toLowerCase().startsWith("version:")) {
				JOptionPane.showMessageDialog(this.panel, "Unbekannte vCard-Version.");
				return;
			}

			if (line.indexOf("2.1") > 0) {
				importVCard21(vcardFile, ai);
			}
			else {
				importVCard30(vcardFile, ai);
			}
			vcardFile.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// update visualisation
		panel.addressTableModel.fireTableDataChanged();
	}

	private void importVCard21(RandomAccessFile vcardFile, AuthorisationInfo ai) {
		try {
			String		fnLine		= "";
			String		nextLine	= null;

			AddrDataset	dataset		= new AddrDataset();
			dataset.ai = ai;
			if (dataset.ai.getAttendees().length == 1) {
				dataset.setGroupId(0L);
			}
			else {
				if (dataset.getGroupId() == 0L) {
					dataset.setGroupId(Tools.getUniqueId());
				}
			}

			while (true) {
				String line;
				if (nextLine != null) {
					line = nextLine;
				}
				else {
					line = vcardFile.readLine();
					if (line == null) break;
				}

				// append folded continuation lines
				while ((nextLine = vcardFile.readLine()) != null && nextLine.startsWith(" ")) {
					line = line + nextLine;
				}

				if (line.toLowerCase().startsWith("version")) continue;
				if (line.toLowerCase().startsWith("end:vcard")) break;

				String lowerLine = line.toLowerCase();
				if (lowerLine.startsWith("fn:")) {
					fnLine = line;
				} else if (lowerLine.startsWith("n:")) {
					String[] nameInfo = line.substring(2).split(";");
					for (int i = 0; i < nameInfo.length; i++) {
						switch (i) {
							case 0:
								dataset.strLastName = nameInfo[i];
								break;
							case 1:
								dataset.strFirstName = nameInfo[i];
								break;
						}
					}
				} else if (lowerLine.startsWith("title:")) {
					dataset.strPosition = line.substring(6);
				} else if (lowerLine.startsWith("org:")) {
					String[] orgInfo = line.substring(4).split(";");
					for (int i = 0; i < orgInfo.length; i++) {
						switch (i) {
							case 0:
								dataset.strOrg = orgInfo[i];
								break;
							case 1:
								dataset.strOrg2 = orgInfo[i];
								break;
						}
					}
				} else if (lowerLine.startsWith("adr;work") &&
				           dataset.strStreet.length() == 0 &&
				           dataset.strCity.length() == 0) {
					String[] addrInfo = line.substring(line.indexOf(':') + 1).split(";");
					for (int i = 0; i < addrInfo.length; i++) {
						switch (i) {
							case 2:
								dataset.strStreet = addrInfo[i];
								break;
							case 3:
								dataset.strCity = addrInfo[i];
								break;
							case 5:
								dataset.strZipcode = addrInfo[i];
								break;
						}
					}
				} else if (lowerLine.startsWith("adr;postal") &&
				           dataset.strStreet.length() == 0 &&
				           dataset.strCity.length() == 0) {
					String[] addrInfo = line.substring(line.indexOf(':') + 1).split(";");
					for (int i = 0; i < addrInfo.length; i++) {
						switch (i) {
							case 2:
								dataset.strStreet = addrInfo[i];
								break;
							case 3:
								dataset.strCity = addrInfo[i];
								break;
							case 5:
								dataset.strZipcode = addrInfo[i];
								break;
						}
					}
				} else if (lowerLine.startsWith("tel;work;voice:")) {
					dataset.strTel = line.substring(15);
				} else if (lowerLine.startsWith("tel;cell;voice:")) {
					dataset.strMobile = line.substring(15);
				} else if (lowerLine.startsWith("tel;work;fax:")) {
					dataset.strFax = line.substring(13);
				} else if (lowerLine.startsWith("email;internet:") ||
				           lowerLine.startsWith("email;pref;internet:")) {
					dataset.strEMail = line.substring(line.indexOf(':') + 1);
				} else if (lowerLine.startsWith("url;work:")) {
					dataset.strUrl = line.substring(9);
				} else if (lowerLine.startsWith("note")) {
					dataset.strNote = line.substring(line.indexOf(':') + 1) + dataset.strNote + "\n"; // put note first
				} else {
					dataset.strNote = dataset.strNote + "\n" + line;
				}
			}

			if (dataset.strLastName.length() == 0) {
				dataset.strLastName = fnLine;
			}

			addrData.insert(dataset, true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void importVCard30(RandomAccessFile vcardFile, AuthorisationInfo ai) {
		try {
			String		fnLine		= "";
			String		nextLine	= null;

			AddrDataset	dataset		= new AddrDataset();
			dataset.ai = ai;
			if (dataset.ai.getAttendees().length == 1) {
				dataset.setGroupId(0L);
			}
			else {
				if (dataset.getGroupId() == 0L) {
					dataset.setGroupId(Tools.getUniqueId());
				}
			}

			while (true) {
				String line;
				if (nextLine != null) {
					line = nextLine;
				}
				else {
					line = vcardFile.readLine();
					if (line == null) break;
				}

				// append folded continuation lines
				while ((nextLine = vcardFile.readLine()) != null && nextLine.startsWith(" ")) {
					line = line + nextLine;
				}

				if (line.toLowerCase().startsWith("version")) continue;
				if (line.toLowerCase().startsWith("end:vcard")) break;

				String lowerLine = line.toLowerCase();
				if (lowerLine.startsWith("fn:")) {
					fnLine = line;
				} else if (lowerLine.startsWith("n:")) {
					String[] nameInfo = line.substring(2).split(";");
					for (int i = 0; i < nameInfo.length; i++) {
						switch (i) {
							case 0:
								dataset.strLastName = nameInfo[i];
								break;
							case 1:
								dataset.strFirstName = nameInfo[i];
								break;
						}
					}
				} else if (lowerLine.startsWith("title:")) {
					dataset.strPosition = line.substring(6);
				} else if (lowerLine.startsWith("org:")) {
					String[] orgInfo = line.substring(4).split(";");
					for (int i = 0; i < orgInfo.length; i++) {
						switch (i) {
							case 0:
								dataset.strOrg = orgInfo[i];
								break;
							case 1:
								dataset.strOrg2 = orgInfo[i];
								break;
						}
					}
				} else if (lowerLine.startsWith("adr;type=work")) {
					String[] addrInfo = line.substring(line.indexOf(':') + 1).split(";");
					for (int i = 0; i < addrInfo.length; i++) {
						switch (i) {
							case 2:
								dataset.strStreet = addrInfo[i];
								break;
							case 3:
								dataset.strCity = addrInfo[i];
								break;
							case 5:
								dataset.strZipcode = addrInfo[i];
								break;
							case 6:
								dataset.strCountry = addrInfo[i];
								break;
						}
					}
				} else if (lowerLine.startsWith("tel;type=work") && lowerLine.indexOf("type=fax") < 0) {
					dataset.strTel = line.substring(line.indexOf(':') + 1);
				} else if (lowerLine.startsWith("tel;type=work;type=fax:")) {
					dataset.strFax = line.substring(23);
				} else if (lowerLine.startsWith("tel;type=cell:")) {
					dataset.strMobile = line.substring(14);
				} else if (lowerLine.startsWith("email;type=internet")) {
					if (lowerLine.indexOf("type=work") > 0) {
						dataset.strEMail = line.substring(line.indexOf(':') + 1);
					} else {
						dataset.strNote = dataset.strNote + "\n" + line;
					}
				} else if (lowerLine.startsWith("url;type=work:")) {
					dataset.strUrl = line.substring(14);
				} else if (lowerLine.startsWith("note")) {
					dataset.strNote = line.substring(line.indexOf(':') + 1) + dataset.strNote + "\n";
				} else {
					dataset.strNote = dataset.strNote + "\n" + line;
				}
			}

			if (dataset.strLastName.length() == 0) {
				dataset.strLastName = fnLine;
			}

			addrData.insert(dataset, true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
