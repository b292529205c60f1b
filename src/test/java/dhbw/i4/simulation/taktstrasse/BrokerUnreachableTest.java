/*
 * Runs one Part to completion on the test thread, with -q set and no broker started, then expects
 * exactly one report file in a fresh temporary directory.
 */
package dhbw.i4.simulation.taktstrasse;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * With no broker on localhost:61616 and -q, a part still runs its whole sequence and
 * writes its report.
 */
public class BrokerUnreachableTest {

	@Rule
	public TemporaryFolder reports = new TemporaryFolder();

	@Test
	public void partRunsToItsReport() throws Exception {
		// These are static fields, so the values stay set for any later test in the same JVM.
		CommandLineOptions.queue = true;
		CommandLineOptions.outputDir = reports.getRoot().getPath();
		MemoryMap memoryMap = new MemoryMap();
		new Server(memoryMap);
		// run() is called directly rather than on a thread, so the assertion below only runs once
		// the part has finished.
		new Part(memoryMap, new Object()).run();
		assertEquals(1, reports.getRoot().listFiles().length);
	}
}
