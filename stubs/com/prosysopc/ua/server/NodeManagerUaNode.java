/*
 * Stand-in for the OPC UA SDK's NodeManagerUaNode (served by no registry here): an
 * Eclipse Milo address space for the nodes of one namespace URI, with Milo's
 * subscription model.
 */
package com.prosysopc.ua.server;

import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.nodes.UaNode;

import java.util.List;
import java.util.Locale;

import org.eclipse.milo.opcua.sdk.server.api.AddressSpaceFilter;
import org.eclipse.milo.opcua.sdk.server.api.DataItem;
import org.eclipse.milo.opcua.sdk.server.api.ManagedAddressSpaceFragmentWithLifecycle;
import org.eclipse.milo.opcua.sdk.server.api.MonitoredItem;
import org.eclipse.milo.opcua.sdk.server.api.SimpleAddressSpaceFilter;
import org.eclipse.milo.opcua.sdk.server.nodes.UaNodeContext;
import org.eclipse.milo.opcua.sdk.server.util.SubscriptionModel;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UShort;
import org.eclipse.milo.opcua.sdk.core.Reference;
import org.opcfoundation.ua.builtintypes.NodeId;

public class NodeManagerUaNode extends ManagedAddressSpaceFragmentWithLifecycle {

	private final UShort namespaceIndex;
	private final SubscriptionModel subscriptions;
	private final AddressSpaceFilter filter;

	public NodeManagerUaNode(UaServer server, String namespaceUri) {
		super(server.server);
		namespaceIndex = server.server.getNamespaceTable().addUri(namespaceUri);
		filter = SimpleAddressSpaceFilter.create(nodeId -> nodeId.getNamespaceIndex().equals(namespaceIndex));
		subscriptions = new SubscriptionModel(server.server, this);
		getLifecycleManager().addLifecycle(subscriptions);
		startup();
	}

	public int getNamespaceIndex() {
		return namespaceIndex.intValue();
	}

	/** Creates a node of the given class, which has the constructor of the node classes here. */
	public <T> T createInstance(Class<T> type, String name, NodeId nodeId) {
		try {
			return type.getConstructor(NodeManagerUaNode.class, NodeId.class, String.class, Locale.class)
					.newInstance(this, nodeId, name, Locale.ENGLISH);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Adds a reference of the given type from parent to node; the node is in this manager already. */
	public void addNodeAndReference(UaNode parent, org.eclipse.milo.opcua.sdk.server.nodes.UaNode node, NodeId referenceTypeId)
			throws StatusException {
		// Only the reference is added here, unlike the SDK, whose addNodeAndReference also adds
		// the node to the manager.
		node.addReference(new Reference(parent.getNodeId(), referenceTypeId.value, node.getNodeId().expanded(), true));
	}

	@Override
	public UaNodeContext getNodeContext() {
		return super.getNodeContext();
	}

	@Override
	public AddressSpaceFilter getFilter() {
		return filter;
	}

	@Override
	public void onDataItemsCreated(List<DataItem> items) {
		subscriptions.onDataItemsCreated(items);
	}

	@Override
	public void onDataItemsModified(List<DataItem> items) {
		subscriptions.onDataItemsModified(items);
	}

	@Override
	public void onDataItemsDeleted(List<DataItem> items) {
		subscriptions.onDataItemsDeleted(items);
	}

	@Override
	public void onMonitoringModeChanged(List<MonitoredItem> items) {
		subscriptions.onMonitoringModeChanged(items);
	}
}
