package com.ralretia.util;

/*
 * Debug levels of the classes: -Ddebug.<classname>=<level>, 0 when unset.
 */
public class Debug {
	public static int getLevel(String classname) {
		return Integer.getInteger("debug." + classname, 0);
	}
}
