package com.galvavo.libalphasi._main.storage;

public class StorageException extends RuntimeException{
	public StorageException(String message){
		super(message);
	}
}
