package com.galvavo.alphaserver;

/**
 * Error of a server plug-in. The server turns it into an ERR answer for the client.
 */
public class ServerException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ServerException(String message) {
		super(message);
	}

	public ServerException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
