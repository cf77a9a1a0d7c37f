package com.tibco.tibjms.admin;

/**
 * Stand-in for the TIBCO EMS admin API's exception.
 */
public class TibjmsAdminException extends Exception {

	public TibjmsAdminException(String message, Throwable cause) {
		super(message, cause);
	}
}
