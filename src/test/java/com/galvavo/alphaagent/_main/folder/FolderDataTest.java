package com.galvavo.alphaagent._main.folder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvavo.alphaserver.TestServer;
import com.galvavo.libalphasi._main.MainController;

import org.junit.jupiter.api.Test;

class FolderDataTest {

	@Test
	void folderIsReadBack() throws Exception {
		MainController controller = TestServer.controller();
		FolderData folders = new FolderData(controller.getStorageList());
		folders.insertFolder(new FolderDataset(1, "Ordner", 0), false);
		folders.insertFolder(new FolderDataset(500, "Projekte", 1), true);
		folders.waitForEmptyStorageList(controller.getStorageList(), 10);

		FolderData read = new FolderData(controller.getStorageList());
		assertTrue(read.readAll(false));
		assertEquals("Projekte", read.getFolderDatasetWithId(500).strFolder);
		assertEquals(1, read.getFolderDatasetWithId(500).getParentId());
	}
}
