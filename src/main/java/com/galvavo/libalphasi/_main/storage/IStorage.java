package com.galvavo.libalphasi._main.storage;

public interface IStorage{
	
	public boolean handleStorageAnswer(long pId, String answer);
	public String getName();
}
