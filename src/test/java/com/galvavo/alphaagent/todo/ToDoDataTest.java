package com.galvavo.alphaagent.todo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvavo.alphaserver.TestServer;
import com.galvavo.libalphasi._main.storage.StorageList;

import org.junit.jupiter.api.Test;

class ToDoDataTest {

	@Test
	void todosAreKeptByTheServer() throws Exception {
		StorageList storage = TestServer.controller().getStorageList();
		ToDoData todos = new ToDoData(storage);
		ToDoDataset call = new ToDoDataset();
		call.strSummary = "Müller & Co anrufen";
		call.strDescription = "wegen 50% Rabatt";
		ToDoDataset offer = new ToDoDataset();
		offer.strSummary = "Angebot schreiben";
		// The insert, update and delete are only queued here; the single wait below covers all of
		// them before anything is read back.
		todos.insert(call, true); // as ToDoPanel.insert
		todos.insert(offer, true);

		call.setDone(true); // as ToDoPanel's "erledigt" menu
		todos.update(call, true);
		todos.delete(offer, false);
		todos.waitForEmptyStorageList(storage, 10);

		ToDoData read = new ToDoData(storage);
		assertTrue(read.readAll(true));
		ToDoDataset stored = withId(read, call.getUId());
		assertEquals("Müller & Co anrufen", stored.strSummary);
		assertEquals("wegen 50% Rabatt", stored.strDescription);
		assertTrue(stored.fDone);
		// A to-do created without a due date must read back with `dtDue` as null.
		assertNull(stored.dtDue); // none was given (not a date of blanks from a padded CHAR(14))
		assertNull(withId(read, offer.getUId()));
	}

	@Test
	void aToDoWithoutParticipantsIsKeptForItsOwner() throws Exception {
		StorageList storage = TestServer.controller().getStorageList();
		ToDoData todos = new ToDoData(storage);
		ToDoDataset filing = new ToDoDataset();
		filing.strSummary = "Ablage";
		// An empty attendee array is still stored, and the to-do is read back for the logged-in
		// user.
		filing.ai.setAttendees(new long[0]); // every participant taken off in the authorisation tab
		todos.insert(filing, true);
		todos.waitForEmptyStorageList(storage, 10);

		ToDoData read = new ToDoData(storage);
		assertTrue(read.readAll(true));
		assertEquals("Ablage", withId(read, filing.getUId()).strSummary);
	}

	/**
	 * Looks up a to-do by id in the read list and returns null if none matches; a null result is
	 * how the deletion is checked.
	 */
	private static ToDoDataset withId(ToDoData todos, long uid) {
		for (int i = 0; i < todos.size(); i++) {
			if (todos.tdElementAt(i).getUId() == uid) {
				return todos.tdElementAt(i);
			}
		}
		return null;
	}
}
