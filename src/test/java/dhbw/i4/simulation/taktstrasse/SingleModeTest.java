/*
 * Runs single mode with -q and an embedded broker. For every OPC item it records the variable's
 * name, the value in the item and the value the server held when the item arrived. After the first
 * and second orders, it checks three things: exactly one report file exists, the report matches
 * the first order, and every item matches the server value. Because the report must be present
 * when the second order arrives, the test also shows that the next part waits for it.
 */
package dhbw.i4.simulation.taktstrasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prosysopc.ua.server.nodes.PlainVariable;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Single mode with -q: order data, OPC items and the report of a part, and
 * the next part only after the report.
 */
public class SingleModeTest {

	@Rule
	public TemporaryFolder reports = new TemporaryFolder();

	/**
	 * Maps browse names to MemoryMap variables and is filled before start(), so the listener can
	 * look up every item's name.
	 */
	private final Map<String, PlainVariable<?>> variables = new HashMap<>();
	// name, value in the item, value on the server when the item arrived
	private final List<String[]> items = new CopyOnWriteArrayList<>();

	@Test
	public void partSendsOrderAndItemsAndWritesReportBeforeTheNextPart() throws Exception {
		Simulation simulation = new Simulation(false, true, reports.getRoot().getPath(), this::onOpcItem);
		// getFields returns only public fields, so every public MemoryMap field must be a
		// PlainVariable or this cast fails.
		for (Field field : MemoryMap.class.getFields()) {
			PlainVariable<?> variable = (PlainVariable<?>) field.get(simulation.memoryMap);
			variables.put(variable.getBrowseName().getName(), variable);
		}
		simulation.start();

		String order = simulation.orders.poll(30, TimeUnit.SECONDS);
		assertNotNull(order);
		// The five-minute timeout bounds the whole first part, up to its report, in single mode.
		assertNotNull("the next part starts", simulation.orders.poll(5, TimeUnit.MINUTES));

		File[] files = reports.getRoot().listFiles();
		assertEquals("the report is written before the next part starts", 1, files.length);
		// The report name is 32 lowercase hexadecimal characters followed by .erp.
		assertTrue(files[0].getName().matches("[0-9a-f]{32}\\.erp"));
		JsonObject report = JsonParser.parseString(Files.readString(files[0].toPath())).getAsJsonObject();
		// Both sides are compared as strings, for example 4821 in the order XML and the JSON
		// number 4821 read with getAsString.
		assertEquals(tag(order, "customerNumber"), report.get("customerNumber").getAsString());
		assertEquals(tag(order, "materialNumber"), report.get("materialNumber").getAsString());
		assertTrue(report.get("ts_start").getAsLong() <= report.get("ts_stop").getAsLong());

		Set<String> changed = new HashSet<>();
		// Iterating a CopyOnWriteArrayList walks a snapshot, so items still arriving on the
		// listener thread do not disturb this loop.
		for (String[] item : items) {
			// Each item's value must equal what the server held when the item arrived; on failure,
			// the message names the variable.
			assertEquals(item[0], item[2], item[1]);
			changed.add(item[0]);
		}
		// Every MemoryMap variable must appear in at least one item during the part.
		assertEquals(variables.keySet(), changed);
	}

	private void onOpcItem(String xml) {
		String name = tag(xml, "name");
		// String.valueOf turns a variable without a value into the text null rather than throwing.
		items.add(new String[] { name, tag(xml, "value"), String.valueOf(variables.get(name).getCurrentValue()) });
	}

	private static String tag(String xml, String name) {
		// The opening tag may carry attributes, so <value a="x">3</value> still gives 3. Text that
		// contains a nested element does not match.
		Matcher matcher = Pattern.compile("<" + name + "[^>]*>([^<]*)</" + name + ">").matcher(xml);
		// With no match, the test fails and shows the whole XML; when there are several matches,
		// only the first is used.
		assertTrue(xml, matcher.find());
		return matcher.group(1);
	}
}
