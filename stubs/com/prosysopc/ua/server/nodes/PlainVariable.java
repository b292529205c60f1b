/*
 * Stand-in for the OPC UA SDK's PlainVariable (served by no registry here): an Eclipse
 * Milo variable node whose current value is what clients read.
 */
package com.prosysopc.ua.server.nodes;

import com.prosysopc.ua.server.NodeManagerUaNode;

import java.util.Locale;

import org.eclipse.milo.opcua.sdk.server.nodes.UaVariableNode;
import org.eclipse.milo.opcua.stack.core.Identifiers;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.eclipse.milo.opcua.sdk.core.Reference;
import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * Builds a Milo variable node that registers itself with the node manager when constructed and
 * keeps its current value as a Variant inside a DataValue.
 */
public class PlainVariable<T> extends UaVariableNode {

	public PlainVariable(NodeManagerUaNode nodeManager, NodeId nodeId, String name, Locale locale) {
		super(nodeManager.getNodeContext(), nodeId.value, new QualifiedName(nodeManager.getNamespaceIndex(), name),
				new LocalizedText(locale.getLanguage(), name));
		nodeManager.getNodeContext().getNodeManager().addNode(this);
	}

	public void setDataTypeId(NodeId dataTypeId) {
		setDataType(dataTypeId.value);
	}

	public void setTypeDefinitionId(NodeId typeDefinitionId) {
		addReference(new Reference(getNodeId(), Identifiers.HasTypeDefinition, typeDefinitionId.value.expanded(), true));
	}

	public void setCurrentValue(T value) {
		setValue(new DataValue(new Variant(value)));
	}

	@SuppressWarnings("unchecked")
	public T getCurrentValue() {
		return (T) getValue().getValue().getValue();
	}
}
