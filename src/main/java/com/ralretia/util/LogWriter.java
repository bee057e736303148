/*
 * Contract for log sinks: configured once from properties, then given leveled messages.
 */
package com.ralretia.util;

import java.util.Properties;

public interface LogWriter {
	public boolean initialize(Properties prop);
	
	public void writeLog(int level, String message);

}
