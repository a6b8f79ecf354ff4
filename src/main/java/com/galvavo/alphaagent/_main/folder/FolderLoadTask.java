package com.galvavo.alphaagent._main.folder;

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
			data.sendRequest(200, aFolderDataset, true);                                                     
		                                                                                                  
			/**                                                                                         
			 * affectedRows == 0 und lFolderId < 100 => Subfolder anfordern                                                      
			 */                                                                                         
			if (data.affectedRows == 0)                                                                         
				if (aFolderDataset.lFolderId < 100) {                                                               
					data.sendRequest(10, aFolderDataset, false);                                                          
				}                                                                            

			data.allDataRead = true;
		}                                                                                            
	}
