package com.galvavo.alphaagent.address;

/**
 * This is for adding tests to the tester.
 */
public class Address_TestSuite
{
	public static void initSuite()
	{
	}
}
