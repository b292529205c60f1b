/*
 * Stand-in for the OPC UA SDK's NodeManagerRoot (served by no registry here): finds the
 * standard nodes of an Eclipse Milo server.
 */
package com.prosysopc.ua.server;

import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.nodes.UaType;
import com.prosysopc.ua.types.opcua.FolderType;

import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eclipse.milo.opcua.stack.core.Identifiers;
import org.opcfoundation.ua.builtintypes.NodeId;

public class NodeManagerRoot {

	private final OpcUaServer server;

	NodeManagerRoot(OpcUaServer server) {
		this.server = server;
	}

	public FolderType getObjectsFolder() {
		// Returns a FolderType that only knows its NodeId, unlike the SDK, which returns the
		// server's actual Objects folder node.
		return () -> Identifiers.ObjectsFolder;
	}

	public UaType getType(NodeId typeId) throws StatusException {
		return server.getAddressSpaceManager().getManagedNode(typeId.value)
				.orElseThrow(() -> new StatusException("Unknown type " + typeId.value))::getNodeId;
	}
}
