/*
 * Starts Main in a JVM of its own with the current class path, so that System.exit and the real
 * exit code can be observed. It checks the help path and the missing-option path by exit status
 * and by the combined console output.
 */
package dhbw.i4.simulation.taktstrasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The command line, through Main in a JVM of its own.
 */
public class MainTest {

	@Test
	public void helpPrintsUsageWithoutRequiredOptions() throws Exception {
		assertEquals(0, run("-h"));
		// With -h, main returns normally (exit 0), and the usage lists every option, including
		// --output.
		assertTrue(output.contains("--output"));
	}

	@Test
	public void missingOutputDirectoryStartsNothing() throws Exception {
		// Only -d is given, so parsing fails the required -o check; main prints the error and the
		// usage, then exits with 1.
		assertEquals(1, run("-d", "10"));
		assertTrue(output.contains("\"-o (--output)\" is required"));
		assertTrue(output.contains("--delay"));
	}

	private String output;

	private int run(String... args) throws Exception {
		// java.home names the running runtime, so the child JVM uses the same Java and class path
		// as the test.
		List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Main.class.getName()));
		command.addAll(Arrays.asList(args));
		// redirectErrorStream merges stderr into stdout. One read therefore gets the usage printed
		// to stdout for -h and the errors printed to stderr.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// A started server would never exit
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.exitValue();
	}
}
