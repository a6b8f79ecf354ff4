/*
 * Stores one safe entry through SafeData, reads it back with a new SafeData, then deletes it. The
 * text is RC4-encoded to hex with a passphrase before insert, so the server only ever stores the
 * encoded form. The test checks that the right passphrase restores the text and that a wrong one
 * does not.
 */
package com.galvavo.alphaagent.safe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvavo.alphaserver.TestServer;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.util.coder.RC4;

import org.junit.jupiter.api.Test;

class SafeDataTest {

	@Test
	void safeKeepsTheTextEncoded() throws Exception {
		StorageList storage = TestServer.controller().getStorageList();
		SafeData safe = new SafeData(storage);
		SafeDataset entry = new SafeDataset(); // as SafePanel's "Speichern"
		entry.setName("Bank");
		entry.setText(new RC4().encodeToHex("PIN 4711 für das Konto", "geheim"));
		entry.setFolderId(1);
		safe.insert(entry);
		// The insert is answered before the fresh read, and only that answer gives entry its UId.
		safe.waitForEmptyStorageList(storage, 10);

		SafeData read = new SafeData(storage);
		assertTrue(read.readAll(true));
		SafeDataset stored = read.sdElementWidthId(entry.getUId());
		assertEquals("Bank", stored.getName());
		// The body is loaded with readBody before getEncText is read, as the show button does.
		assertTrue(read.readBody(stored)); // as SafePanel's show button
		assertEquals("PIN 4711 für das Konto", new RC4().decodeFromHex(stored.getEncText(), "geheim"));
		assertNotEquals("PIN 4711 für das Konto", new RC4().decodeFromHex(stored.getEncText(), "falsch"));

		read.delete(stored);
		read.waitForEmptyStorageList(storage, 10);
		SafeData after = new SafeData(storage);
		assertTrue(after.readAll(true));
		// After the delete is answered, a fresh readAll no longer holds the UId.
		assertNull(after.sdElementWidthId(entry.getUId()));
	}
}
