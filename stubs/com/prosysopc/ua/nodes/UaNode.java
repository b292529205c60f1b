/*
 * Stand-in for the OPC UA SDK's UaNode (served by no registry here): a node of the
 * address space, known by its Eclipse Milo NodeId.
 */
package com.prosysopc.ua.nodes;

import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;

public interface UaNode {

	NodeId getNodeId();
}
