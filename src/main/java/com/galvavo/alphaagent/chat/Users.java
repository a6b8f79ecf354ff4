package com.galvavo.alphaagent.chat;

import java.awt.Color;

public class Users{
	long userId;
	String name;
	Color color;

	public  Users(long id, String name, Color c){
		this.userId = id;
		this.name = name;
		this.color = c;
	}

	public String toString(){
		return name;
	}

}
