package com.galvavo.alphaagent.email;

import javax.swing.RowFilter;

/**
 * Dieser FunktionsFilter hält die Tabelle auf einen Ordner beschränkt
 */
public class EMailTableRowFilter extends RowFilter {

	/**
	 * Die Folder-Uid
	 */
	private long folderId;
	
	/**
	 * Der Text, der gesucht wird
	 */
	private String searchText;
	
	
	public EMailTableRowFilter(long folderId, String searchText) {
		super();
		this.folderId = folderId;
		this.searchText = searchText;
	}
	
	@Override
	public boolean include(Entry value) {
		long editedFolderId = ((Long) value.getValue(6)).longValue();
		boolean searchTextFound = this.searchText == null;
		for (int i = 0; !searchTextFound && i < value.getValueCount(); i++) {
			Object object;
			if ((object = value.getValue(i)) != null) {
				// Ob als String bereits?
				if (!(object instanceof String))
					object = object.toString();
				if (((String)object).toLowerCase().indexOf(this.searchText.toLowerCase()) >= 0)
					searchTextFound = true;		
			}
		}
		if (editedFolderId == this.folderId && searchTextFound)
			return true;
		return false;
	}

}
