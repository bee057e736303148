/*
 * Keeps a static two-level registry from a type to a map from names to class names, and creates
 * objects from it by reflection. The tables are filled from properties files whose keys have the
 * form "type.name" and whose values are class names, or by direct calls to addAssociativeMapping.
 * init loads classfactory.properties from the system class path. Lookups return null or false when
 * the type or the name is absent.
 */
package com.ralretia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The AssociativeClassFactory provides a mechanism to associate a names/keys with classnames, and build objects from them
 */
public final class AssociativeClassFactory {
	private static final String DEFAULT_PROPERTIES_FILE = "classfactory.properties";

	/*
	 * The type table is a hashtable that maps types to a table containing class names associated to names that describe
	 * the mapping
	 */
	private static Hashtable fTypeTable = new Hashtable();

	public static final void init() {
		addAssociativeProperties(DEFAULT_PROPERTIES_FILE);
	}

	public static final void addAssociativeProperties(String fileName) {
		try (InputStream inputStream = ClassLoader.getSystemResourceAsStream(fileName)) {
			addAssociativeProperties(inputStream);
		} catch (IOException ioe) {
			Log.logDebug(ioe);
		}
	}

	public static final void addAssociativeProperties(File fileName) {
		try (InputStream inputStream = new FileInputStream(fileName)) {
			addAssociativeProperties(inputStream);
		} catch (IOException ioe) {
			Log.logDebug(ioe);
		}
	}

	/**
	 * Leaves the stream open for the caller, which the file and resource overloads close through
	 * try-with-resources; IOException is only logged.
	 */
	public static final void addAssociativeProperties(InputStream inputStream) {

		try {
			Properties properties = new Properties();
			properties.load(inputStream);

			for (Iterator keys = properties.keySet().iterator(); keys.hasNext();) {
				String key = (String) keys.next();
				// The key "widget.button" gives type "widget" and name "button". In "a.b.c" only
				// "a" and "b" are used, and a key without a dot makes nextToken throw
				// NoSuchElementException, which is not caught here.
				StringTokenizer tokenizer = new StringTokenizer(key, ".");
				String type = tokenizer.nextToken();
				String name = tokenizer.nextToken();
				String value = properties.getProperty(key);
				addAssociativeMapping(type, name, value);
			}
		} catch (IOException ex) {
			Log.logDebug(ex);
		}
	}

	/**
	 * Creates the inner table on first use of a type; a later mapping with the same type and name
	 * replaces the earlier class name.
	 */
	public static void addAssociativeMapping(String mappingType, String mappingName, String className) {
		Hashtable classTable = null;

		if (!fTypeTable.containsKey(mappingType)) {
			classTable = new Hashtable();
			fTypeTable.put(mappingType, classTable);
		} else {
			classTable = (Hashtable) fTypeTable.get(mappingType);
		}

		classTable.put(mappingName, className);
	}

	/**
	 * The order of the returned types follows Hashtable iteration, which is unspecified.
	 */
	public static String[] getTypes() {
		int count = fTypeTable.size();
		String[] types = new String[count];

		System.arraycopy(fTypeTable.keySet().toArray(), 0, types, 0, count);

		return types;
	}

	public static String[] getKeys(String type) {
		Hashtable table = (Hashtable) fTypeTable.get(type);
		if (table == null)
			return null;
		int count = table.size();
		String[] keys = new String[count];

		System.arraycopy(table.keySet().toArray(), 0, keys, 0, count);

		return keys;
	}

	public static String getClassName(String type, String key) {
		Hashtable classTable = (Hashtable) fTypeTable.get(type);

		if (classTable == null)
			return null;

		return (String) classTable.get(key);
	}

	public static boolean canMap(String type, String key) {
		Hashtable classTable = (Hashtable) fTypeTable.get(type);

		if (classTable == null)
			return false;
		if (classTable.get(key) == null)
			return false;

		return true;
	}

	/**
	 * Returns null when the type or name is unknown or instantiation fails; a failure is logged,
	 * not thrown.
	 */
	public static Object getInstance(String type, String key) {
		Object object = null;
		Hashtable classTable = (Hashtable) fTypeTable.get(type);

		if (classTable == null) {
			return null;
		}

		try {
			String className = (String) classTable.get(key);
			if (className == null) {
				return null;
			}
			// Class names containing '$' go through getConstructor with no parameters, which finds
			// only a public no-arg constructor. Other names use Class.newInstance. A class without
			// such a constructor fails and yields null.
			if (className.indexOf('$') != -1) // handle inner classes
			{
				Class innerClass = Class.forName(className);
				Object initArgs[] = {};
				Class paramTypes[] = {};
				Constructor innerConstructor = innerClass.getConstructor(paramTypes);
				object = innerConstructor.newInstance(initArgs);
			} else {
				object = Class.forName(className).newInstance();
			}
		} catch (Exception ex)
		{
			Log.logDebug(ex);
			Log.logError(ex.getMessage());
		}

		return object;
	}

}
