/*
 * Keeps a user-facing message as the exception message and a technical detail that only toString
 * shows: new PharmaDealException("Try later", "bad JSON") prints "Try later (bad JSON)".
 */
package com.gallebex.pharmadeal.utils;

/**
 * An error with a message for the user (getMessage) and a technical detail.
 */
public class PharmaDealException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String detailMsg;

	public PharmaDealException(String displayMsg, String detailMsg) {
		super(displayMsg);
		this.detailMsg = detailMsg;
	}

	@Override
	public String toString() {
		return getMessage() + " (" + detailMsg + ")";
	}
}
