package com.ralretia.util;

/**
 * Interface implemented by all profile metrics
 * The profiler collects information on the program execution and groups the metrics by category using Profilable metrics
 * 
 */
public interface Profilable {
	/**
	 * @return The value measured by this metric
	 */
	public int value();
}
