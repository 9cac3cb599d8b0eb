/*
 * Checked exception that ByteBufferUtils throws when a read or removal asks for more bytes than
 * its buffer holds; each constructor forwards to Exception.
 */
package com.lannevex.share.exception;

public class NoEnoughBytesException extends Exception {
	private static final long serialVersionUID = -8167514129080838705L;

	public NoEnoughBytesException() {
		super();
	}

	public NoEnoughBytesException(String message) {
		super(message);
	}

	public NoEnoughBytesException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public NoEnoughBytesException(Throwable cause) {
		super(cause);
	}	
}
