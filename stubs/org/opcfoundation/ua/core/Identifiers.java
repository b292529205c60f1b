/*
 * Stand-in for the OPC UA stack's Identifiers (served by no registry here): the standard
 * node ids that the server uses, taken from Eclipse Milo.
 */
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * Only these eight ids exist, unlike the stack's Identifiers, which defines every standard node;
 * each value is Milo's standard id.
 */
public class Identifiers {

	public static final NodeId Boolean = new NodeId(org.eclipse.milo.opcua.stack.core.Identifiers.Boolean);
	public static final NodeId Integer = new NodeId(org.eclipse.milo.opcua.stack.core.Identifiers.Integer);
	public static final NodeId Double = new NodeId(org.eclipse.milo.opcua.stack.core.Identifiers.Double);
	public static final NodeId BaseObjectType = new NodeId(org.eclipse.milo.opcua.stack.core.Identifiers.BaseObjectType);
	public static final NodeId BaseDataVariableType = new NodeId(org.eclipse.milo.opcua.stack.core.Identifiers.BaseDataVariableType);
	public static final NodeId Organizes = new NodeId(org.eclipse.milo.opcua.stack.core.Identifiers.Organizes);
	public static final NodeId HasSubtype = new NodeId(org.eclipse.milo.opcua.stack.core.Identifiers.HasSubtype);
	public static final NodeId HasComponent = new NodeId(org.eclipse.milo.opcua.stack.core.Identifiers.HasComponent);
}
