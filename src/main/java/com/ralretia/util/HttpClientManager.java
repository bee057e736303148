/*
 * Holds one shared Apache HttpClient, built on the first getInstance call or rebuilt by
 * createInstance. Each build registers http on port 80 and https on port 443 under a
 * ThreadSafeClientConnManager, with browser-compatible cookie handling. The boolean chooses
 * between the default SSL socket factory with strict hostname checks and a factory over an empty
 * trust store that allows any hostname.
 */
package com.ralretia.util;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class HttpClientManager {
	private static HttpClient fClient = null;
	public static HttpClient getInstance() {
		if (fClient == null) {
			createInstance();
		}
		return fClient;
	}
	
	public static void createInstance() {
		// The no-argument form always builds in production mode.
		boolean inProduction = true;
		createInstance(inProduction);
	}
	private static void registerSchemeHTTPS(SchemeRegistry schemeRegistry, boolean productionMode) {
		// Any exception in this block is swallowed, so the client is still built but without an
		// https scheme.
		try {
			SSLContext sslcontext = SSLContext.getInstance("TLS");
			sslcontext.init(null, null, null);
			SSLSocketFactory sf = null;
			if (!productionMode) {
				KeyStore trustStore  = KeyStore.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);
				sf = new SSLSocketFactory(trustStore);
				sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			} else {
				sf = SSLSocketFactory.getSocketFactory();
				sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			}
			schemeRegistry.register(new Scheme("https", sf, 443));
		} catch (Exception e) {}
	}
	
	
	public static void createInstance(boolean production) {
		synchronized(HttpClientManager.class) {
			HttpParams params = new BasicHttpParams();
			HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registerSchemeHTTPS(schemeRegistry, production);
			// Replaces any earlier client in fClient, so every later getInstance call returns this
			// one.
			fClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
		}
	}
}
