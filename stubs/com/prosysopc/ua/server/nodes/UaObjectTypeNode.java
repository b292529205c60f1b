/*
 * Stand-in for the OPC UA SDK's UaObjectTypeNode (served by no registry here): a concrete
 * Eclipse Milo object type node.
 */
package com.prosysopc.ua.server.nodes;

import com.prosysopc.ua.server.NodeManagerUaNode;

import java.util.Locale;

import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UInteger;
import org.opcfoundation.ua.builtintypes.NodeId;

public class UaObjectTypeNode extends org.eclipse.milo.opcua.sdk.server.nodes.UaObjectTypeNode {

	public UaObjectTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, String name, Locale locale) {
		super(nodeManager.getNodeContext(), nodeId.value, new QualifiedName(nodeManager.getNamespaceIndex(), name),
				new LocalizedText(locale.getLanguage(), name), LocalizedText.NULL_VALUE, UInteger.MIN, UInteger.MIN, false);
		nodeManager.getNodeContext().getNodeManager().addNode(this);
	}
}
