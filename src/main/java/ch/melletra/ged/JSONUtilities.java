/*
 * Sends HTTP requests meant for JSON services and reads their responses as text. write opens a
 * connection, sets the method and headers, and sends any body, then returns the connection without
 * reading it. read must then be called on that same connection to get the response body. Every
 * failure in either step is rethrown as a plain Exception whose message names the URL, with the
 * original cause attached.
 */
package ch.melletra.ged;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class JSONUtilities {
	
	// HTTP Requests Methods
	public enum RequestMethod {
		POST, GET
	}
	 
	public static HttpURLConnection write(String pUrl, RequestMethod pRequestMethod, String pRequestBody, String pToken) throws Exception{
		// A POST without a body sends an empty JSON object
		String requestBody;
		if (pRequestMethod.equals(RequestMethod.POST) && pRequestBody == null) {
			requestBody = "{}";
		} else {
			// Only a GET can keep a null body here, because a POST without one was given "{}"
			// above.
			requestBody = pRequestBody;
		}

		// Open URL
		URL url = null;
		HttpURLConnection con = null;
		try {
			url = new URL(pUrl);
		} catch (MalformedURLException urle) {
			String exception = "Malformed URL while requesting " + pUrl;
			throw new Exception(exception, urle); 
		}

		try {
			con = (HttpURLConnection) url.openConnection();
		} catch (IOException ioe) {
			String exception = "Cannot open connection with host " + pUrl;
			throw new Exception(exception, ioe);
		}

		// Set request method
		try {
			con.setRequestMethod(pRequestMethod.toString());
		} catch (ProtocolException pe) {
			String exception = "Error while setting request method (POST) " + pUrl;
			throw new Exception(exception, pe);
		}

		// Set request parameters
		con.setRequestProperty("Accept","application/json");
		// Without a token, Content-Type is always form-urlencoded. With a token, a bearer header
		// is sent, and the JSON Content-Type is set only for POST, whose body is never null at
		// this point.
		if (pToken == null) {
			con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		} else {
			con.setRequestProperty("Authorization", "bearer " + pToken);
			if (pRequestMethod.equals(RequestMethod.POST) && requestBody != null) {
				con.setRequestProperty("Content-Type","application/json");
			}
		}

		// Write data
		try {
			// Output is enabled only when there is a body, so a GET with a null body sends none;
			// the try-with-resources closes the stream after writing.
			if (requestBody != null) {
				con.setDoOutput(true);
				try(OutputStream os = con.getOutputStream()) {
					byte[] input = requestBody.getBytes("utf-8");
					os.write(input, 0, input.length);			
				}
			}
		} catch (UnsupportedEncodingException e) {
			String exception = "Error while writing " + pUrl + " (UnsupportedEncodingException)";
			throw new Exception(exception, e);
		} catch (IOException ioe) {
			String exception = "Error while writing " + pUrl + " (IOException)";
			throw new Exception(exception, ioe);
		}

		// The response has not been read yet; callers pass this connection to read.
		return con;
	}
		
	public static String read(HttpURLConnection pCon) throws Exception {
		StringBuilder response = null;
		
		if (pCon == null) {
			String exception = "HttpURLConnection is null, cannot read response";
			throw new Exception(exception);
		}
		
		try {
			try (
				BufferedReader br = new BufferedReader(
					new InputStreamReader(pCon.getInputStream(), "utf-8")
				)
			) {
			    response = new StringBuilder();
			    String responseLine = null;
			    // Each line is trimmed and appended with no separator, so "{\n  \"a\": 1\n}"
			    // becomes "{\"a\": 1}".
			    while ((responseLine = br.readLine()) != null) {
			        response.append(responseLine.trim());
			    }
			    
			    // Every successful read also prints the whole response to standard output.
			    System.out.println(response.toString());
			}
		} catch (UnsupportedEncodingException ence) {
			String exception = "Error while reading response for " + pCon.getURL() +  " (UnsupportedEncodingException)";
			throw new Exception(exception, ence);
		} catch (IOException ioe) {
			// The status code and message are fetched separately, each with fallback text, so a
			// failure here still leaves the original IOException as the cause.
			String responseCode = "";
			try {
				responseCode = String.valueOf(pCon.getResponseCode());
			} catch (Exception e) {
				responseCode = "Cannot get response code";
			}
			String responseMessage = "";
			try {
				responseMessage = pCon.getResponseMessage();
			} catch (Exception e) {
				responseMessage = "Cannot get response message";
			}
			String exception = "Error while reading response for " + pCon.getURL() +  " (IOException). Code : " + responseCode + "; response message : " + responseMessage;
			throw new Exception(exception, ioe);
		} catch (Exception e) {
			String exception = "Error while reading response for " + pCon.getURL() +  " (Exception)";
			throw new Exception(exception, e);
		}
		
		// response is non-null here because every failure path above throws.
		return response.toString();
	}

}
