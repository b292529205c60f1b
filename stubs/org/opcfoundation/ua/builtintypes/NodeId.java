/*
 * Stand-in for the OPC UA stack's NodeId (served by no registry here): holds the
 * Eclipse Milo NodeId that the stand-in SDK hands on to Milo.
 */
package org.opcfoundation.ua.builtintypes;

public class NodeId {

	/**
	 * Wraps a whole Milo NodeId, unlike the stack's NodeId, which keeps its own namespace index
	 * and identifier.
	 */
	public final org.eclipse.milo.opcua.stack.core.types.builtin.NodeId value;

	public NodeId(org.eclipse.milo.opcua.stack.core.types.builtin.NodeId value) {
		this.value = value;
	}

	public NodeId(int namespaceIndex, String value) {
		this(new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(namespaceIndex, value));
	}
}
