/*
 * Stand-in for the OPC UA SDK's UaObjectNode (served by no registry here): an Eclipse
 * Milo object node; addComponent is Milo's.
 */
package com.prosysopc.ua.server.nodes;

import com.prosysopc.ua.server.NodeManagerUaNode;

import java.util.Locale;

import org.eclipse.milo.opcua.stack.core.Identifiers;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName;
import org.eclipse.milo.opcua.sdk.core.Reference;
import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * Builds a Milo object node that registers itself when constructed; setTypeDefinition adds a
 * forward HasTypeDefinition reference to the type.
 */
public class UaObjectNode extends org.eclipse.milo.opcua.sdk.server.nodes.UaObjectNode {

	public UaObjectNode(NodeManagerUaNode nodeManager, NodeId nodeId, String name, Locale locale) {
		super(nodeManager.getNodeContext(), nodeId.value, new QualifiedName(nodeManager.getNamespaceIndex(), name),
				new LocalizedText(locale.getLanguage(), name));
		nodeManager.getNodeContext().getNodeManager().addNode(this);
	}

	public void setTypeDefinition(UaObjectTypeNode type) {
		addReference(new Reference(getNodeId(), Identifiers.HasTypeDefinition, type.getNodeId().expanded(), true));
	}
}
