/*
 * Stand-in for the OPC UA SDK's UaServerException (served by no registry here): the
 * server could not be set up or started.
 */
package com.prosysopc.ua.server;

public class UaServerException extends Exception {

	public UaServerException(Throwable cause) {
		super(cause);
	}
}
