/*
 * Stand-in for the OPC UA SDK's UaApplication (served by no registry here): the protocols
 * that a server listens on.
 */
package com.prosysopc.ua;

public class UaApplication {

	public enum Protocol {
		OpcTcp
	}
}
