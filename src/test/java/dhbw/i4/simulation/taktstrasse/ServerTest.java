/*
 * Starts a Server over a fresh MemoryMap and connects an Eclipse Milo OPC UA client to it. The
 * client browses from the Objects folder to DHBW Objects and then to the S7-1200 device, and
 * checks that MyDeviceType is both the device's type definition and a child of BaseObjectType. It
 * then reads all variables of the device and checks their starting values. Last, it sets a value
 * through the MemoryMap and reads it back through the client, showing that the MemoryMap variables
 * are the very nodes the server serves.
 */
package dhbw.i4.simulation.taktstrasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.milo.opcua.sdk.client.AddressSpace;
import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.sdk.client.nodes.UaNode;
import org.eclipse.milo.opcua.sdk.client.nodes.UaObjectNode;
import org.eclipse.milo.opcua.sdk.client.nodes.UaVariableNode;
import org.eclipse.milo.opcua.stack.core.Identifiers;
import org.eclipse.milo.opcua.stack.core.UaException;
import org.junit.Test;

/**
 * An OPC UA client browses the Server's variables and reads their values.
 */
public class ServerTest {

	@Test
	public void clientBrowsesAndReadsTheMemoryMap() throws Exception {
		MemoryMap memoryMap = new MemoryMap();
		new Server(memoryMap);
		OpcUaClient client = OpcUaClient.create("opc.tcp://localhost:9999/OPCUA/Taktstrasse");
		// get() blocks until the connection is made; a failed connect throws from here and fails
		// the test.
		client.connect().get();
		AddressSpace addressSpace = client.getAddressSpace();

		UaNode folder = child(addressSpace.browseNodes(Identifiers.ObjectsFolder), "DHBW Objects");
		UaObjectNode device = (UaObjectNode) child(addressSpace.browseNodes(folder), "S7-1200");
		assertEquals("MyDeviceType", device.getTypeDefinition().getBrowseName().getName());
		// The result is unused. The call only asserts that browsing BaseObjectType, whose
		// hierarchical references include HasSubtype, lists MyDeviceType.
		child(addressSpace.browseNodes(Identifiers.BaseObjectType), "MyDeviceType");

		List<? extends UaNode> variables = addressSpace.browseNodes(device);
		Map<String, Object> values = new HashMap<>();
		for (UaNode variable : variables) {
			// readValue gives a DataValue; its getValue gives the Variant, and the Variant's
			// getValue gives the Java object (Boolean, Integer or Double) that the assertions
			// below compare.
			values.put(variable.getBrowseName().getName(), ((UaVariableNode) variable).readValue().getValue().getValue());
		}
		// Eleven means five Lichtschranke variables, two station flags, two speeds and two heats.
		// Browse names that appear twice would fall into one map entry and lower this count.
		assertEquals(11, values.size());
		for (int i = 1; i <= 5; i++) {
			assertEquals(true, values.get("Lichtschranke " + i));
		}
		assertEquals(false, values.get("Milling Station"));
		assertEquals(false, values.get("Drilling Station"));
		assertEquals(0, values.get("Milling Speed"));
		assertEquals(0, values.get("Drilling Speed"));
		// The heats are only bounded from above, so their starting values may vary. The cast fails
		// if the server gives a type other than Double.
		assertTrue((Double) values.get("Drilling Heat") <= 50);
		assertTrue((Double) values.get("Milling Heat") <= 90);

		// A part sets a new value; the client reads it
		memoryMap.MILLING_HEAT.setCurrentValue(142.5);
		// The node was browsed before the change, but readValue asks the server again, so it sees
		// 142.5.
		UaVariableNode heat = (UaVariableNode) child(variables, "Milling Heat");
		assertEquals(142.5, heat.readValue().getValue().getValue());
		client.disconnect().get();
	}

	/**
	 * Finds the first node with that browse name, or fails the test with an AssertionError, so
	 * each browse step also asserts that the node exists.
	 */
	private static UaNode child(List<? extends UaNode> nodes, String name) throws UaException {
		return nodes.stream().filter(node -> node.getBrowseName().getName().equals(name)).findFirst()
				.orElseThrow(() -> new AssertionError("no node " + name));
	}
}
