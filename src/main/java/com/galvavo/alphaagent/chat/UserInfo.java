package com.galvavo.alphaagent.chat;

import java.awt.Color;

final
class UserInfo{
	String name;
	Color color;
	long userId;

	public UserInfo(long userId, String name, Color color){
		this.userId = userId;
		this.name = name;
		this.color = color;
	}
}
