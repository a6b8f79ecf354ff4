package com.galvavo.alphaagent.admin.user;

final class InitColumnsTask implements Runnable {

	private RegisterUser registerUser;

	InitColumnsTask(RegisterUser registerUser) {
		this.registerUser = registerUser;
	} // InitColumnsTask(RegisterUser registerUser).
	
	/**
	 * Setzt die anfänglichen Spaltenbreiten.
	 */
    public final void run() {
    	registerUser.setName("RegisterUser#RegisterUser(.)");
    	int[] colWidth = new int[registerUser.userTable.getColumnCount()];
    	int preWidth = registerUser.scrollPane.getWidth() / colWidth.length;
		for (int i=0; i<colWidth.length; i++)
			colWidth[i] = preWidth;
		colWidth[7] += registerUser.scrollPane.getWidth() - preWidth*colWidth.length; 
    	registerUser.userTable.initColumnsInfos("authority", "UserColumnsWidth", colWidth, 7);
    	registerUser.userTable.initColumnsWidth();
    } // run().
} /* class InitColumnsTask 
*/
