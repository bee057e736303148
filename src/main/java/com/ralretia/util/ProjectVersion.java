package com.ralretia.util;

/**
 * Interface used by all projects wanting to have a version number
 * 
 *
 */
public interface ProjectVersion {
	/**
	 * @return major version number.minor version number
	 */
	public String getVersion();
	
	/**
	 * @return The build number for this version
	 */
	public String getBuildNumber();
	
	/**
	 * @return The full version specification (in the format version (build))
	 */
	public String getFullVersion();
}
