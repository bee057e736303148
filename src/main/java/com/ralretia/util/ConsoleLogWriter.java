package com.ralretia.util;

import java.util.Properties;

/*
 * The writer that LogEngine uses by default: each formatted log line goes to the standard output.
 */
public class ConsoleLogWriter implements LogWriter {
	public boolean initialize(Properties prop) {
		return true;
	}

	public void writeLog(int level, String message) {
		System.out.println(LogEngine.LEVELS[level] + ": " + message);
	}
}
