package com.ralretia.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/*
 * Test helper: what a piece of code prints on standard output, or on standard error.
 */
public class Stdout {
	public interface Action {
		void run() throws Exception;
	}

	public static String of(Action action) throws Exception {
		return capture(false, action);
	}

	public static String err(Action action) throws Exception {
		return capture(true, action);
	}

	private static synchronized String capture(boolean err, Action action) throws Exception {
		PrintStream saved = err ? System.err : System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream stream = new PrintStream(bytes, true, StandardCharsets.ISO_8859_1);
		if (err) {
			System.setErr(stream);
		} else {
			System.setOut(stream);
		}
		try {
			action.run();
		} finally {
			if (err) {
				System.setErr(saved);
			} else {
				System.setOut(saved);
			}
		}
		return bytes.toString(StandardCharsets.ISO_8859_1);
	}
}
