/*
 * Entry point. It parses the arguments into the static fields of CommandLineOptions. On a parse
 * error it prints usage and exits with 1, unless -h was given; with -h it prints usage and returns
 * with exit 0. Otherwise it builds the Server over a fresh MemoryMap, waits the delay and runs the
 * simulation in single or multi mode.
 */
package dhbw.i4.simulation.taktstrasse;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;

/**
 * Starts the Taktstrasse: parses the command line, starts the OPC UA server and, after the
 * delay, runs the production simulation.
 */
public class Main {

	public static void main(String[] args) throws InterruptedException {
		CmdLineParser parser = new CmdLineParser(new CommandLineOptions());
		try {
			parser.parseArgument(args);
		} catch (CmdLineException e) {
			// -h is set before args4j checks the required options, so help needs no -d or -o.
			if (!CommandLineOptions.help) {
				System.err.println(e.getMessage());
				parser.printUsage(System.err);
				System.exit(1);
			}
		}
		if (CommandLineOptions.help) {
			parser.printUsage(System.out);
			return;
		}

		// The Server serves clients from its constructor on (ServerTest connects right after it),
		// so clients can already connect while the delay below runs.
		Server server = new Server(new MemoryMap());
		// Thread.sleep takes milliseconds, so the delay option is read in milliseconds.
		Thread.sleep(CommandLineOptions.delay);
		server.runSimulation(CommandLineOptions.multi);
	}
}
