/*
 * Tests the calendar store against the test server one month range at a time. Appointments are
 * added with sortedAdd or changed with update, updateDone and updateCategoryForAll. The test waits
 * for the StorageList to empty, and a new CalData reads a range back with readMonths. The storage
 * tests put their dates in different years, so one test's reads do not meet another test's rows.
 * Sharing tests switch users through TestServer.login and back through TestServer.controller.
 * startPlugin brings up the calendar plug-in to drive the copy dialog and the start page, and CSV
 * export and import are checked in both directions.
 */
package com.galvavo.alphaagent.calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent.calendar.appointmentdlg.AppointmentDlg;
import com.galvavo.alphaserver.TestServer;
import com.galvavo.libalphasi.IAlphaAgentPlugin;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.PluginDataset;
import com.galvavo.libalphasi._main.data.AuthorisationInfo;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libalphasi.calendar.CalData;
import com.galvavo.libalphasi.calendar.CalDataset;
import com.galvavo.libalphasi.calendar.RecurranceInfo;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.DateTimeTools;
import com.galvavo.libsi.util.Tools;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CalDataTest {

	@Test
	void seriesIsKeptByTheServerByMonth() throws Exception {
		StorageList storage = TestServer.controller().getStorageList();
		CalData cal = new CalData(storage, false);
		// March and April are read before anything is added; the read at the end covers only
		// March.
		cal.readMonths(new DateTime(2031, 3, 1, 0, 0), new DateTime(2031, 5, 1, 0, 0), true); // as checkLoaded
		long recurrenceId = Tools.getUniqueId();
		CalDataset[] series = new CalDataset[3];
		// For i = 0, 1 and 2 the dates are March 3, 10 and 17, at 10:00 each.
		for (int i = 0; i < 3; i++) { // a weekly series in March 2031, as AppointmentDlg makes it
			series[i] = appointment(2031, 3, 3 + 7 * i, "Teamrunde");
			// The shared recurrence id ties the three rows into one series.
			series[i].lRecurrenceId = recurrenceId;
			cal.sortedAdd(series[i], true);
		}
		cal.sortedAdd(appointment(2031, 4, 1, "Zahnarzt"), true);

		CalDataset edited = series[0].clone(); // the dialog's OK on a series
		edited.strSummary = "Teamrunde (neu)";
		RecurranceInfo ri = new RecurranceInfo();
		ri.nOccurrences = 3;
		ri.nPeriod = 2;
		// The series settings of 3 occurrences and period 2 go with the update, and the unchanged
		// first date is passed as the previous version.
		cal.update(edited, series[0], ri);
		cal.waitForEmptyStorageList(storage, 10); // the user deletes later; an update sends DELETED:false
		series[1].fDone = true;
		// updateDone sends the done flag of this single date.
		cal.updateDone(series[1]);
		series[0].nCategory = 7;
		cal.updateCategoryForAll(series[0]); // by RECURRENCEID, without UID
		cal.removeElementWidthIdAndRecurrences(series[1].getUId(), false); // the series from its second date on
		cal.waitForEmptyStorageList(storage, 10);

		CalData read = new CalData(storage, false);
		// The end of the range is not included: March 1 to April 1 covers March only, which leaves
		// the April appointment out.
		assertTrue(read.readMonths(new DateTime(2031, 3, 1, 0, 0), new DateTime(2031, 4, 1, 0, 0), true));
		read.waitForEmptyStorageList(storage, 10);
		assertEquals(1, read.size(), () -> dump(read)); // April is not read, the later dates are deleted
		CalDataset first = read.cdElementAt(0);
		// The one remaining row is the first date, carrying the new summary and the category from
		// updateCategoryForAll.
		assertEquals(series[0].getUId(), first.getUId());
		assertEquals("Teamrunde (neu)", first.strSummary);
		assertEquals(7, first.nCategory);
	}

	@Test
	void doneAndAttendeeChangesReachTheServer() throws Exception {
		StorageList storage = TestServer.controller().getStorageList();
		CalData cal = new CalData(storage, false);
		cal.readMonths(new DateTime(2032, 5, 1, 0, 0), new DateTime(2032, 6, 1, 0, 0), true);
		CalDataset meeting = appointment(2032, 5, 10, "Besprechung");
		cal.sortedAdd(meeting, true);
		meeting.fDone = true;
		// The flag is set on the stored object itself, and then updateDone sends it.
		cal.updateDone(meeting);
		cal.waitForEmptyStorageList(storage, 10);
		CalDataset withGuest = meeting.clone(); // a second attendee added in the dialog
		withGuest.setGroupId(Tools.getUniqueId());
		// The first attendee of the original is kept and 1000L is added, giving two ids.
		withGuest.ai.setAttendees(new long[] { meeting.ai.getAttendees()[0], 1000L });
		cal.update(withGuest, meeting, new RecurranceInfo());
		cal.waitForEmptyStorageList(storage, 10);

		CalData read = new CalData(storage, false);
		read.readMonths(new DateTime(2032, 5, 1, 0, 0), new DateTime(2032, 6, 1, 0, 0), true);
		read.waitForEmptyStorageList(storage, 10);
		assertEquals(1, read.size());
		assertTrue(read.cdElementAt(0).fDone);
		// The attendees are fetched with readAttendees before their number is checked.
		assertTrue(read.readAttendees(read.cdElementAt(0)));
		assertEquals(2, read.cdElementAt(0).ai.getAttendees().length);
	}

	@Test
	void editedCopyOfASharedAppointmentLeavesTheOriginal() throws Exception {
		MainController controller = TestServer.controller();
		StorageList storage = controller.getStorageList();
		PluginDataset dataset = startPlugin(controller);
		controller.getPlugins().removeElement(dataset);
		// calendarPanel is a private field of the plug-in, and vCD is the panel's CalData that the
		// following steps use.
		CalendarPanel panel = (CalendarPanel) field(dataset.getAlphaAgentPlugin(), "calendarPanel");
		panel.vCD.readMonths(new DateTime(2034, 3, 1, 0, 0), new DateTime(2034, 4, 1, 0, 0), true);
		CalDataset meeting = appointment(2034, 3, 14, "Projekttreffen");
		meeting.setGroupId(Tools.getUniqueId());
		meeting.ai.setAttendees(new long[] { 1, 1000L });
		panel.vCD.sortedAdd(meeting, true);
		panel.vCD.waitForEmptyStorageList(storage, 10);

		panel.actNewFromCopy(meeting.getUId()); // "Neu (als Kopie)", moved to the next day
		for (Window window : Window.getWindows()) {
			if (window instanceof AppointmentDlg && window.isShowing()) {
				// registerAppointment is the dialog's private tab holding the date and summary
				// fields. The date is typed as day.month.year.
				Object register = field(window, "registerAppointment");
				((JTextField) field(register, "dateField")).setText("15.03.2034");
				((JTextField) field(register, "summaryField")).setText("Projekttreffen 2");
				((JButton) field(window, "okButton")).doClick();
				window.dispose();
			}
		}
		panel.vCD.waitForEmptyStorageList(storage, 10);
		CalDataset copy = panel.vCD.cdElementAt(panel.vCD.size() - 1); // the latest date of all tests
		assertEquals("Projekttreffen 2", copy.strSummary);
		CalDataset edited = copy.clone();
		edited.strSummary = "Projekttreffen 3";
		// Only the copy is edited, and the stored copy is the previous version handed in.
		panel.vCD.update(edited, copy, new RecurranceInfo());
		panel.vCD.waitForEmptyStorageList(storage, 10);

		CalData read = new CalData(storage, false);
		read.readMonths(new DateTime(2034, 3, 1, 0, 0), new DateTime(2034, 4, 1, 0, 0), true);
		read.waitForEmptyStorageList(storage, 10);
		assertEquals("Projekttreffen", read.cdElementWidhId(meeting.getUId()).strSummary);
		// The original keeps its summary and its date, March 14.
		assertEquals(14, read.cdElementWidhId(meeting.getUId()).dtS.day);
	}

	@Test
	void aParticipantsSaveLeavesTheOwnerHisRights() throws Exception {
		MainController controller = TestServer.controller();
		StorageList storage = controller.getStorageList();
		long rita = TestServer.otherUser("rita");
		CalData cal = new CalData(storage, false);
		cal.readMonths(new DateTime(2030, 6, 1, 0, 0), new DateTime(2030, 7, 1, 0, 0), true);
		CalDataset meeting = appointment(2030, 6, 5, "Planung");
		meeting.setGroupId(Tools.getUniqueId());
		meeting.ai.setAttendees(new long[] { 1, rita });
		meeting.ai.setAccess((byte) 3); // "voll"
		cal.sortedAdd(meeting, true);
		cal.waitForEmptyStorageList(storage, 10);
		TestServer.login("rita", "pw");
		CalData hers = new CalData(storage, false);
		hers.readMonths(new DateTime(2030, 6, 1, 0, 0), new DateTime(2030, 7, 1, 0, 0), true);
		hers.waitForEmptyStorageList(storage, 10);
		// The participant lowers the access on her own row from 3 to 2 and saves it through her
		// own CalData.
		CalDataset readOnly = hers.cdElementAt(0).clone(); // rita sets "lesen"
		readOnly.ai.setAccess((byte) 2);
		hers.update(readOnly, hers.cdElementAt(0), new RecurranceInfo());
		hers.waitForEmptyStorageList(storage, 10);

		CalData read = new CalData(storage, false);
		read.readMonths(new DateTime(2030, 6, 1, 0, 0), new DateTime(2030, 7, 1, 0, 0), true);
		read.waitForEmptyStorageList(storage, 10);
		// Her own reread shows the row as no longer changeable for her.
		assertFalse(read.cdElementAt(0).canModify());
		TestServer.controller();
		read = new CalData(storage, false);
		read.readMonths(new DateTime(2030, 6, 1, 0, 0), new DateTime(2030, 7, 1, 0, 0), true);
		read.waitForEmptyStorageList(storage, 10);
		// The owner reads the lowered access too, yet can still modify the appointment.
		assertEquals(2, read.cdElementWidhId(meeting.getUId()).ai.getAccess());
		assertTrue(read.cdElementWidhId(meeting.getUId()).canModify());
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not its superclasses, so each
		// name must be declared directly on that class.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	void publicHolidays() {
		DateTimeTools tools = new DateTimeTools();
		// isPublicHoliday returns a holiday constant as a long for the given region code, and 0L
		// on an ordinary day.
		assertEquals(DateTimeTools.PH_NEUJAHR, tools.isPublicHoliday(new DateTime(2031, 1, 1, 0, 0), "de_byk"));
		assertEquals(DateTimeTools.PH_1MAI, tools.isPublicHoliday(new DateTime(2031, 5, 1, 0, 0), "de_byk"));
		assertEquals(DateTimeTools.PH_MARIAHIMMELFAHRT, tools.isPublicHoliday(new DateTime(2031, 8, 15, 0, 0), "de_byk"));
		assertEquals(0L, tools.isPublicHoliday(new DateTime(2031, 7, 15, 0, 0), "de_byk")); // a Tuesday
	}

	@Test
	void csvImportReadsWhatTheExportWrites(@TempDir Path dir) throws Exception {
		MainController controller = TestServer.controller();
		CalData cal = new CalData(controller.getStorageList(), false);
		cal.readMonths(new DateTime(2033, 2, 1, 0, 0), new DateTime(2033, 3, 1, 0, 0), true);
		CalDataset cds = appointment(2033, 2, 14, "Jahresgespr\u00e4ch");
		cds.dtA = new DateTime(2033, 2, 14, 9, 45);
		cds.bPriority = 2;
		cds.fDone = true;
		cds.nCategory = 5;
		// Both sortedAdd calls here pass false. The read below finds only one row, the imported
		// one, so neither added appointment reached the server.
		cal.sortedAdd(cds, false);
		File file = dir.resolve("termine.csv").toFile();
		// The array holds the file, null, and the start and end of 2033. run() is called directly,
		// so the export finishes on this thread.
		new ExportCSVDates(cal, new Object[] { file, null, new DateTime(2033, 1, 1, 0, 0), new DateTime(2033, 12, 31, 0, 0) })
				.run();

		CalData imported = new CalData(controller.getStorageList(), false);
		imported.readMonths(new DateTime(2033, 2, 1, 0, 0), new DateTime(2033, 3, 1, 0, 0), true); // the month shown
		imported.sortedAdd(appointment(2033, 2, 20, "Zahnarzt"), false); // already in the calendar, later on
		new ImportCSVDates(null, imported, file).importDates(new AuthorisationInfo(""));
		imported.waitForEmptyStorageList(controller.getStorageList(), 10);
		assertEquals("Jahresgespr\u00e4ch", imported.cdElementAt(0).strSummary); // in date order, as the view paints it

		CalData read = new CalData(controller.getStorageList(), false); // the imported appointment as the server keeps it
		read.readMonths(new DateTime(2033, 2, 1, 0, 0), new DateTime(2033, 3, 1, 0, 0), true);
		read.waitForEmptyStorageList(controller.getStorageList(), 10);
		assertEquals(1, read.size());
		CalDataset back = read.cdElementAt(0);
		assertEquals("Jahresgespr\u00e4ch", back.strSummary);
		// compare returns 0 when the two dates are equal.
		assertEquals(0, cds.dtS.compare(back.dtS));
		assertEquals(0, cds.dtA.compare(back.dtA));
		assertEquals(2, back.bPriority);
		assertTrue(back.fDone);
		assertEquals(5, back.nCategory);
		assertEquals("", back.strDescription); // every column was read into its field

		File outlook = dir.resolve("outlook.csv").toFile(); // Outlook's German export, its last column read too
		Files.write(outlook.toPath(), ("\"Betreff\",\"Beginnt am\",\"Beginnt um\",\"Beschreibung\"\n"
				+ "\"Messe\",\"14.3.2035\",\"10:00\",\"Halle 4\"\n").getBytes("UTF-8"));
		CalData march = new CalData(controller.getStorageList(), false);
		march.readMonths(new DateTime(2035, 3, 1, 0, 0), new DateTime(2035, 4, 1, 0, 0), true);
		new ImportCSVDates(null, march, outlook).importDates(new AuthorisationInfo(""));
		// No wait is needed because the check looks at the local list that the import filled.
		assertEquals("Messe", march.cdElementAt(0).strSummary);
		assertEquals("Halle 4", march.cdElementAt(0).strDescription);
	}

	@Test
	void startPageListsTheNextAppointment() throws Exception {
		MainController controller = TestServer.controller();
		// The date comes from the system clock, so the appointment always falls on the next day at
		// 10:00, the time the start page must show.
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		CalData cal = new CalData(controller.getStorageList(), false);
		cal.sortedAdd(appointment(tomorrow.getYear(), tomorrow.getMonthValue(), tomorrow.getDayOfMonth(), "Zahnarzt"), true);
		cal.waitForEmptyStorageList(controller.getStorageList(), 10);
		JFrame frame = new JFrame();
		PluginDataset dataset = startPlugin(controller);
		try {
			IAlphaAgentPlugin plugin = dataset.getAlphaAgentPlugin();
			// The first component of the overview panel is a JLabel whose HTML text lists the
			// coming appointments.
			JLabel list = (JLabel) plugin.getOverviewPanel().getComponent(0);
			frame.add(plugin.getOverviewPanel()); // the start page; the calendar's view is never shown
			frame.pack();
			frame.setVisible(true);
			// The list is filled in the background, so the loop polls up to 200 times every 50 ms
			// until the summary appears.
			for (int i = 0; i < 200 && !list.getText().contains("Zahnarzt"); i++)
				Thread.sleep(50);
			assertTrue(list.getText().contains("<td>10:00</td><td>Zahnarzt</td>"), list.getText());
		} finally {
			frame.dispose();
			// The frame is closed and the plug-in removed from the controller's list even when an
			// assertion fails.
			controller.getPlugins().removeElement(dataset);
		}
	}

	/** Loads and starts the calendar plug-in as MainController and MainPane do. */
	private static PluginDataset startPlugin(MainController controller) throws Exception {
		String oldBase = RuntimeInfo.getBaseURL();
		RuntimeInfo.setBaseURL(new File(System.getProperty("basedir", "."), "src/main/dist").toURI().toString());
		try {
			CalendarPlugin plugin = new CalendarPlugin();
			// The plug-in directory lies under the temporary base URL and is passed to both
			// initPlugin and startup.
			String pluginDir = RuntimeInfo.getBaseURL() + "plugins/com.galvavo.alphaagent.calendar/";
			plugin.initPlugin(pluginDir, "ger");
			PluginDataset dataset = new PluginDataset();
			// The plug-in is set into the private field alphaAgentPlugin, so the dataset holds it
			// without loading it from a file.
			Field loaded = PluginDataset.class.getDeclaredField("alphaAgentPlugin");
			loaded.setAccessible(true);
			loaded.set(dataset, plugin);
			controller.getPlugins().addElement(dataset);
			// readAsInit runs before startup, so the plug-in starts against the controller's
			// initial data.
			TestServer.readAsInit(controller);
			plugin.startup(new MainPane(TestServer.agent(), false), pluginDir);
			return dataset;
		} finally {
			// The old base URL is restored even if loading or starting the plug-in throws.
			RuntimeInfo.setBaseURL(oldBase);
		}
	}

	private static String dump(CalData cal) {
		StringBuilder sb = new StringBuilder();
		// Each row is written as its date text, summary, then uid/recurrence id, for the message
		// of a failed size check.
		for (int i = 0; i < cal.size(); i++)
			sb.append(cal.cdElementAt(i).dtS.toString(7)).append(' ').append(cal.cdElementAt(i).strSummary).append(' ')
					.append(cal.cdElementAt(i).getUId()).append('/').append(cal.cdElementAt(i).lRecurrenceId).append("; ");
		return sb.toString();
	}

	private static CalDataset appointment(int year, int mon, int day, String summary) {
		CalDataset cds = new CalDataset();
		// Every appointment gets a fresh unique id and lasts from 10:00 to 11:00 on the given day.
		cds.setUId(Tools.getUniqueId());
		cds.dtS = new DateTime(year, mon, day, 10, 0);
		cds.dtE = new DateTime(year, mon, day, 11, 0);
		cds.strSummary = summary;
		return cds;
	}
}
