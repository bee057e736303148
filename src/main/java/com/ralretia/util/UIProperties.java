package com.ralretia.util;

import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The is an improved version of java properties. It allows for file inclusion, macro definition and expansion,
 * and queries for specific properties with type defaults.
 * see java.util.Properties
 *
 */
public class UIProperties {

	private static Logger log = LoggerFactory.getLogger(UIProperties.class);

	/**
	 * Insertion-ordered, so getKeys and getValues follow file order. A repeated key overwrites the
	 * value but keeps its first position.
	 */
	private LinkedHashMap<String, String> content = Maps.newLinkedHashMap();

	/**
	 * Splits on a comma plus any whitespace after it, but not before it: "a, b ,c" gives ["a", "b
	 * ", "c"].
	 */
	public static final String COMA_SEPARATED_NAMES = ",\\s*";

	public UIProperties() {
		super();
	}

	public UIProperties(InputStream in, String encoding) throws IOException {
		load(in, encoding);
	}

	/**
	 * Each top-level load starts an empty macro table. Included files share it through the
	 * three-argument load.
	 */
	public void load(InputStream in, String encoding) throws IOException {
		Map<String, Map<String, String>> macros = new HashMap<String, Map<String, String>>();

		load(in, encoding, macros);
	}

	/**
	 * Lines are handled in order, so a macro must be defined before any usemacro that names it.
	 */
	public void load(final InputStream in, final String encoding, Map<String, Map<String, String>> macros) throws IOException {
		String macroname = null;
		BufferedReader reader;

		if (encoding != null)
			reader = new BufferedReader(new InputStreamReader(in, encoding));
		else
			reader = new BufferedReader(new InputStreamReader(in));

		String line;
		do {
			line = reader.readLine();
			if (line != null) {
				// A comment marker counts only in the first column. An indented "# x=y" is still
				// read as a key.
				if (line.length() > 0 && (line.charAt(0) == ';' || line.charAt(0) == '#' || line.charAt(0) == '!')) {
					continue;
				}

				// Directives are matched case-insensitively on the trimmed line, but their
				// argument is taken from the original line.
				String includeTest = line.toLowerCase().trim();

				// The keyword must be followed by whitespace or a quote, so a key such as
				// "includes=x" falls through to key/value parsing.
				if (includeTest.matches("include[\\s\"'].*")) {
					String filename = extractArgument("include", line);
					if (filename != null) {
						InputStream includee = null;
						try {
							// If neither a file nor a resource is found, the stream is null. The
							// nested load then fails, and the include is logged and skipped.
							includee = openResourcesAsSteam(filename);
							// Passes the same encoding and macro table, so macros defined in an
							// included file are visible afterwards.
							load(includee, encoding, macros);
						} catch (Exception e) {
							// if fail to load the file, log an error message and continue processing.
							log.error("Could not load property file: "+filename,e);
						} finally {
							if (includee != null)
								includee.close();
						}
					}
				} else {
					if (includeTest.matches("macro[\\s\"'].*")) {
						macroname = extractArgument("macro", line);
						macros.put(macroname, new LinkedHashMap<String, String>());
					}

					if (includeTest.startsWith("endmacro")) {
						macroname = null;
					}

					if (includeTest.matches("usemacro[\\s\"'].*")) {
						String macroarg = extractArgument("usemacro", line);
						String macro = null;
						// The first comma token is the macro name and the rest are format
						// arguments. For example, usemacro "m, db, localhost" with body
						// "%1$s.host=%2$s" yields db.host=localhost.
						StringTokenizer token = new StringTokenizer(macroarg == null ? "" : macroarg, ",");

						if (token.hasMoreElements())
							macro = token.nextToken().trim();

						Object[] args = new String[token.countTokens()];
						int i = 0;
						while (token.hasMoreElements()) {
							args[i++] = token.nextToken().trim();
						}

						Map<String, String> map = macros.get(macro);

						if (map != null) {
							for (String key : map.keySet()) {
								try {
									// Both key and value go through String.format. An entry that
									// fails to format is logged and skipped, and the other entries
									// still expand.
									String newkey = String.format(key, args);
									String value = String.format(map.get(key), args);
									putValue(newkey, value);
								} catch (Exception e) {
									log.error("Could not expand {} with value(s) {}", key, args);
									log.error("Due to exception: ", e);
								}
							}
						} else {
							// Inside an included file this is caught by the include handler and
							// logged. At top level it ends the whole load.
							throw new IllegalArgumentException("Macro: " + macro + " has not been defined");
						}
					} else {
						// Splits at the first '=', so values may contain '='. Lines without '='
						// are ignored, macro and endmacro lines included.
						int index = line.indexOf("=");
						if (index != -1) {
							String keyStr = line.substring(0, index).trim();
							// Escapes are converted in the value only; the key is kept as written.
							String valueStr = convert(line.substring(index + 1).trim());

							// if we are in a macro definition, then we only put within the map.
							// only when this is not the case do we continue on and do the actual
							// put
							if (macroname != null) {
								// Inside a macro body, entries are stored unexpanded in the macro
								// map and never reach content.
								Map<String, String> map = macros.get(macroname);
								map.put(keyStr, valueStr);
							} else {
								putValue(keyStr, valueStr);
							}
						}
					}
				}
			}
		} while (line != null);
	}

