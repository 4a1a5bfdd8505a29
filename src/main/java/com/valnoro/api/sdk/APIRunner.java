/*
 * Sends one HTTP call to a configured API server and turns the reply into a stream, a string or a
 * parsed JSON object. Static setters fill shared state first: the base address, the user agent and
 * the SSL trust flag. sendAPIRequest then builds the URL and headers and runs the request through
 * a client from Util.initHttpClient. Before parsing, it rewrites the reply text (class renames,
 * token-expiry checks, server error messages). getStringRepresentation serializes a BaseJson
 * object with the same Jackson resolver, so requests and replies use one mapper per class.
 */
package com.valnoro.api.sdk;

import android.util.Log;

import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmetro.gd.apache.http.Header;
import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.HttpClient;
import com.solmetro.gd.apache.http.client.methods.HttpDelete;
import com.solmetro.gd.apache.http.client.methods.HttpGet;
import com.solmetro.gd.apache.http.client.methods.HttpPost;
import com.solmetro.gd.apache.http.client.methods.HttpPut;
import com.solmetro.gd.apache.http.client.methods.HttpRequestBase;
import com.solmetro.gd.apache.http.entity.ByteArrayEntity;
import com.solmetro.valnoro.WDLog;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.connectors.common.ExternalMessageJson;
import com.valnoro.connectors.common.ExternalMessagesJson;
import com.valnoro.connectors.common.JacksonContextResolver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minidev.json.JSONValue;

import org.apache.commons.lang.StringUtils;

public class APIRunner {
	
	
	/**
	 * Only replies shorter than this many characters are scanned for token-expiry markers, so a
	 * large body that happens to contain those words is not treated as an expired token.
	 */
	public static final int MAX_FAILED_TOKEN_RESPONSE_SIZE = 20042;
	/**
	 * One resolver shared by all calls; it supplies the Jackson mapper for each class, both for
	 * parsing replies and for serializing request bodies.
	 */
	public static final JacksonContextResolver JACKSON_CONTEXT_RESOLVER = new JacksonContextResolver();
	private static String TAG = APIRunner.class.getName();
	/**
	 * Starts false, and nothing in this class changes it, so every Log.i/Log.e guarded by it stays
	 * silent unless it is set elsewhere.
	 */
	private static boolean isLoggingEnabled = false;
	/**
	 * Relative request paths are appended to this value, so it must be set before any call that
	 * passes a path instead of a full URL.
	 */
	public static String apiAddress = null;
	private static boolean allowUntrustedSSL;
	/**
	 * Sent as the user-agent header on every request.
	 */
	private static String userAgent;

	public static void setApiAddress(String wsAddress) {
		apiAddress = wsAddress;
	}

	public static void setUserAgent(String ua) {
		userAgent = ua;
	}

	/**
	 * Set to whether to trust untrusted SSL certificates.
	 * @param allowUntrustedSSL
	 */
	public static void setAllowUntrustedSSL(boolean allowUntrustedSSL) {
		// Read on each request when the HTTP client is built, so a change affects the next call.
		APIRunner.allowUntrustedSSL = allowUntrustedSSL;
	}
	
