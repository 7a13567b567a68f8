package com.alralor.realsimple.nttc.inapp.google.util;

/**
 * Exception thrown when encountering an invalid Base64 input character.
 */

public class Base64DecoderException extends Exception {
	/**
	 * No-message form; getMessage() then returns null.
	 */
	public Base64DecoderException() {
		super();
	}

	public Base64DecoderException(String s) {
		super(s);
	}
}