	/**
	 * Tries the filesystem first, then the classpath with the same path. Returns null if neither
	 * exists. A SecurityException on the file check falls through to the classpath.
	 */
	public InputStream openResourcesAsSteam(String filename) throws IOException, FileNotFoundException {
		InputStream in = null;
		File file = new File(filename);
		try {
			if (file.exists()) {
				in = new FileInputStream(file);
			}
		} catch (SecurityException se) {

		}

		if (in == null)
			in = getClass().getClassLoader().getResourceAsStream(file.getPath());

		return in;
	}

	private void putValue(String keyStr, String valueStr) {

		content.put(keyStr, valueStr);
	}

	/**
	 * Returns the text between the first quote after the keyword and the next quote of either
	 * kind. For example, include "a.props" gives a.props. It returns null for "" or when there are
	 * no quotes, and an unclosed quote runs to the end of the line.
	 */
	private String extractArgument(String keyword, String line) {
		String test = line.trim();
		String quotes = "\"'";

		int includeeBegin = 0;
		int includeeEnd = 0;

		// first advance after directive
		int i = 0;
		// Skips by keyword length, so any letter case of the keyword is passed over.
		for (i = keyword.length(); i < test.length(); i++) {
			if (quotes.indexOf(test.charAt(i)) != -1) {
				break;
			}
		}

		includeeBegin = i + 1;

		for (i = includeeBegin; i < test.length(); i++) {
			if (quotes.indexOf(test.charAt(i)) != -1) {
				break;
			}
		}
		includeeEnd = i;

		if (includeeEnd == includeeBegin)
			return null;

		return test.substring(includeeBegin, includeeEnd);
	}

	public void put(Object keyObj, Object valueObj) {

		// Non-String keys or values throw ClassCastException.
		content.put((String) keyObj, (String) valueObj);
	}

	public Object get(Object keyObj) {
		return content.get(keyObj);
	}

	public String getProperty(String keyStr) {
		return content.get(keyStr);
	}

	/**
	 * @param property
	 *            the property you are looking for
	 * @param name
	 *            the specialized name of the object
	 * @param type
	 *            the general type of the object
	 * @return the value of "name.property", or else of "default.type.property"
	 */
	public String getPropertyOrDefault(String property, String name, String type) {
		// The name-specific key wins. For property "port", name "db" and type "server", "db.port"
		// is tried before "default.server.port".
		if (content.containsKey(name+"."+property))
			return content.get(name+"."+property);
		return content.get("default." + type + "." + property);
	}

	/**
	 * @param key
	 *            the property you are looking for
	 * @return the value for the property, null if no value.
	 */
	public String getString(String key) {
		return getProperty(key);
	}

	/**
	 * Will return true if the value for the specified property is one of "true", "yes", "on", or "1" false otherwise.
	 *
	 * @param key
	 *            the property name.
	 * @return the boolean representation for this property value. false if the property value is null
	 */
	public boolean getBoolean(String key) {
		String val = getProperty(key);
		// Any other value, including unrecognised text, gives false.
		if (val != null && (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("yes") || val.equalsIgnoreCase("on") || val.equalsIgnoreCase("1"))) {
			return true;
		}
		return false;
	}