	/**
	 * Sends one request and shapes the reply by clazz. An InputStream type gets the raw body
	 * stream. A non-BaseJson type gets the body, or the chosen header value, as a string. A
	 * BaseJson type is parsed. I/O errors become ValnoroSDKCommunicationErrorException.
	 */
	public static <T> T  sendAPIRequest(Class<T> clazz,
			APIHttpMethod method, String url, String data,
			String contentType, String ssid, String headerToReturn, String apiVersion) throws ValnoroSDKException{
		// The order of the steps below matters: URL, client, headers, auth, body, execute, read,
		// checks, then parse.
		if(isLoggingEnabled){
			Log.i(TAG, "Beginning API request");
		}
		String returnMessage = null;
		InputStream returnStream = null;
		HttpClient httpClient = null;
		
		try {
			String requestUrl;
			// Example with apiVersion "3.0": the url "/3.0/users" becomes apiAddress+"/3.0/users",
			// and the url "/users" becomes apiAddress+"/3.0/users" as well.
			if(url.startsWith("/"+apiVersion)){
				requestUrl = apiAddress+url;
			}
			else{
				requestUrl = apiAddress+"/"+apiVersion+url;
			}
			// Checked last, so an absolute URL overrides both forms above and ignores apiAddress.
			if(url.toLowerCase().startsWith("http")){//we support full URLs as well
				requestUrl = url;
			}
			
			if(isLoggingEnabled){
				StringBuilder sb = new StringBuilder();
				sb.append("Sending an API request to URL=").append(requestUrl);
				sb.append(", method=").append(method);
				sb.append(", data=").append(data);
				sb.append(", contentType=").append(contentType);
				sb.append(", ssid=").append(ssid != null ? "***" : null);
				sb.append(", headerToReturn=").append(headerToReturn);
				sb.append(", version=").append(apiVersion);
				Log.i(TAG, sb.toString());
			}
			
			// A new client is made for each call; it is closed on every path except when a stream
			// is handed back.
			httpClient =
					Util.initHttpClient(false, allowUntrustedSSL);
			
			HttpRequestBase request = null;
			switch(method){
			case PUT:
				request = new HttpPut(requestUrl);
				break;
			case POST:
				request = new HttpPost(requestUrl);
				break;
			case DELETE:
				request = new HttpDelete(requestUrl);
				break;
			case GET:
			default:
				request = new HttpGet(requestUrl);
				break;
			}

			
			if(data!=null){
				// The content headers are set only when a body is given, and contentType must then
				// be non-null. Plain "application/json" gets an explicit UTF-8 charset to match
				// the bytes encoded below.
				request.setHeader("Content-Type" , contentType.equals("application/json") ? "application/json;charset=UTF-8" : contentType);
				request.setHeader("accept" , "application/json, text/plain, */*");
			}
			
			// A null ssid closes the client and fails at once as an expired token. The anonymous
			// flag sends the request with no Authorization header. Any other value becomes the
			// bearer/oauth2 credential.
			if(ssid==null || ssid.equals(ANNONYMOUS_SSID_FLAG)){//not authenticated
				if(ssid==null){
					if(httpClient instanceof CloseableHttpClient) {
						((CloseableHttpClient) httpClient).close();
					}
					throw new ValnoroSDKTokenExpiredException();
				}
			}
			else{
				String authHeaderFormat = "oauth2 ";
				// Versions 3.0 and 4.0 use the "Bearer " scheme; any other version sends "oauth2
				// ". The trim drops the trailing space if ssid is empty.
				if ("3.0".equals(apiVersion) || "4.0".equals(apiVersion)) {
					authHeaderFormat = "Bearer ";
				}

				request.setHeader( "Authorization", StringUtils.trim(authHeaderFormat+ssid));
			}
			
			// Only PUT and POST carry the body bytes. For GET and DELETE the data only causes the
			// content headers above to be set.
			if(data!=null){
				switch(method){
				case PUT:
					((HttpPut)request).setEntity(new ByteArrayEntity(data.getBytes(StandardCharsets.UTF_8)));
					break;
				case POST:
					((HttpPost)request).setEntity(new ByteArrayEntity(data.getBytes(StandardCharsets.UTF_8)));
					break;
				default:
					break;
				}
			}

			request.setHeader("user-agent", userAgent);

			HttpResponse response = httpClient.execute(request);
			// A 502 status fails before the body is read. Other error statuses go on and are
			// judged by the body text below.
			if (response != null
					&& (response.getStatusLine() != null && response
							.getStatusLine().getStatusCode() == 502)) {
				throw new ValnoRoInternalServerException();
			}

			// The client is not closed on this path: returnStream is non-null, so the finally
			// block skips the close and the caller reads the live content stream.
			if(InputStream.class.isAssignableFrom(clazz)) { // we should return a stream, not reader/text string
				returnStream = response.getEntity().getContent();
				if(isLoggingEnabled){
					Log.i(TAG, "Received an API response as an input stream");
				}
				return (T) returnStream;
			}
			
			//otherwise, we need to convert it to a text string
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line;
            StringBuffer buffer = new StringBuffer();
            while ((line = reader.readLine()) != null) {
            	buffer.append(line);
            }
            reader.close();
            // Headers are grouped by exact, case-sensitive name, and the first value is returned.
            // If the name is absent, the null list makes get(0) throw, and the catch falls back to
            // the body.
            if (headerToReturn!=null) {
            	try {
            		Header[] headers = response.getAllHeaders();
            		Map<String, List<String>> headerNameToValue = new HashMap<String, List<String>>();
            		for (Header header:headers){
            			String headerName = header.getName();
            			String headerValue = header.getValue();
            			
            			List<String> values = headerNameToValue.get(header.getName());
            			if(values==null){
            				values = new LinkedList<String>();
            				headerNameToValue.put(headerName, values);
            			}
            			values.add(headerValue);
            		}
            		
            		List<String> returnValues = headerNameToValue.get(headerToReturn);
            		returnMessage = returnValues.get(0);
            	} catch (Throwable t) {
            		//header not available, fall back to the response body
            		returnMessage = buffer.toString();
            	}
            }
            else{
            	returnMessage = buffer.toString();            
            }
            
            // Closed here because the body is already buffered in memory. The finally block runs
            // the same close again.
            if (httpClient instanceof CloseableHttpClient) {
				((CloseableHttpClient) httpClient).close();
			}

            //Check for invalid_token response
            if (returnMessage.length() < MAX_FAILED_TOKEN_RESPONSE_SIZE
			        && (returnMessage.contains("invalid_token")
                        || returnMessage.contains("Token expired")
                        || returnMessage.contains("Token validation failed")
                    )
			) {
                ValnoroSDKTokenExpiredException tee = new ValnoroSDKTokenExpiredException();
                tee.setErrorText(returnMessage);
                throw tee;
            }
            
            // The server names are mapped to the SDK's WorkspaceInfoJson class before any Jackson
            // type ids are read.
            if(returnMessage.contains("RoomJson")){
            	returnMessage = returnMessage.replaceAll("RoomJson", "WorkspaceInfoJson");
            }
            
            if(returnMessage.contains("ListRoomsByTypeResultJson")){
            	returnMessage = returnMessage.replaceAll("ListRoomsByTypeResultJson", "WorkspaceInfoJson");
            }
            
			ExternalMessagesJson failureJson = null;
			
			// Maps Jackson type ids from the server package to this SDK package. For example,
			// com.confidela.api.json.room.Foo becomes com.valnoro.api.sdk.json.Foo. The pattern
			// needs exact " : " spacing, a trailing comma, and exactly one sub-package level.
			if( StringUtils.contains(returnMessage, "@class") ){
				returnMessage = StringUtils.replace(returnMessage, "\"@class\" : \"com.confidela.api.", "\"@class\" : \"com.valnoro.api.sdk.");
				{//drop the sub-package from JSON class names
					// appendTail and the reassignment run only when at least one match was found;
					// with no match the string stays as it was. In the replacement, the
					// backslashes before the dots are escapes that yield literal dots.
					StringBuffer sb = new StringBuffer();
					Pattern p = Pattern.compile("\"@class\" : \"com\\.valnoro\\.api\\.sdk\\.json(\\.\\p{Alnum}+)\\.(\\p{Alnum}+)\"\\,");
					Matcher m = p.matcher(returnMessage);
					boolean found = false;
					while(m.find()){
						found = true;
						m = m.appendReplacement(sb, "\"@class\" : \"com\\.valnoro\\.api\\.sdk\\.json\\.$2\",");
					}
					if(found){
						m.appendTail(sb);
						returnMessage = sb.toString();
					}
				}
			}
			
			// A body that looks like an error list is parsed as ExternalMessagesJson. If that
			// parse fails, failureJson stays null and the body is treated as a normal reply.
			try{//check if object is a failed JSON operation
				if(returnMessage.contains("exceptions") || returnMessage.contains("\"severity\" : \"ERROR\"")){
					failureJson = JACKSON_CONTEXT_RESOLVER.getContext(ExternalMessagesJson.class).readValue(returnMessage, ExternalMessagesJson.class);
				}
			}
			catch(Exception e){
				//we don't really care what the exception is;
			} 
			
			// Only the first message is raised, as a ValnoroSDKException carrying its action, text
			// and code. Any further messages are only visible in the debug log line.
			if(failureJson!=null && failureJson.getMessages()!=null && !failureJson.getMessages().isEmpty()){
				WDLog.getLog().debug(APIRunner.class, "************* Server error in "+url+" respone: \n"+returnMessage);
				ExternalMessageJson firstException = failureJson.getMessages().iterator().next(); 

				if(isLoggingEnabled){
					StringBuilder sb = new StringBuilder();
					sb.append("Received an API exception with action=").append(firstException.getAction());
					sb.append(", text=").append(firstException.getText());
					sb.append(", code=").append(firstException.getCode());
					Log.i(TAG, sb.toString());
				}
				throw new ValnoroSDKException(firstException.getAction(), firstException.getText(), firstException.getCode());
			}

			Object returnObject = null;
			// Check if the clazz is a JSON class
			if (!BaseJson.class.isAssignableFrom(clazz)) {//not a JSON object, but still need to parse (if required) and then return
				if(isLoggingEnabled){
					Log.i(TAG, "Received an API response text="+returnMessage);
				}

				return (T) returnMessage;
			}

			//Check if the JSON has a cached version class
			Class<?> cacheClazz = null; 
			try {
				// Example: a clazz named FooJson in package p is looked up as
				// p.cached.FooJsonCached. When that class exists, Jackson is skipped and the
				// object is built from the raw text plus a json-smart map.
				cacheClazz = Class.forName(clazz.getPackage().getName() + ".cached." + clazz.getSimpleName() + "Cached");
			} catch (ClassNotFoundException e1) {
				Log.i(TAG, "No cache class for type");
			} catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
			}
			
			try {
				if(cacheClazz!=null){//we have a cached class that can be used to represent the response as a JSON object
					BaseJson instance = (BaseJson)cacheClazz.newInstance();
					// This assumes the reply's top level is a JSON object; any other shape fails
					// the cast and ends in the IllegalStateException below.
					Map<String, ?> json = (Map<String, ?>)JSONValue.parse(returnMessage);
					instance.setJson(returnMessage);
					instance.setMap(json);
					return (T) instance;
				}

				// Only these three version strings are parsed; any other version throws, and the
				// outer catch wraps that error.
				if ("3.0".equals(apiVersion) || "4.0".equals(apiVersion) || "oauth-1.0".equals(apiVersion)) {
					//remove the Transient prefix from class names, except for permission request lists
					if(url.contains("transient")) {
						if (!url.equals("/3.0/transient/workspace/documents/permissions/requests/list") && !url.equals("/3.0/transient/workspace/folder/permissions/requests/list")){
							// Example: "...json.TransientFoo" becomes "...json.Foo", except on the
							// two permission-request list paths, which keep their Transient type
							// names.
							returnMessage = returnMessage.replaceAll(".json.Transient", ".json.");
						}
					}
					
				  // If mapping fails, the mapper is fetched again with a reset class loader and
				  // the parse is retried once. A second failure reaches the catch below.
				  try {
					  //use JACKSON to deserialize object
					  returnObject = JACKSON_CONTEXT_RESOLVER.getContext(clazz).readValue(returnMessage, clazz);
				    } catch (JsonMappingException e) {
				    	WDLog.getLog().printStackTrace(e);
				      //try to get Object Mapper again - might be a class loading problem
				      returnObject = JACKSON_CONTEXT_RESOLVER.getContextAndResetClassLoader(clazz).readValue(returnMessage, clazz);
				    }
					
					BaseJson baseObj = ((BaseJson) returnObject);
					baseObj.setJson(returnMessage);
					
					if(isLoggingEnabled){
						Log.i(TAG, "Received an API response JSON="+returnMessage);
					}
					
				} else {
					if(isLoggingEnabled){
						Log.e(TAG, "Not supporting API calls prior to version 3.0");
					}
					throw new IllegalStateException("Not supporting API calls prior to version 3.0");
				}
			} catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
				if(isLoggingEnabled){
					Log.e(TAG, "Error when parsing response", e);
				}
				throw new IllegalStateException("Response to return: " + returnMessage, e);
			}

