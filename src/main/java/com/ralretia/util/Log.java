/*
 * Gives static access to one shared LogEngine. Each logging method first makes sure an engine
 * exists, building a DEBUG_LEVEL one on first use, then passes the level and its arguments to that
 * engine. The initialize overloads install a given engine or build the default one, and setLevel
 * and getLevel act on the current engine. The time keeper is only stored and returned.
 */
package com.ralretia.util;

import java.util.Properties;

public class Log {
	
	private static boolean fInitialized = false;
	private static LogEngine fLogAgent;
	private static TimeKeeper fTimeKeeper;



    public static void setTimeKeeper(TimeKeeper tk)
	{
	    fTimeKeeper = tk;
	}

    public static TimeKeeper getTimeKeeper()
	{
	    return fTimeKeeper;
	}

    public static void initialize() {
        initialize(new LogEngine(LogEngine.DEBUG_LEVEL)); 
    }

    public static void initialize(LogEngine logAgent) {
    	fLogAgent = logAgent;
    	fInitialized = true;
    }
    
    /**
     * Replaces the current engine with a new DEBUG_LEVEL one before applying the properties, then
     * returns that engine's result from them.
     */
    public static boolean initialize(Properties prop) {
        initialize();
        return fLogAgent.initialize(prop); 
    }
    
    /**
     * Lets callers log without any setup, since the first call builds the default engine.
     */
    private static void checkInitialization() {
    	if (!fInitialized) {
    		initialize();
    	}
    }
    
    /**
     * Does not call checkInitialization, so it returns null until an initialize call or a first
     * logging call.
     */
    public static LogEngine getLogEngine() {
    	return fLogAgent;
    }

    public static void setLevel(int level) {
    	checkInitialization();
        fLogAgent.setLevel(level);
	}

    public static int getLevel() {
    	checkInitialization();
        return fLogAgent.getLevel();
    }
    
    public static void logDebug(String classname, String message) {
    	checkInitialization();
        fLogAgent.log(LogEngine.DEBUG_LEVEL, classname, message);
    }

    public static void logDebug(String message) {
    	checkInitialization();
        fLogAgent.log(LogEngine.DEBUG_LEVEL, message);
    }

    public static void logDebug(String classname, Throwable exception) {
    	checkInitialization();
        fLogAgent.log(LogEngine.DEBUG_LEVEL, classname, exception);
    }

    public static void logDebug(Throwable exception) {
    	checkInitialization();
        fLogAgent.log(LogEngine.DEBUG_LEVEL, exception);
    }

    public static void logDebug(byte data) {
    	checkInitialization();
        fLogAgent.log(LogEngine.DEBUG_LEVEL, data);
    }

    public static void logDebug(byte data[])
	{
    	checkInitialization();
	    // Logs the whole array, starting at offset 0 for data.length bytes. A null array throws
	    // NullPointerException here.
	    logDebug(data, 0, data.length);
	}

    public static void logDebug(String classname, byte data[])
	{
    	checkInitialization();
	    logDebug(classname, data, 0, data.length);
	}

    public static void logDebug(byte data[], int offset, int length)
	{
    	checkInitialization();
	    fLogAgent.log(LogEngine.DEBUG_LEVEL, data, offset, length);
	}

    public static void logDebug(String classname, byte data[], int offset, int length)
	{
    	checkInitialization();
	    fLogAgent.log(LogEngine.DEBUG_LEVEL, classname, data, offset, length);
	}

    public static void logInfo(String message) {
    	checkInitialization();
        fLogAgent.log(LogEngine.INFO_LEVEL, message);
    }

    public static void logInfo(Throwable exception) {
    	checkInitialization();
        fLogAgent.log(LogEngine.INFO_LEVEL, exception);
    }

    public static void logWarning(String message) {
    	checkInitialization();
        fLogAgent.log(LogEngine.WARNING_LEVEL, message);
    }

    public static void logError(String message) {
    	checkInitialization();
        fLogAgent.log(LogEngine.ERROR_LEVEL, message);
    }

    public static void logCritical(String message) {
    	checkInitialization();
        fLogAgent.log(LogEngine.CRITICAL_LEVEL, message);
    }

    public static void logEmergency(String message) {
    	checkInitialization();
        fLogAgent.log(LogEngine.EMERGENCY_LEVEL, message);
    }
	
}
