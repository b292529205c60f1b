/*
 * Stand-in for the OPC UA SDK's SecureIdentityException (served by no registry here): the
 * application certificate could not be loaded or created.
 */
package com.prosysopc.ua;

public class SecureIdentityException extends Exception {

	public SecureIdentityException(Throwable cause) {
		super(cause);
	}
}