	/**
	 * Will return true if the value for the specified property is one of "true", "yes", "on", or "1" false otherwise.
	 *
	 * This uses getPropertyOrDefault instead of getProperty but returns false if property is missing.
	 *
	 * This getBoolean has been marked deprecated because it is better to have a default value to use when reading an option
	 *
	 * @param property
	 *            the property you are looking for
	 * @param name
	 *            the specialized name of the object
	 * @param type
	 *            the general type of the object
	 * @return the boolean representation for this property value. false if the property value is null
	 */
	@Deprecated
	public boolean getBoolean(String property, String name, String type) {
		return getBoolean(property, name, type, false);
	}

	/**
	 * Will return true if the value for the specified property is one of "true", "yes", "on", or "1",
	 * false if it is one of "false", "no", "off", or "0".
	 *
	 * This uses getPropertyOrDefault instead of getProperty.
	 *
	 * @param property
	 *            the property you are looking for
	 * @param name
	 *            the specialized name of the object
	 * @param type
	 *            the general type of the object
	 * @param defaultValue
	 *            if the property value is null or unknown, this is the default value to use
	 * @return the boolean representation for this property value. defaultValue if the property value is null or unknown
	 */
	public boolean getBoolean(String property, String name, String type,boolean defaultValue) {
		String val = getPropertyOrDefault(property, name, type);
		if (val != null)
		{
			if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("yes") || val.equalsIgnoreCase("on")
					|| val.equalsIgnoreCase("1")) {
				return true;
			} else if (val.equalsIgnoreCase("false") || val.equalsIgnoreCase("no") || val.equalsIgnoreCase("off")
					|| val.equalsIgnoreCase("0")) {
				return false;
			} else {
				// An unrecognised value is logged, and the default is used as if the key were
				// absent.
				log.error("Unknown boolean value {} = {}. Using default value : "+defaultValue, name, val);
			}
		}

