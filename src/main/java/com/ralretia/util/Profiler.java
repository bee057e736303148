package com.ralretia.util;

/**
 * This interface allows to collect metrics and execution information for a system
 * During the execution, metrics are submitted to the profiler
 * The profiler then stores the metrics and using categories and names as keys
 * 
 *
 */
public interface Profiler {
	/**
	 * @return true if the profiler is active (recording metrics)
	 */
	public boolean enabled();
	
	/**
	 * Adds a metric
	 * @param category The category for the metric
	 * @param metric The metric to add
	 */
	public void add(String category, Profilable metric);
}
