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
        initialize(new LogEngine(1)); 
    }

    public static void initialize(LogEngine logAgent) {
    	fLogAgent = logAgent;
    	fInitialized = true;
    }
    
    public static boolean initialize(Properties prop) {
        initialize();
        return fLogAgent.initialize(prop); 
    }
    
    private static void checkInitialization() {
    	if (!fInitialized) {
    		initialize();
    	}
    }
    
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
    
    // levels: 1 debug, 2 info, 3 warning, 4 error, 5 critical, 6 emergency
    public static void logDebug(String classname, String message) {
    	checkInitialization();
        fLogAgent.log(1, classname, message);
    }

    public static void logDebug(String message) {
    	checkInitialization();
        fLogAgent.log(1, message);
    }

    public static void logDebug(String classname, Throwable exception) {
    	checkInitialization();
        fLogAgent.log(1, classname, exception);
    }

    public static void logDebug(Throwable exception) {
    	checkInitialization();
        fLogAgent.log(1, exception);
    }

    public static void logDebug(byte data) {
    	checkInitialization();
        fLogAgent.log(1, data);
    }

    public static void logDebug(byte data[])
	{
    	checkInitialization();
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
	    fLogAgent.log(1, data, offset, length);
	}

    public static void logDebug(String classname, byte data[], int offset, int length)
	{
    	checkInitialization();
	    fLogAgent.log(1, classname, data, offset, length);
	}

    public static void logInfo(String message) {
    	checkInitialization();
        fLogAgent.log(2, message);
    }

    public static void logInfo(Throwable exception) {
    	checkInitialization();
        fLogAgent.log(2, exception);
    }

    public static void logWarning(String message) {
    	checkInitialization();
        fLogAgent.log(3, message);
    }

    public static void logError(String message) {
    	checkInitialization();
        fLogAgent.log(4, message);
    }

    public static void logCritical(String message) {
    	checkInitialization();
        fLogAgent.log(5, message);
    }

    public static void logEmergency(String message) {
    	checkInitialization();
        fLogAgent.log(6, message);
    }
	
}