			if(returnObject instanceof BaseJson){//this is a base Json can pass it the JSON value
				((BaseJson)returnObject).setJson(returnMessage);
			}

			return (T) returnObject;
		} catch (MalformedURLException e) {
			if(isLoggingEnabled){
				Log.e(TAG, "Error when performing request", e);
			}
			throw new IllegalArgumentException(e);
		} catch (IOException e) {
			if(isLoggingEnabled){
				Log.e(TAG, "Error when performing request", e);
			}
			throw new ValnoroSDKCommunicationErrorException(e);
		} finally{
			if(isLoggingEnabled){
				Log.i(TAG, "Ending API request");
			}
			// The client is closed unless a stream was returned; close errors are only logged so
			// they do not hide the method's own result or exception.
			if (returnStream == null && httpClient instanceof CloseableHttpClient) {
				try {
					((CloseableHttpClient) httpClient).close();
				} catch (IOException e) {
					if(isLoggingEnabled){
						Log.e(TAG, "Error when closing client", e);
					}
				}
			}
		}
	}
	
	/**
	 * Serializes with the same per-class mapper used for parsing. It accepts only the versions
	 * sendAPIRequest parses; other versions throw IllegalStateException, and serialization errors
	 * become IllegalArgumentException.
	 */
	public static String getStringRepresentation(BaseJson json, String apiVersion){
		if ("3.0".equals(apiVersion) || "4.0".equals(apiVersion) || "oauth-1.0".equals(apiVersion)) {
			try {
				ObjectMapper context = JACKSON_CONTEXT_RESOLVER.getContext(json.getClass());
				StringWriter writer = new StringWriter();
				context.writeValue(writer, json);
				return writer.toString();
			} catch (Exception e) {
				Log.e(TAG, "Marshalling Jackson JSON failed", e);
				throw new IllegalArgumentException("JSON marshalling failed");
			}
		}
		else{
			if(isLoggingEnabled){
				Log.e(TAG, "Not supporting API calls prior to version 3.0");
			}
			throw new IllegalStateException("Not supporting API calls prior to version 3.0");
		}
	}
	
	
	
	/**
	 * Passing this value as ssid sends the request with no Authorization header, whereas a null
	 * ssid fails at once as an expired token.
	 */
	public static String ANNONYMOUS_SSID_FLAG = "anonymousSsidFlag";
}
