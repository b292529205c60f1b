/*
 * Static fields that args4j fills from the command line through @Option; Part reads multi, queue
 * and outputDir directly.
 */
package dhbw.i4.simulation.taktstrasse;

import org.kohsuke.args4j.Option;

/**
 * Command line options parsed with args4j
 */
public class CommandLineOptions {

    /**
     * When set, Part wakes the next waiting part as soon as drilling starts, not after its
     * spectral analysis.
     */
    @Option(name = "-m", aliases = "--multi", usage = "Multimode", required = false)
    public static boolean multi = false;

    @Option(name = "-d", aliases = "--delay", usage = "Delay in millis before production simulation starts", required = true)
    public static int delay = 20;

    @Option(name = "-h", aliases = "--help", usage = "Print help and exit", required = false)
    public static boolean help;

    @Option(name="-q", aliases="--queue", usage="Output machine data items to message queue", required=false)
	public static boolean queue=false;
    
    /**
     * Part skips writing its report when this directory does not exist.
     */
    @Option(name = "-o", aliases = "--output", usage = "Output Directory for spectral analysis files", required = true)
    public static String outputDir;
}
