/*
 * Stand-in for the OPC UA SDK's StatusException (served by no registry here): a failed
 * address space operation.
 */
package com.prosysopc.ua;

public class StatusException extends Exception {

	public StatusException(String message) {
		super(message);
	}
}
