/*
 * Starts multi mode with an embedded broker and waits for two orders. Right after the second order
 * it checks that DRILLING is still true and that no report file exists yet, so the second part
 * began while the first was still drilling.
 */
package dhbw.i4.simulation.taktstrasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * In multi mode the next part starts as soon as the current one starts drilling.
 */
public class MultiModeTest {

	@Rule
	public TemporaryFolder reports = new TemporaryFolder();

	@Test
	public void nextPartStartsWhileTheFirstDrills() throws Exception {
		Simulation simulation = new Simulation(true, false, reports.getRoot().getPath(), item -> { });
		simulation.start();
		assertNotNull(simulation.orders.poll(30, TimeUnit.SECONDS));
		// In single mode this second order would only come after a report was written, which the
		// last assertion rules out.
		assertNotNull(simulation.orders.poll(3, TimeUnit.MINUTES));
		// DRILLING is read straight after the second order arrives, so a true value places the
		// first part at drilling at that moment.
		assertEquals(true, simulation.memoryMap.DRILLING.getCurrentValue());
		assertEquals("no report yet", 0, reports.getRoot().listFiles().length);
	}
}
