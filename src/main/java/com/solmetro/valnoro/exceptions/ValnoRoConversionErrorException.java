/*
 * Checked exception with no state beyond its serial version.
 */
package com.solmetro.valnoro.exceptions;

public class  ValnoRoConversionErrorException extends Exception {

	
	private static final long serialVersionUID = 5653299035776891915L;
}
