/*
 * Checked exception for a value that already exists; constructors without a message use a fixed
 * default text, and any cause is passed to Exception.
 */
package com.valtarex.lib.exceptions;

public class ExceptionAlreadyExists extends Exception {
	private final static String DEFAULT_MESSAGE =
			"The value being set already exists";

	public ExceptionAlreadyExists(String message) {
		super(message);
	}

	public ExceptionAlreadyExists() {
		super(DEFAULT_MESSAGE);
	}
	
	public ExceptionAlreadyExists(String message,
								  Throwable cause) {
		super(message, cause);
	}

	public ExceptionAlreadyExists(Throwable cause) {
		super(DEFAULT_MESSAGE, cause);
	}
}
