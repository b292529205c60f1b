/*
 * Stand-in for the OPC UA SDK's FolderTypeNode (served by no registry here): an Eclipse
 * Milo folder node.
 */
package com.prosysopc.ua.types.opcua.server;

import com.prosysopc.ua.server.NodeManagerUaNode;
import com.prosysopc.ua.types.opcua.FolderType;

import java.util.Locale;

import org.eclipse.milo.opcua.sdk.server.nodes.UaFolderNode;
import org.eclipse.milo.opcua.sdk.server.nodes.UaNode;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName;
import org.eclipse.milo.opcua.sdk.core.Reference;
import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * Builds a Milo folder node that registers itself when constructed; addReference passes the
 * negated isInverse as Milo's forward flag.
 */
public class FolderTypeNode extends UaFolderNode implements FolderType {

	public FolderTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, String name, Locale locale) {
		super(nodeManager.getNodeContext(), nodeId.value, new QualifiedName(nodeManager.getNamespaceIndex(), name),
				new LocalizedText(locale.getLanguage(), name));
		nodeManager.getNodeContext().getNodeManager().addNode(this);
	}

	public void addReference(UaNode target, NodeId referenceTypeId, boolean isInverse) {
		addReference(new Reference(getNodeId(), referenceTypeId.value, target.getNodeId().expanded(), !isInverse));
	}
}
