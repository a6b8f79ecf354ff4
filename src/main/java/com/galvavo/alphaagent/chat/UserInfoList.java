package com.galvavo.alphaagent.chat;

import java.util.Vector;

/** Spezialisierung von Vector fuer UserInfos. */
final
class UserInfoList extends Vector{
	public final UserInfo getEntry(int index){
		return (UserInfo)elementAt(index);
	}
}
