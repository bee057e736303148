/*
 * Swaps System.out or System.err for an in-memory stream while an action runs, then puts the saved
 * stream back and returns the captured text.
 */
package com.ralretia.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/*
 * Test helper: what a piece of code prints on standard output, or on standard error.
 */
public class Stdout {
	/**
	 * Unlike Runnable, run may throw checked exceptions, which pass through to the caller.
	 */
	public interface Action {
		void run() throws Exception;
	}

	public static String of(Action action) throws Exception {
		return capture(false, action);
	}

	public static String err(Action action) throws Exception {
		return capture(true, action);
	}

	/**
	 * Static synchronized, so captures in this class never swap the global stream at the same
	 * time. The finally block restores the stream even when the action throws. ISO-8859-1 maps
	 * each byte to one char both ways.
	 */
	private static synchronized String capture(boolean err, Action action) throws Exception {
		PrintStream saved = err ? System.err : System.out;
		Consumer<PrintStream> redirect = err ? System::setErr : System::setOut;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		redirect.accept(new PrintStream(bytes, true, StandardCharsets.ISO_8859_1));
		try {
			action.run();
		} finally {
			redirect.accept(saved);
		}
		return bytes.toString(StandardCharsets.ISO_8859_1);
	}
}
