/*
 * IOException subclass for communication failures, always created with one fixed message.
 */
package com.solmetro.valnoro.exceptions;

import java.io.IOException;

public class ValnoroNetworkException extends IOException {

	private static final long serialVersionUID = -2839299755983416558L;

	public ValnoroNetworkException() {
		super("A communication error occurred.");
	}
}
