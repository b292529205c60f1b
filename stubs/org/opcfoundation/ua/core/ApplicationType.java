/*
 * Stand-in for the OPC UA stack's ApplicationType (served by no registry here).
 */
package org.opcfoundation.ua.core;

/**
 * Only Server exists here, unlike the stack's enum, which also has Client, ClientAndServer and
 * DiscoveryServer.
 */
public enum ApplicationType {
	Server
}
