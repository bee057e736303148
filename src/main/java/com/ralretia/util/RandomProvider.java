package com.ralretia.util;

import java.security.Provider;

/**
 * This class is a Java security Provider. 
 * This provider offers a service implementing the 
 * SecureRandom interface using the /dev/urandom device.
 * 
 * Registering this Provider with the Java security system is done using
 * the following code:
 * Security.addProvider(new RandomProvider());
 * 
 * A SecureRandom object can then be fetched like this:
 * secRandom = SecureRandom.getInstance("DevRandom");
 */
public final class RandomProvider extends Provider {
	private static final long serialVersionUID = 2656202249281508393L;

	public RandomProvider() {
		super("DevRandom", 
			  1.0, 
			  "DevRandom: /dev/urandom generator");
		if (DevRandom.isAvailable()) {
			Log.logInfo("DevRandom is available");
			put("SecureRandom.DevRandom", "com.ralretia.util.DevRandom");
		}
		else {
			Log.logWarning("DevRandom is not available");
		}
	}
}
