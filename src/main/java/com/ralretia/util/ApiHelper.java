/*
 * Sends HTTP requests through the shared client from HttpClientManager and turns their JSON
 * responses into protobuf messages with PB2JSON. Each public generic method builds the request and
 * calls a private overload that returns the response body stream, gunzipped when the response says
 * so. It then parses that stream into the prototype's class and closes it in a finally block. The
 * POST and PUT overloads throw HttpException unless the status is 200 or 201, while the GET
 * overload returns the body whatever the status.
 */
package com.ralretia.util;

import com.ralretia.util.pbjson.PB2JSON;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Class used for communication with the API
 *
 */
public class ApiHelper {
	
    /**
     * Used to define which type of method is associated to the post
     */
    public enum PostMethod {
        
        POST,
        
        PUT
    }
    
	/**
	 * Serializes m to JSON and POSTs it as the body to url after String.format fills in objects;
	 * for example "/users/%s" with "42" becomes "/users/42". The unchecked cast relies on the
	 * parse yielding an instance of the prototype's runtime class.
	 */
	@SuppressWarnings("unchecked")
    public static <T extends GeneratedMessage> T postRequest(String url, Message m, T prototype, ExtensionRegistry registry,  Object...objects) throws IOException, Exception {
        InputStream in = null;
        Message message = prototype.getDefaultInstanceForType();
        try {
            StringWriter out = new StringWriter();
            PB2JSON.protobufToJson(m, out);
            in = postRequest(String.format(url, objects), out.getBuffer().toString());
            message = PB2JSON.jsonToProtobuf(prototype.getClass(), new InputStreamReader(in), registry);			
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return (T) message; 
    }
	
	/**
	 * Form-encoded POST; same as the next overload with PostMethod.POST.
	 */
	public static <T extends GeneratedMessage> T postRequest(String url, T prototype, ExtensionRegistry registry, Map<String, String> parameters, String userAgent) throws IOException, Exception {
	    return postRequest(url, prototype, registry, parameters, userAgent, PostMethod.POST);
	}
	
	/**
	 * Sends parameters as form fields with the given User-Agent, using methodType to choose POST
	 * or PUT, and parses the JSON reply into the prototype's class.
	 */
	@SuppressWarnings("unchecked")
    public static <T extends GeneratedMessage> T postRequest(String url, T prototype, ExtensionRegistry registry, Map<String, String> parameters, String userAgent, PostMethod methodType) throws IOException, Exception {
		InputStream in = null;
		Message message = prototype.getDefaultInstanceForType();
		try {
		    in = postRequest(url, parameters, userAgent, methodType);
			message = PB2JSON.jsonToProtobuf(prototype.getClass(), new InputStreamReader(in), registry);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return (T) message;
	}
	
	/**
	 * Convenience form that always uses POST.
	 */
	private static InputStream postRequest(String url, Map<String, String> parameters, String userAgent) throws HttpException, IOException {
	    return postRequest(url, parameters, userAgent, PostMethod.POST);
	}

	/**
	 * Returns the open, possibly gunzipped body stream; the caller must close it, which the public
	 * postRequest overloads do in their finally blocks.
	 */
	private static InputStream postRequest(String url, Map<String, String> parameters, String userAgent, PostMethod methodType) throws HttpException, IOException {
		HttpClient client = HttpClientManager.getInstance();
		HttpEntityEnclosingRequestBase method = null;

		
        // Any value other than PUT falls through to POST. For PUT, a "json" parameter equal to "1"
        // adds an Accept header, and that parameter is still sent as a form field by the loop
        // below.
        switch (methodType) {
            case PUT:
            method = new HttpPut(url);
            String value = parameters.get("json");
            if ("1".equals(value)) {
                method.setHeader("Accept", "application/json");
            }
            break;

          default:
            method = new HttpPost(url);
            break;
        }
		try {
			// Asks the server for gzip; the Content-Encoding check further down decides whether to
			// wrap the body in a GZIPInputStream.
			method.setHeader("Accept-Encoding", "gzip");
			method.setHeader("User-Agent", userAgent);
			List<NameValuePair> params = new ArrayList<>();
			
			for (String k : parameters.keySet()) {
				params.add(new BasicNameValuePair(k, parameters.get(k)));
			}
			// Each map entry becomes one URL-encoded name=value pair in the request body.
			method.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = client.execute(method);
			StatusLine statusLine = response.getStatusLine();
			HttpEntity responseEntity = response.getEntity();
			
			// The reason phrase of any status other than 200 or 201 becomes the HttpException
			// message, so the caller never sees the body of a failed response.
			if (!isOK(statusLine.getStatusCode())) {
				// We want to release the connection too
				method.abort();
				throw new HttpException(statusLine.getReasonPhrase());
			}
			
            // Uses a substring match, so an encoding value such as "x-gzip" also counts as
            // compressed.
            boolean gzipped = false;
            Header lHeader = responseEntity.getContentEncoding();
            if (lHeader != null) {
                String lValue = lHeader.getValue();
                if (lValue != null) {
                    gzipped = lValue.indexOf("gzip") >= 0;
                }
            }
            InputStream in = null;
            if (gzipped) {
                in = new GZIPInputStream(responseEntity.getContent());
            } else {
                in = responseEntity.getContent();
            }
            return in;

		} finally {
		}
	}

	/**
	 * POSTs a JSON string encoded as UTF-8 with a fixed User-Agent, then applies the same status
	 * check and gzip handling as the form overload.
	 */
	private static InputStream postRequest(String url, String body) throws HttpException, IOException {
        HttpClient client = HttpClientManager.getInstance();
        HttpPost method = new HttpPost(url);
        try {
            method.setHeader("Accept-Encoding", "gzip");
            method.setHeader("User-Agent", "MMOnline-1.0");
            StringEntity re = new StringEntity(body, "UTF-8");
            re.setContentType("application/json");
            method.setEntity(re);
            HttpResponse response = client.execute(method);
            StatusLine statusLine = response.getStatusLine();
            HttpEntity responseEntity = response.getEntity();

            if (!isOK(statusLine.getStatusCode())) {
                // We want to release the connection too
                method.abort();
                throw new HttpException(statusLine.getReasonPhrase());
            }

            boolean gzipped = false;
            Header lHeader = responseEntity.getContentEncoding();
            if (lHeader != null) {
                String lValue = lHeader.getValue();
                if (lValue != null) {
                    gzipped = lValue.indexOf("gzip") >= 0;
                }
            }
            InputStream in = null;
            if (gzipped) {
                in = new GZIPInputStream(responseEntity.getContent());
            } else {
                in = responseEntity.getContent();
            }
            return in;

        } finally {
        }
    }
	
	/**
	 * Only 200 OK and 201 Created count as success; for example, 204 No Content leads the callers
	 * to throw HttpException.
	 */
	private static boolean isOK(int result) {
		if (result == HttpStatus.SC_OK || result == HttpStatus.SC_CREATED) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Issues a GET to url after String.format fills in objects, and parses the JSON body into the
	 * prototype's class, closing the stream afterwards.
	 */
	@SuppressWarnings("unchecked")
    public static <T extends GeneratedMessage> T sendRequest(String url, T prototype, ExtensionRegistry registry, Object...objects) throws IOException, Exception {
	    InputStream in = null;
	    Message m = prototype.getDefaultInstanceForType();
	    try {
            in = sendRequest(String.format(url, objects), null);
            m = PB2JSON.jsonToProtobuf(m.getClass(), new InputStreamReader(in), registry);
        } finally {
            if (in != null) {
                in.close();
            }
        }
	    return (T) m;
	}
	
	/**
	 * Convenience form that passes a null body.
	 */
	private static InputStream sendRequest(String url) throws HttpException, IOException {
        return sendRequest(url, null);
    }
	
	/**
	 * Sends a GET with gzip accepted and a fixed User-Agent, and returns the body stream,
	 * gunzipped when Content-Encoding contains "gzip".
	 */
	private static InputStream sendRequest(String url, byte[] requestBody) throws HttpException, IOException {
	    HttpClient client = HttpClientManager.getInstance();
	    HttpGet method = new HttpGet(url);
	    try {
	        method.setHeader("Accept-Encoding", "gzip");
	        method.setHeader("User-Agent", "MMOnline-1.0");
            HttpResponse response = client.execute(method);
            // The status code is not checked for GET requests
            response.getStatusLine();
            HttpEntity responseEntity = response.getEntity();

            boolean gzipped = false;
            Header lHeader = responseEntity.getContentEncoding();
            if (lHeader != null) {
                String lValue = lHeader.getValue();
                if (lValue != null) {
                    gzipped = lValue.indexOf("gzip") >= 0;
                }
            }
            InputStream in = null;
            if (gzipped) {
                in = new GZIPInputStream(responseEntity.getContent());
            } else {
                in = responseEntity.getContent();
            }
            return in;
	    } finally {
	    }
	    
	}
	
}
