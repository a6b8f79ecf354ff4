/*
 * Tests against a test server that folder changes queued through FolderData's storage list are
 * kept by the server: a rename to a long umlaut name and a delete in one test, and in the other a
 * delete that leaves a second user's folder with the same id. Each step waits for the storage list
 * to empty before a fresh FolderData reads all folders back.
 */
package com.galvavo.alphaagent._main.folder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvavo.alphaserver.TestServer;
import com.galvavo.libalphasi._main.MainController;

import org.junit.jupiter.api.Test;

class FolderDataTest {

	@Test
	void foldersAreKeptByTheServer() throws Exception {
		MainController controller = TestServer.controller();
		final FolderData folders = new FolderData(controller.getStorageList());
		folders.insertFolder(new FolderDataset(1, "Ordner", 0), false);
		FolderDataset projects = new FolderDataset(500, "Projekte", 1);
		folders.insertFolder(projects, true);
		FolderDataset old = new FolderDataset(501, "Alt", 1);
		folders.insertFolder(old, true);
		folders.waitForEmptyStorageList(controller.getStorageList(), 10);

		projects.strFolder = "Gelöschte Objekte"; // the trash as the folder menu names it, longer than 20 characters URL-encoded
		assertTrue(folders.sendRequest(200, projects, true)); // as updateFolder's FolderLoadTask
		folders.deleteFolder(old);
		folders.waitForEmptyStorageList(controller.getStorageList(), 10);

		final FolderData read = new FolderData(controller.getStorageList());
		assertTrue(read.readAll(false));
		assertEquals("Gelöschte Objekte", read.getFolderDatasetWithId(500).strFolder);
		assertEquals(1, read.getFolderDatasetWithId(500).getParentId());
		// Folder 501 was deleted, so looking it up throws instead of returning a dataset.
		assertThrows(RuntimeException.class, () -> read.getFolderDatasetWithId(501));
	}

	@Test
	void deletingAFolderLeavesAnotherUsersFolderOfTheSameId() throws Exception {
		MainController controller = TestServer.controller();
		FolderData folders = new FolderData(controller.getStorageList());
		folders.insertFolder(new FolderDataset(1, "Ordner", 0), false);
		FolderDataset mail = new FolderDataset(777, "Post", 1);
		folders.insertFolder(mail, true);
		folders.waitForEmptyStorageList(controller.getStorageList(), 10);
		TestServer.otherUser("ute");
		TestServer.login("ute", "pw");
		FolderData utesFolders = new FolderData(controller.getStorageList());
		utesFolders.insertFolder(new FolderDataset(1, "Ordner", 0), false);
		utesFolders.insertFolder(new FolderDataset(777, "Urlaub", 1), true);
		utesFolders.waitForEmptyStorageList(controller.getStorageList(), 10);

		// controller() is called again so that the delete below goes out as the first user, not as
		// ute.
		TestServer.controller();
		folders.deleteFolder(mail);
		folders.waitForEmptyStorageList(controller.getStorageList(), 10);
		TestServer.login("ute", "pw");
		FolderData read = new FolderData(controller.getStorageList());
		assertTrue(read.readAll(false));
		// Ute's folder 777 survives the first user's delete of his own 777, so the delete touched
		// only that user's row.
		assertEquals("Urlaub", read.getFolderDatasetWithId(777).strFolder);
		// Switches back to the first user so later tests do not run as ute.
		TestServer.controller();
	}
}
