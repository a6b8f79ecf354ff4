package com.galvavo.alphaagent.admin.user;

final class ResizeColumnsTask implements Runnable {

	private RegisterUser registerUser;

	ResizeColumnsTask(RegisterUser registerUser) {
		this.registerUser = registerUser;
	} // ResizeColumnsTask(RegisterUser registerUser).
	
	/**
	 * Setzt die Spaltenbreite.
	 */
    public final void run() {
    	registerUser.setName("RegisterUser#setBounds(.)");
		registerUser.userTable.setTableWidth(registerUser.scrollPane.getWidth());
    } // run().
} /* class ResizeColumnsTask 
*/
