/*
 * Starts single mode without -q and with an output path that does not exist. It waits for a first
 * and then a second order on m_orders, then checks that the directory was never created. This
 * shows that a report that cannot be written neither stops the loop nor creates the directory.
 */
package dhbw.i4.simulation.taktstrasse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Without the output directory a part writes no report, and the next one starts.
 */
public class MissingOutputDirectoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void partWritesNothingAndTheNextStarts() throws Exception {
		File missing = new File(folder.getRoot(), "missing");
		// The OPC item consumer ignores every item; only orders matter here.
		Simulation simulation = new Simulation(false, false, missing.getPath(), item -> { });
		simulation.start();
		assertNotNull(simulation.orders.poll(30, TimeUnit.SECONDS));
		// In single mode the next order comes only after the current part has finished, so this
		// second order proves the first part ended.
		assertNotNull("the next part starts", simulation.orders.poll(5, TimeUnit.MINUTES));
		assertFalse(missing.exists());
	}
}
