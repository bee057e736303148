/*
 * Collects integer samples, skipping the first, into min, max, a running sum and count, and
 * threshold buckets; toStringBuffer prints these with each bucket's share of all counted samples.
 */
package com.ralretia.util;

public class Stats {
	private static int fInterval[] = new int[] {2, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 65, 75, 90, 100, 120, 150, 200, 250, 500, 1000};
	/**
	 * The extra last slot counts samples at or above 1000.
	 */
	private int fSampleDistribution[] = new int[fInterval.length+1];
	private int fMin = Integer.MAX_VALUE;
	private int fMax = -1;
	private float fSamples;
	private float fNbSamples;
	private boolean first = true;
	
	public Stats() {
	}
	
	public synchronized void addSample(int sample) {
		try {
		
		// The very first sample is discarded and affects no statistic.
		if ( first ) {
			first = false;
			return;
		}
		
		if ( sample < fMin ) {
			fMin = sample;
		}
		if ( sample > fMax ) {
			fMax = sample;
		}
		
		fNbSamples++;
		fSamples += sample;

		int i=0;
		// Stops at the first threshold above the sample, e.g. 12 passes 2, 5 and 10 and stops at
		// 15 (index 3).
		for ( ; (i < fInterval.length) && (sample >= fInterval[i]) ; i++ );
		fSampleDistribution[i]++;
		} catch ( Exception e ) {
		}
	}

	/**
	 * Gets the min
	 * @return int
	 */
	public synchronized int getMin() {
		return fMin;
	}

	/**
	 * Gets the max
	 * @return int
	 */
	public synchronized int getMax() {
		return fMax;
	}

	/**
	 * Gets the average
	 * @return float
	 */
	public synchronized float getAvg() {
		return fSamples/fNbSamples;
	}
	
	public void toStringBuffer(StringBuffer buf) {
		buf.append("min: ").append(getMin()).append(" avg: ").append(getAvg()).append(" max: ").append(getMax()).append('\n');
		buf.append("Statistic Distribution\n");
		int max = 0;
		int i=0;
		for ( i=0; i<fSampleDistribution.length; i++ ) {
			max += fSampleDistribution[i];
		}
		
		for ( i=0; i<fInterval.length; i++ ) {
			buf.append("\t<").append(fInterval[i]).append("\t\t").append(fSampleDistribution[i]).append('\t').append((float)fSampleDistribution[i]/(float)max).append('\n');
		}
		// After the loop i equals fInterval.length, so this reports the overflow bucket.
		buf.append("\t>").append(fInterval[i-1]).append("\t\t").append(fSampleDistribution[i]).append('\t').append((float)fSampleDistribution[i]/(float)max).append('\n');
	}
}
