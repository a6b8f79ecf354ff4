package com.galvavo.alphaagent;

@SuppressWarnings("UnusedDeclaration")
public class Client_TestSuite {

	// Hinweis: die Tests setzen einen laufenden AlphaServer voraus
	public static void test_init() {
		System.out.println("Achtung! Der AlphaServer muss vor dem Start des Tests laufen!");
	}
}