		return defaultValue;
	}

	/**
	 * Convert the string value into an int. If there is no value for the specified property def is returned.
	 *
	 * @param key
	 *            the property name.
	 * @param def
	 *            the default value to return in case there is no value in the UIProperties.
	 * @return the int value corresponding to the specified property name or def
	 */
	public int getInt(String key, int def) {
		String val = getProperty(key);
		if (val != null) {
			// The default covers only a missing key. A non-numeric value throws
			// NumberFormatException.
			return Integer.parseInt(val);
		}
		return def;
	}

	/**
	 * Convert the string value into an int. If there is no value for the specified property def is returned.
	 *
	 * This uses getPropertyOrDefault instead of getProperty.
	 *
	 * @param property
	 *            the property you are looking for
	 * @param name
	 *            the specialized name of the object
	 * @param type
	 *            the general type of the object
	 * @param def
	 *            the default value to return in case there is no value in the UIProperties.
	 * @return the int value corresponding to the specified property name or def
	 */
	public int getInt(String property, String name, String type, int def) {
		String val = getPropertyOrDefault(property, name, type);
		if (val != null) {
			return Integer.parseInt(val);
		}
		return def;
	}

	/**
	 * Convert the string value into a float. If there is no value for the specified property def is returned.
	 *
	 * @param key
	 *            the property name.
	 * @param def
	 *            the default value when there is no value.
	 * @return the float value corresponding to the specified property name or default value if there is no value.
	 */
	public float getFloat(String key, float def) {
		String val = getProperty(key);
		if (val != null) {
			return Float.parseFloat(val);
		}
		return def;
	}

	/**
	 * Convert the string value into a float. If there is no value for the specified property def is returned.
	 *
	 * This uses getPropertyOrDefault instead of getProperty.
	 *
	 * @param property
	 *            the property you are looking for
	 * @param name
	 *            the specialized name of the object
	 * @param type
	 *            the general type of the object
	 * @param def
	 *            the default value when there is no value.
	 * @return the float value corresponding to the specified property name or default value if there is no value.
	 */
	public float getFloat(String property, String name, String type, float def) {
		String val = getPropertyOrDefault(property, name, type);
		if (val != null) {
			return Float.parseFloat(val);
		}
		return def;
	}

	/**
	 * Convert the string value into a double. If there is no value for the specified property def is returned.
	 *
	 * This uses getPropertyOrDefault instead of getProperty.
	 *
	 * @param property
	 *            the property you are looking for
	 * @param name
	 *            the specialized name of the object
	 * @param type
	 *            the general type of the object
	 * @param def
	 *            the default value when there is no value.
	 * @return the double value corresponding to the specified property name or default value if there is no value.
	 */
	public double getDouble(String property, String name, String type, double def) {
		String val = getPropertyOrDefault(property, name, type);
		if (val != null) {
			return Double.parseDouble(val);
		}
		return def;
	}

	/**
	 * Will break the string value for the desired key along commas ({@link #COMA_SEPARATED_NAMES}),
	 * dropping the spaces after each comma.
	 *
	 * @param key
	 *            the key to split within the properties.
	 * @return an array of string, empty if there is no value
	 */
	public String[] getStrings(String key) {
		return getStrings(key, new String[0]);
	}

	/**
	 * Will break the string value for the desired key along commas ({@link #COMA_SEPARATED_NAMES}),
	 * dropping the spaces after each comma.
	 *
	 * @param key
	 *            the key to split within the properties.
	 * @param def
	 *            the value to return when there is no value.
	 * @return an array of string
	 */
	public String[] getStrings(String key, String[] def) {
		String val = getProperty(key);
		if (val != null) {
			// An empty value gives a one-element array holding "", and trailing empty pieces are
			// dropped.
			return val.split(COMA_SEPARATED_NAMES);
		}
		return def;
	}

	/**
	 * Will break the string value for the desired key along commas ({@link #COMA_SEPARATED_NAMES}),
	 * dropping the spaces after each comma.
	 *
	 * This uses getPropertyOrDefault instead of getProperty.
	 *
	 * @param key
	 *            the property you are looking for
	 * @param name
	 *            the specialized name of the object
	 * @param type
	 *            the general type of the object
	 * @param def
	 *            the value to return when there is no value.
	 * @return an array of string
	 */
	public String[] getStrings(String key, String name, String type, String[] def) {
		String val = getPropertyOrDefault(key, name, type);
		if (val != null) {
			return val.split(COMA_SEPARATED_NAMES);
		}
		return def;
	}

	public boolean containsKey(Object keyObj) {
		return content.containsKey(keyObj);
	}

	public void clear() {
		content.clear();
	}

	public boolean remove(Object keyObj) {
		if (content.containsKey(keyObj)) {
			content.remove(keyObj);
			return true;
		}
		return false;
	}

	public Enumeration<String> getKeys() {
		// Iterates the live key set, so changing content while enumerating fails.
		return Collections.enumeration(content.keySet());
	}

	public Enumeration<String> getValues() {
		return Collections.enumeration(content.values());
	}

	/**
	 * Converts encoded \\uxxxx to unicode chars and changes special saved chars to their original forms
	 */
	private String convert(String value) {
		char aChar;
		StringBuffer outBuffer = new StringBuffer();

		if (value != null) {
			int len = value.length();
			for (int x = 0; x < len;) {
				// An unknown escape keeps the escaped character: "\=" gives "=" and "\\" gives one
				// backslash.
				aChar = value.charAt(x++);
				if (aChar == '\\') {
					// a backslash that ends the value stays as it is
					aChar = x < len ? value.charAt(x++) : '\\';
					if (aChar == 'u') {
						// Read the xxxx
						int value1 = 0;
						for (int i = 0; i < 4; i++) {
							if (x >= len)
								throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
							aChar = value.charAt(x++);
							switch (aChar) {
							case '0':
							case '1':
							case '2':
							case '3':
							case '4':
							case '5':
							case '6':
							case '7':
							case '8':
							case '9':
								value1 = (value1 << 4) + aChar - '0';
								break;
							case 'a':
							case 'b':
							case 'c':
							case 'd':
							case 'e':
							case 'f':
								value1 = (value1 << 4) + 10 + aChar - 'a';
								break;
							case 'A':
							case 'B':
							case 'C':
							case 'D':
							case 'E':
							case 'F':
								value1 = (value1 << 4) + 10 + aChar - 'A';
								break;
							default:
								throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
							}
						}
						outBuffer.append((char) value1);
					} else {
						if (aChar == 't')
							aChar = '\t';
						else if (aChar == 'r')
							aChar = '\r';
						else if (aChar == 'n')
							aChar = '\n';
						else if (aChar == 'f')
							aChar = '\f';
						outBuffer.append(aChar);
					}
				} else
					outBuffer.append(aChar);
			}
		}
		return outBuffer.toString();
	}

	public void putAll(UIProperties other) {
		// Copies entries from other, replacing equal keys here. The other instance is not changed.
		content.putAll(other.content);
	}
}
