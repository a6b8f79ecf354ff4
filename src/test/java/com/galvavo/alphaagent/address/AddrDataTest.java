/*
 * Tests the address store against the test server. Datasets are queued with insertOrUpdate or
 * delete, the test waits until the controller's StorageList is empty, and a fresh AddrData reads
 * everything back with readAll to check what the server kept. The sharing tests change attendee
 * lists, log in as a participant with TestServer.login, and compare which rows each user reads. A
 * call to TestServer.controller() returns to the first user's view, as the later reads show. Other
 * tests drive the address panel and dialog through private fields, filter a table with
 * AddressRowFilter, and import vCard and CSV files written to a temporary directory.
 */
package com.galvavo.alphaagent.address;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvavo.alphaagent._main.CaptionPanel;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent.address.addressdlg.AddressDlg;
import com.galvavo.alphaserver.TestServer;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.AuthorisationInfo;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.util.Tools;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.table.TableRowSorter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AddrDataTest {

	@Test
	void addressesAreKeptByTheServer() throws Exception {
		// The StorageList is the queue that insertOrUpdate and delete feed. Each
		// waitForEmptyStorageList(storage, 10) waits on it before the next step, so later reads
		// see what was actually stored.
		MainController controller = TestServer.controller();
		StorageList storage = controller.getStorageList();
		AddrData addresses = new AddrData(storage);
		AddrDataset mueller = address("Müller & Söhne", "Müller", 0);
		AddrDataset schmidt = address("Schmidt GmbH", "Schmidt", 0);
		// The second argument is the dataset's previous version: null for a record that is new,
		// the unchanged original for an edit.
		addresses.insertOrUpdate(mueller, null); // as AddressPanel.performDialogClose
		addresses.insertOrUpdate(schmidt, null);
		addresses.waitForEmptyStorageList(storage, 10);

		// The edit goes into a clone, so that both the new state and the stored one can be handed
		// to insertOrUpdate.
		AddrDataset changed = (AddrDataset) mueller.clone();
		changed.strStreet = "Große Bäckerstraße 12"; // 36 characters URL-encoded, its column ADDRESS1 VARCHAR(30)
		// Bit 39 is category 40 (1L << 39 = 549755813888). It lies above the 32 bits of an int, so
		// only a full long survives the round trip.
		changed.lCategory = 1L << 39;
		addresses.insertOrUpdate(changed, mueller);
		// The update and the delete are both queued before a single wait.
		addresses.delete(schmidt, false);
		addresses.waitForEmptyStorageList(storage, 10);

		// A new AddrData holds no rows until readAll fills it from the server. adElementWithId
		// yields null for an id that is not there, which the deletion check below relies on.
		AddrData read = new AddrData(storage);
		assertTrue(read.readAll());
		AddrDataset stored = read.adElementWithId(mueller.getUId());
		assertEquals("Müller & Söhne", stored.strOrg);
		assertEquals("Große Bäckerstraße 12", stored.strStreet);
		assertEquals(1L << 39, stored.lCategory);
		assertNull(read.adElementWithId(schmidt.getUId()));
	}

	@Test
	void editedCopyOfASharedAddressLeavesTheOriginal() throws Exception {
		MainController controller = TestServer.controller();
		StorageList storage = controller.getStorageList();
		AddrData addresses = new AddrData(storage);
		AddrDataset shared = address("Meyer KG", "Meyer", 0);
		// User id 1 plus a second test user as attendees makes this a shared address.
		shared.ai.setAttendees(new long[] { 1, TestServer.otherUser("lena") });
		addresses.insertOrUpdate(shared, null);
		addresses.waitForEmptyStorageList(storage, 10);

		String oldBase = RuntimeInfo.getBaseURL();
		// The base URL points at src/main/dist only while the panel is built, and the old value is
		// put back right after.
		RuntimeInfo.setBaseURL(new File(System.getProperty("basedir", "."), "src/main/dist").toURI().toString());
		TestServer.readAsInit(controller);
		AddressPanel panel = new AddressPanel(new MainPane(TestServer.agent(), false), new CaptionPanel("Adressen"));
		RuntimeInfo.setBaseURL(oldBase);
		// vAD is the panel's private address list, filled in the background. The loop polls it up
		// to 200 times every 50 ms, about 10 seconds, until the shared address shows up.
		Field data = AddressPanel.class.getDeclaredField("vAD");
		data.setAccessible(true);
		for (int i = 0; i < 200 && ((AddrData) data.get(panel)).adElementWithId(shared.getUId()) == null; i++)
			Thread.sleep(50); // read on the panel's first timer tick
		Field context = AddressPanel.class.getDeclaredField("contextDataset"); // a right click on its row
		context.setAccessible(true);
		context.set(panel, shared);
		// The command string is the menu label. The loop below finds any showing AddressDlg,
		// clicks its private OK button and disposes the window.
		panel.actionPerformedContextMenu(new ActionEvent(panel, 0, "Neu (als Kopie)"), null);
		for (Window window : Window.getWindows()) {
			if (window instanceof AddressDlg && window.isShowing()) {
				Field ok = AddressDlg.class.getDeclaredField("okButton");
				ok.setAccessible(true);
				((JButton) ok.get(window)).doClick();
				window.dispose();
			}
		}
		addresses.waitForEmptyStorageList(storage, 10);
		AddrData read = new AddrData(storage);
		assertTrue(read.readAll());
		// The copy is the row with the same organisation but another uid. If none was stored, copy
		// stays null and the clone below throws.
		AddrDataset copy = null;
		for (int i = 0; i < read.size(); i++) {
			if (read.adElementAt(i).strOrg.equals("Meyer KG") && read.adElementAt(i).getUId() != shared.getUId())
				copy = read.adElementAt(i);
		}
		AddrDataset edited = (AddrDataset) copy.clone();
		edited.strOrg = "Meyer KG (Kopie)";
		addresses.insertOrUpdate(edited, copy);
		addresses.waitForEmptyStorageList(storage, 10);

		// The same AddrData is read again, so it picks up the edit made through the other
		// instance.
		assertTrue(read.readAll());
		assertEquals("Meyer KG", read.adElementWithId(shared.getUId()).strOrg);
		assertEquals("Meyer KG (Kopie)", read.adElementWithId(copy.getUId()).strOrg);
	}

	@Test
	void sharingAnExistingAddressGivesTheParticipantHisRow() throws Exception {
		StorageList storage = TestServer.controller().getStorageList();
		long other = TestServer.otherUser("jonas");
		AddrData addresses = new AddrData(storage);
		AddrDataset own = address("Schulz OHG", "Schulz", 0);
		addresses.insertOrUpdate(own, null);
		addresses.waitForEmptyStorageList(storage, 10);
		AddrDataset shared = (AddrDataset) own.clone(); // the authorisation tab adds a user
		shared.ai.setAttendees(new long[] { 1, other });
		// Passing the stored version as the previous one turns the existing private address into a
		// shared one.
		addresses.insertOrUpdate(shared, own);
		addresses.waitForEmptyStorageList(storage, 10);

		AddrData read = new AddrData(storage);
		assertTrue(read.readAll());
		// getAttendeesAsString joins the ids with ';'. For attendees {1, 42} it gives "1;42".
		assertEquals("1;" + other, read.adElementWithId(own.getUId()).ai.getAttendeesAsString());
		TestServer.login("jonas", "pw");
		// After the participant logs in, the same AddrData reads from that user's view, and the
		// shared address must be its first row.
		assertTrue(read.readAll());
		assertEquals("Schulz OHG", read.adElementAt(0).strOrg);
	}

	@Test
	void participantsTakenOffStayOffAndKeepTheirOwnAddresses() throws Exception {
		StorageList storage = TestServer.controller().getStorageList();
		long eva = TestServer.otherUser("eva");
		long paul = TestServer.otherUser("paul");
		TestServer.login("eva", "pw");
		AddrData addresses = new AddrData(storage);
		// This address belongs to the participant and must survive her removal from the shared
		// one.
		addresses.insertOrUpdate(address("Friseur Schmitt", "Schmitt", 0), null); // eva's own
		addresses.waitForEmptyStorageList(storage, 10);
		// Only the switch back to the first user is wanted here; the returned controller is
		// unused.
		TestServer.controller();
		AddrDataset shared = address("Schulz OHG", "Schulz", 0);
		shared.setGroupId(Tools.getUniqueId()); // as AddressDlg sends it
		shared.ai.setAttendees(new long[] { 1, eva, paul });
		addresses.insertOrUpdate(shared, null);
		addresses.waitForEmptyStorageList(storage, 10);
		AddrDataset withoutPaul = (AddrDataset) shared.clone(); // "Ausladen" in the authorisation tab
		withoutPaul.ai.setAttendees(new long[] { 1, eva });
		addresses.insertOrUpdate(withoutPaul, shared);
		addresses.waitForEmptyStorageList(storage, 10);
		AddrDataset edited = (AddrDataset) withoutPaul.clone(); // the owner's next edit
		edited.strStreet = "Hauptstraße 1";
		addresses.insertOrUpdate(edited, withoutPaul);
		addresses.waitForEmptyStorageList(storage, 10);

		AddrData read = new AddrData(storage);
		assertTrue(read.readAll());
		// After the removal and a further edit, the stored attendees are only the owner and the
		// remaining participant.
		assertEquals("1;" + eva, read.adElementWithId(shared.getUId()).ai.getAttendeesAsString());
		AddrDataset alone = (AddrDataset) edited.clone(); // the last participant taken off: no group any more
		alone.setGroupId(0);
		alone.ai.setAttendees(new long[] { 1 });
		// The previous version handed in is the row read back from the server, not a local clone.
		addresses.insertOrUpdate(alone, read.adElementWithId(shared.getUId()));
		addresses.waitForEmptyStorageList(storage, 10);
		TestServer.login("paul", "pw");
		assertTrue(read.readAll());
		// The removed participant reads no address at all.
		assertEquals(0, read.size());
		TestServer.login("eva", "pw");
		assertTrue(read.readAll());
		// The last participant, now taken off as well, reads only her own address.
		assertEquals(1, read.size());
		assertEquals("Friseur Schmitt", read.adElementAt(0).strOrg);
		// The test ends under TestServer.controller(), as the other tests begin.
		TestServer.controller();
	}

	@Test
	void aParticipantWhoTakesHimselfOffNoLongerReadsTheAddress() throws Exception {
		StorageList storage = TestServer.controller().getStorageList();
		long mia = TestServer.otherUser("mia");
		long tom = TestServer.otherUser("tom");
		AddrData addresses = new AddrData(storage);
		AddrDataset shared = address("Bäckerei Groß", "Groß", 0);
		shared.setGroupId(Tools.getUniqueId());
		shared.ai.setAttendees(new long[] { 1, mia, tom });
		addresses.insertOrUpdate(shared, null);
		addresses.waitForEmptyStorageList(storage, 10);
		TestServer.login("mia", "pw");
		AddrData read = new AddrData(storage);
		assertTrue(read.readAll());
		// The participant's first row is the shared address. She saves a clone without her own id
		// through her own AddrData.
		AddrDataset hers = read.adElementAt(0);
		AddrDataset off = (AddrDataset) hers.clone(); // "Ausladen" of herself in the authorisation tab
		off.ai.setAttendees(new long[] { 1, tom });
		read.insertOrUpdate(off, hers);
		read.waitForEmptyStorageList(storage, 10);

		assertTrue(read.readAll());
		// Once she has taken herself off, her read is empty, while the owner's read below still
		// lists the other participant.
		assertEquals(0, read.size());
		TestServer.controller();
		assertTrue(read.readAll());
		assertEquals("1;" + tom, read.adElementWithId(shared.getUId()).ai.getAttendeesAsString());
	}

	@Test
	void hiddenCategoriesAreFilteredOut() throws Exception {
		TestServer.controller();
		// No StorageList is given. The rows go in with addElement and are only filtered here,
		// never waited for.
		AddrData addresses = new AddrData(null);
		addresses.addElement(address("Erste", "Eins", 1L));
		addresses.addElement(address("Vierzigste", "Vierzig", 1L << 39));
		final TableRowSorter<AddressTableModel> sorter = new TableRowSorter<>(new AddressTableModel(addresses));
		PropertyData properties = PropertyData.getInstance();

		// Category n maps to bit n-1, so "ShowCategory40" governs 1L << 39 and "ShowCategory01"
		// governs 1L. With 40 hidden, only the row in category 1 stays.
		properties.setPropertyBoolean("address", "ShowCategory40", false);
		filter(sorter, null);
		assertEquals(Arrays.asList("Erste"), visibleOrgs(sorter));

		properties.setPropertyBoolean("address", "ShowCategory40", true);
		properties.setPropertyBoolean("address", "ShowCategory01", false);
		filter(sorter, null);
		assertEquals(Arrays.asList("Vierzigste"), visibleOrgs(sorter));

		properties.setPropertyBoolean("address", "ShowCategory01", true);
		// The upper-case search still keeps the row whose names contain "Vierzig", and the other
		// row is dropped.
		filter(sorter, "VIERZIG"); // the search of AddressPanel.performAlphaEvent
		assertEquals(Arrays.asList("Vierzigste"), visibleOrgs(sorter));
	}

	@Test
	void vCardFieldsAreImported(@TempDir Path dir) throws Exception {
		MainController controller = TestServer.controller();
		File file = dir.resolve("kontakt.vcf").toFile();
		// The card uses CRLF line ends and ISO-8859-1 bytes, with only ASCII text.
		Files.write(file.toPath(), String.join("\r\n",
				"BEGIN:VCARD",
				"VERSION:3.0",
				"N:Meier;Anna;;;",
				"FN:Anna Meier",
				"ORG:Meier AG;Einkauf",
				"TITLE:Leiterin",
				"ADR;TYPE=WORK:;;Ringstrasse 5;Koeln;;50667;Deutschland",
				"TEL;TYPE=WORK,VOICE:0221 1000",
				"TEL;TYPE=WORK;TYPE=FAX:0221 1001",
				"TEL;TYPE=CELL:0170 2000",
				"EMAIL;TYPE=INTERNET;TYPE=WORK:anna@meier.de",
				"URL;TYPE=WORK:http://www.meier.de",
				"NOTE:Kundin seit 2001",
				"END:VCARD", "").getBytes(StandardCharsets.ISO_8859_1));

		AddrData addresses = new AddrData(controller.getStorageList());
		ImportVCardContact importer = new ImportVCardContact(null, addresses, file);
		// what run() does after the AuthorisationDlg: it has read BEGIN and VERSION and picks the 3.0 reader
		RandomAccessFile in = new RandomAccessFile(file, "r");
		// Two readLine calls consume BEGIN and VERSION, leaving the file pointer on the N line
		// where importVCard30 starts.
		in.readLine();
		in.readLine();
		Method read30 = ImportVCardContact.class.getDeclaredMethod("importVCard30", RandomAccessFile.class,
				AuthorisationInfo.class);
		read30.setAccessible(true);
		// The method is private, so it is reached by reflection with an AuthorisationInfo built
		// from an empty string.
		read30.invoke(importer, in, new AuthorisationInfo(""));
		in.close();
		addresses.waitForEmptyStorageList(controller.getStorageList(), 10);

		AddrDataset ad = addresses.adElementAt(0);
		assertEquals(Arrays.asList("Meier", "Anna", "Meier AG", "Einkauf", "Leiterin"),
				Arrays.asList(ad.strLastName, ad.strFirstName, ad.strOrg, ad.strOrg2, ad.strPosition));
		assertEquals(Arrays.asList("Ringstrasse 5", "Koeln", "50667", "Deutschland"),
				Arrays.asList(ad.strStreet, ad.strCity, ad.strZipcode, ad.strCountry));
		// The TEL lines are told apart by their TYPE parameters: WORK,VOICE goes to strTel, FAX to
		// strFax, CELL to strMobile. The two ORG parts split into strOrg and strOrg2.
		assertEquals(Arrays.asList("0221 1000", "0221 1001", "0170 2000", "anna@meier.de", "http://www.meier.de"),
				Arrays.asList(ad.strTel, ad.strFax, ad.strMobile, ad.strEMail, ad.strUrl));
		// startsWith leaves room for further text after the NOTE value, and the note is shown if
		// the check fails.
		assertTrue(ad.strNote.startsWith("Kundin seit 2001"), ad.strNote);
	}

	@Test
	void csvColumnsAreMappedByTheirHeader(@TempDir Path dir) throws Exception {
		MainController controller = TestServer.controller();
		File file = dir.resolve("outlook.csv").toFile();
		// The header names decide where each column goes; this order differs from the one the
		// export writes.
		Files.write(file.toPath(), String.join("\n",
				"\"Vorname\",\"Nachname\",\"Firma\",\"Mobiltelefon\",\"Mitglied\",\"E-Mail-Adresse\"",
				"\"Petra\",\"Weber\",\"Weber KG\",\"0170 1234\",\"Golfclub\",\"petra@weber.example\"", "")
				.getBytes());

		AddrData addresses = new AddrData(controller.getStorageList());
		new ImportCSVAddresses(null, addresses, file, -1).importAddresses(new AuthorisationInfo(""));
		addresses.waitForEmptyStorageList(controller.getStorageList(), 10);

		AddrDataset ad = addresses.adElementAt(0);
		assertEquals(Arrays.asList("Petra", "Weber", "Weber KG", "0170 1234", "petra@weber.example"),
				Arrays.asList(ad.strFirstName, ad.strLastName, ad.strOrg, ad.strMobile, ad.strEMail));
		assertTrue(ad.strNote.contains("Mitglied: Golfclub"), ad.strNote); // a column without a field goes to the note
	}

	@Test
	void csvExportWithQuotesIsReadBack(@TempDir Path dir) throws Exception {
		MainController controller = TestServer.controller();
		// A quote in the organisation, and a quote followed by a comma in the note, are the cases
		// the CSV quoting has to carry through.
		AddrDataset ad = address("Kino \"Astoria\"", "Weber", 5);
		ad.strNote = "Monitor 24\" , blau";
		File file = dir.resolve("export.csv").toFile();
		// The file holds the export header followed by one dataset line, written as UTF-8.
		Files.write(file.toPath(), (AddrDataset.getCSVHeader() + ad.getCSVDataset()).getBytes(StandardCharsets.UTF_8));

		AddrData addresses = new AddrData(controller.getStorageList());
		new ImportCSVAddresses(null, addresses, file, -1).importAddresses(new AuthorisationInfo(""));
		addresses.waitForEmptyStorageList(controller.getStorageList(), 10);

		AddrDataset read = addresses.adElementAt(0);
		assertEquals("Kino \"Astoria\"", read.strOrg);
		assertTrue(read.strNote.startsWith("Monitor 24\" , blau"), read.strNote);
		// Category 5 must come back as the same long value.
		assertEquals(5, read.lCategory);
	}

	/**
	 * Fills only the organisation, last name and category from its arguments, a fixed first name
	 * and city, and leaves all other fields at their defaults.
	 */
	private static AddrDataset address(String org, String lastName, long category) {
		AddrDataset ad = new AddrDataset();
		ad.strOrg = org;
		ad.strLastName = lastName;
		ad.strFirstName = "Hans";
		ad.strCity = "Köln";
		ad.lCategory = category;
		return ad;
	}

	/** Sets the filter as AddressPanel does; a category bit above 31 must not make it loop. */
	private static void filter(final TableRowSorter<AddressTableModel> sorter, final String search) {
		// assertTimeoutPreemptively runs setRowFilter in another thread and fails the test if it
		// has not returned after 10 seconds.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> sorter.setRowFilter(new AddressRowFilter(search)));
	}

	private static List<String> visibleOrgs(TableRowSorter<AddressTableModel> sorter) {
		List<String> orgs = new ArrayList<>();
		for (int row = 0; row < sorter.getViewRowCount(); row++) {
			// Each view row is converted back to its model index, so the list shows only the rows
			// the filter kept, in view order.
			orgs.add(sorter.getModel().getDS(sorter.convertRowIndexToModel(row)).strOrg);
		}
		return orgs;
	}
}
