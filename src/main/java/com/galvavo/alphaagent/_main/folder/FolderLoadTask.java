/*
 * Runs one folder load as a Runnable, sending requests through the shared FolderData for a single
 * FolderDataset. An update-mode request always goes first. A follow-up insert-mode request is sent
 * only when that update touched no rows and the folder id is below 100. At the end the shared
 * FolderData is flagged as fully read.
 */
package com.galvavo.alphaagent._main.folder;

import com.galvavo.libalphasi.Constants;

/**
 * Task zum Laden von Folderdaten.
 */
final class FolderLoadTask implements Runnable {
	
	private FolderData data;
	private final FolderDataset aFolderDataset;

	FolderLoadTask (FolderData paFolderData, FolderDataset paFolderDataset) {
		data = paFolderData;
		aFolderDataset = paFolderDataset;
	}

		/**                                                                                       
		 * Lädt die Daten des Ordners im Hintergrund.                                
		 */                                                                                       
		public final void run()                                                                      
		{                                                                                            
			// The third argument is true here and false for the follow-up request.
			// data.affectedRows is read straight after this call, so the check below sees whatever
			// value this request left behind.
			data.sendRequest(Constants.MODE_UPDATE, aFolderDataset, true);                                                     
		                                                                                                  
			/**                                                                                         
			 * affectedRows == 0 und lFolderId < 100 => Subfolder anfordern                                                      
			 */                                                                                         
			if (data.affectedRows == 0)                                                                         
				if (aFolderDataset.lFolderId < 100) {                                                               
					// This is reached only in one case: data.affectedRows is 0 and lFolderId is
					// below 100. For example, id 50 with 0 affected rows sends this request, and
					// id 150 does not.
					data.sendRequest(Constants.MODE_INSERT, aFolderDataset, false);                                                          
				}                                                                            

			// This is set on every path, after whichever requests were sent, whether or not they
			// changed any rows.
			data.allDataRead = true;
		}                                                                                            
	}
