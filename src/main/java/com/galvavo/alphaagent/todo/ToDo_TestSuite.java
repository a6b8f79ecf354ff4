package com.galvavo.alphaagent.todo;

public class ToDo_TestSuite
{
	public static void initSuite()
	{
	}
}
