/*
 * Checks the static Log facade over a LogEngine: filtering by level, line formats on standard
 * output, hex dumps, exceptions printed with their stack, properties passed to a custom LogWriter,
 * and clamping of levels.
 */
package com.ralretia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LogTest {
	/**
	 * Log keeps one process-wide engine, so resetting it after each test stops a level or writer
	 * from leaking into the next test.
	 */
	@AfterEach
	void restore() {
		Log.initialize();
	}

	@Test
	void linesOnStandardOutput() throws Exception {
		String out = Stdout.of(() -> {
			// At WARNING level the info line is dropped, while warnings and errors pass.
			Log.initialize(new LogEngine(LogEngine.WARNING_LEVEL));
			Log.logInfo("dropped");
			Log.logWarning("kept");
			Log.logError("error");
			// Lowers the threshold on the engine already installed, so the debug calls that follow
			// are printed.
			Log.setLevel(LogEngine.DEBUG_LEVEL);
			Log.logDebug("Worker", "started");
			Log.logDebug(new byte[] {'A', 'B'});
			Log.logInfo(new IllegalStateException("boom"));
		});
		String[] lines = out.split("\n");
		assertEquals("WARNING: kept", lines[0]);
		assertEquals("ERROR  : error", lines[1]);
		assertEquals("DEBUG: Worker: started", lines[2]);
		// Each of the two bytes is shown in hex, ".." fills the six empty slots of the eight-byte
		// row, and the bracket pads with dots. lines[4] is skipped because a dump ends with an
		// empty line, as the next test shows.
		assertEquals("DEBUG: 41 42 .. .. .. .. .. ..  [AB......]", lines[3]);
		assertEquals("INFO: java.lang.IllegalStateException: boom", lines[5]);
		// The exception is followed by its stack trace, which has a frame from this test class.
		assertTrue(lines[6].contains("at com.ralretia.util.LogTest"));
		assertTrue(!out.contains("dropped"));
	}

	@Test
	void classNameHeadsAByteDump() throws Exception {
		String out = Stdout.of(() -> {
			Log.setLevel(LogEngine.DEBUG_LEVEL);
			Log.logDebug("ThisClass", new byte[] {1, 2, 3}, 0, 3);
		});
		// With a class name the heading gets a line of its own. Unprintable bytes 1, 2 and 3 show
		// as spaces in the bracket, and empty slots show as dots.
		assertEquals("DEBUG: ThisClass:\n01 02 03 .. .. .. .. ..  [   .....]\n\n", out);
	}

	@Test
	void propertiesReachTheWriter() {
		Properties seen = new Properties();
		// The writer copies whatever properties it receives, and its true result becomes the
		// engine's return value.
		Log.initialize(new LogEngine(new LogWriter() {
			public boolean initialize(Properties prop) {
				seen.putAll(prop);
				return true;
			}

			public void writeLog(int level, String message) {
			}
		}));
		Properties prop = new Properties();
		prop.setProperty("log.file", "x");
		assertTrue(Log.getLogEngine().initialize(prop));
		assertEquals("x", seen.getProperty("log.file"));
		assertTrue(Log.initialize(prop));
	}

	@Test
	void levelIsClampedToTheKnownRange() {
		LogEngine engine = new LogEngine();
		// Values above the range become EMERGENCY_LEVEL and values below it become DEBUG_LEVEL.
		engine.setLevel(99);
		assertEquals(LogEngine.EMERGENCY_LEVEL, engine.getLevel());
		engine.setLevel(-3);
		assertEquals(LogEngine.DEBUG_LEVEL, engine.getLevel());
	}
}
