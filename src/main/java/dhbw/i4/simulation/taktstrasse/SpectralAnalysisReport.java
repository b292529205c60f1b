/*
 * Carries a part's customer and material number plus start and stop timestamps. The fields are
 * only ever written. The field names serve as the JSON keys that SingleModeTest reads, which
 * expects ts_start not to be after ts_stop.
 */
package dhbw.i4.simulation.taktstrasse;

/**
 * Result of a part's spectral analysis, written as JSON into the output directory.
 */
public class SpectralAnalysisReport {

	private int customerNumber;
	private int materialNumber;
	private long ts_start;
	private long ts_stop;

	public SpectralAnalysisReport(int customerNumber, int materialNumber) {
		this.customerNumber = customerNumber;
		this.materialNumber = materialNumber;
	}

	public void setTs_start(long ts_start) {
		this.ts_start = ts_start;
	}

	public void setTs_stop(long ts_stop) {
		this.ts_stop = ts_stop;
	}
}
