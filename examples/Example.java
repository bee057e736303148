/*
 * Runs a short tour of the library: an MD5 digest printed as hex, a call to
 * SanityCheckHelper.check, a protobuf message written to JSON and parsed back, one log line at
 * INFO level, and a timeout handler queued on a TimeoutEngine thread. The main thread waits on a
 * latch for that handler before shutting the engine down.
 */
import java.io.StringReader;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.ralretia.util.Log;
import com.ralretia.util.LogEngine;
import com.ralretia.util.PBCache;
import com.ralretia.util.SanityCheckHelper;
import com.ralretia.util.TBMD5MessageDigest;
import com.ralretia.util.TimeoutEngine;
import com.ralretia.util.Utilities;
import com.ralretia.util.pbjson.PB2JSON;

/**
 * The library in use: run it after the build's package step with
 * java -cp "target/classes:target/dependency/*" examples/Example.java
 */
public class Example {
	public static void main(String[] args) throws Exception {
		byte[] digest = new TBMD5MessageDigest().digest("hello".getBytes("US-ASCII"));
		System.out.println("MD5(hello) = " + Utilities.dumpRawBytes(digest));

		System.out.println("filtered: " + SanityCheckHelper.check("Quel con, ce classic"));

		PBCache.Cache cache = PBCache.Cache.newBuilder().setKey("img").setPath("/tmp/img")
				.addEntry(PBCache.Cache.Entry.newBuilder().setPath("logo").setSize(1024)).build();
		StringWriter json = new StringWriter();
		PB2JSON.protobufToJson(cache, json, false);
		System.out.println("JSON: " + json);
		PBCache.Cache parsed = PB2JSON.jsonToProtobuf(PBCache.Cache.class, new StringReader(json.toString()));
		System.out.println("parsed back equal: " + cache.equals(parsed));

		Log.setLevel(LogEngine.INFO_LEVEL);
		Log.logInfo("a log line");

		// Counted down by the handler on the engine's thread, so main can wait for it to run.
		final CountDownLatch ran = new CountDownLatch(1);
		final long start = System.currentTimeMillis();
		TimeoutEngine engine = new TimeoutEngine();
		engine.start();
		// The first argument is an absolute time in milliseconds, here 200 ms after start, not a
		// delay.
		engine.queue(start + 200, new TimeoutEngine.TimeoutHandler() {
			public void run() {
				System.out.println("timeout ran after " + (System.currentTimeMillis() - start) + " ms");
				ran.countDown();
			}

			public void release() {
			}
		});
		// Bounded wait: if the handler never runs, main still reaches shutdown after 5 seconds.
		ran.await(5, TimeUnit.SECONDS);
		engine.shutdown();
	}
}
