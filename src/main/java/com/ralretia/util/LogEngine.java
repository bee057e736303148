package com.ralretia.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

/*
 * The basic idea is that the log engine does the formatting and the writer does whatever it wants with the formatted string. 
 */
public class LogEngine {
	public static final int DEBUG_LEVEL = 1;
	public static final int INFO_LEVEL = 2;
	public static final int WARNING_LEVEL = 3;
	public static final int ERROR_LEVEL = 4;
	public static final int CRITICAL_LEVEL = 5;
	public static final int EMERGENCY_LEVEL = 6;
	
	public static final String[] LEVELS = new String[] {"", "DEBUG", "INFO", "WARNING", "ERROR  ", "CRITICAL", "EMERGENCY"};
	
	// Constructor
	public LogEngine() {
		this(new ConsoleLogWriter());
	}
	
	public LogEngine(int level) {
		this(new ConsoleLogWriter());
		setLevel(level);
	}
	
	public LogEngine(LogWriter writerAgent) {
		fWriterAgent = writerAgent;
	}
	
	public boolean initialize(Properties prop) {
		return fWriterAgent.initialize(prop);
	}
	
	public void setLevel(int level) {
		// Make the private field more robust
		if (level > EMERGENCY_LEVEL) {
			fLogLevel = EMERGENCY_LEVEL;
		} else if (level < DEBUG_LEVEL) {
			fLogLevel = DEBUG_LEVEL;
		} else {
			fLogLevel = level;
		}
	}
	
	public int getLevel() {
		return fLogLevel;
	}

	/*
	 * This is the main log method,
	 * receiving an integer level, and the string to send to the
	 * destination.
	 */
	public void log( int level, String message ) {
		if ( level < fLogLevel )
			return;
		fWriterAgent.writeLog(level, message);
	}
	
	/*
	 * Variant of the above. The class name and the
	 * log text are concatenated and the resulting string
	 * is logged
	 */
	public void log( int level, String classname, String message ) {
		if (level < fLogLevel) {
			return;
		}
		fWriterAgent.writeLog(level, classname + ": " + message);
	}
	
	public void log(int level, byte data) {
		log(level, HexDataLayout.formatData(data));
	}
	
	public void log(int level, byte[] data) {
			log(level, HexDataLayout.formatData(data));
	}

	public void log(int level, byte[] data, int offset, int length) {
			log(level, HexDataLayout.formatData(data, offset, length));
	}
	
	public void log(int level, String classname, byte[] data, int offset, int length) {
		log(level, HexDataLayout.formatData(classname, data, offset, length));
	}
	
	/*
	 * This method sends to the destination a string
	 * representation of the passed in exception's stack
	 * trace.
	 */
	public void log(int level, Throwable exception) {
		if (level < fLogLevel) {
			return;
		}
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter( stringWriter );
		exception.printStackTrace( printWriter );
		
		fWriterAgent.writeLog(level, stringWriter.getBuffer().toString());
	}
	
	/*
	 * This is a variant of the above.
	 * The difference is that there is a class name
	 * passed in. The class name is concatenated with
	 * the exception's stack trace, and the resulting
	 * string is sent to destination.
	 */
	public void log(int level, String classname, Throwable exception) {
		if (level < fLogLevel) {
			return;
		}
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter( stringWriter );
		exception.printStackTrace( printWriter );
		
		fWriterAgent.writeLog(level, classname + ":\n" + stringWriter.getBuffer().toString());
	}
	
	///////////////
	// Fields
	///////////////

	protected LogWriter fWriterAgent;
	
	protected int fLogLevel = INFO_LEVEL;

}
