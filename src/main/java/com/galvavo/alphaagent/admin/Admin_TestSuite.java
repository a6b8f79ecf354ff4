package com.galvavo.alphaagent.admin;

public class Admin_TestSuite {

	public static void initSuite() {
		
	}
	
} // Class Admin_TestSuite
