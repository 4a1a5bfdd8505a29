/*
 * Sends one SDK request over HTTP and turns the reply into a Response carrying a ResultCode.
 * execute builds a GET, POST or PUT with auth, content-type and user-agent headers plus an
 * optional JSON or multipart body, runs it, then maps 2xx replies to a parsed model, a string, a
 * raw stream or header values, and sends other replies through createResponseForError to pick a
 * specific code. Cancellation is checked between steps, and cancel() aborts the in-flight request
 * from another thread. The two volatile fields are shared between execute and cancel(), and
 * cleanup shuts the client down on every exit unless the caller was handed a live response stream.
 */
package com.solmetro.valnoro.executor;

import android.content.Context;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.solmetro.gd.apache.http.Header;
import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.HttpClient;
import com.solmetro.gd.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import com.solmetro.gd.apache.http.client.methods.HttpGet;
import com.solmetro.gd.apache.http.client.methods.HttpPost;
import com.solmetro.gd.apache.http.client.methods.HttpPut;
import com.solmetro.gd.apache.http.client.methods.HttpUriRequest;
import com.solmetro.gd.apache.http.entity.ByteArrayEntity;
import com.solmetro.gd.apache.http.entity.EntityTemplate;
import com.solmetro.gd.valnoro.util.upload.FileContentProducer;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.model.BaseModel;
import com.solmetro.valnoro.model.ErrorMessage;
import com.solmetro.valnoro.sdk.R;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.impl.Request;
import com.solmetro.valnoro.watchdoxapi.impl.Response;
import com.solmetro.valnoro.watchdoxapi.impl.ValnoRoAPIType;
import com.solmetro.valnoro.watchdoxapi.utils.JSONMapper;
import com.solmetro.valnoro.watchdoxapi.utils.ParameterVerifier;
import com.valnoro.api.sdk.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

class WebExecutor extends BaseExecutor {

    /**
     * Created anew in each execute call and volatile so cancel() on another thread sees it;
     * cleanup shuts it down and sets it back to null.
     */
    volatile HttpClient mHttpClient = null;
    /**
     * The request currently being built or sent; cancel() takes a snapshot of it and aborts it.
     */
    volatile HttpUriRequest mURIRequest = null;
    /**
     * True only after a 2xx reply has been handed back as an unread InputStream; cleanup then
     * leaves the client open because the caller still reads from its connection.
     */
    private boolean isRequestForInputStream = false;

    /**
     * Returns CANCELLED from any of several checkpoints. MalformedURLException and
     * ProtocolException give NETWORK_ERROR. An IOException gives CANCELLED if the executor was
     * cancelled, else NETWORK_ERROR. Any other Exception gives UNKNOWN. retVal stays null when a
     * 2xx reply has no entity, when the result type is not BaseModel, String or InputStream, or
     * when a non-2xx reply has no entity.
     */
    @Override
    public <T> Response<T> execute(Context context, Request<T> request, String apiBaseUrl, String token) {

        if (isCancelled()) {//first check if executor is already canceled
            return Response.createResponseWithResultCode(request, ResultCode.CANCELLED);
        }

        setExecutorStatus(Executor.ExecutorStatus.EXECUTING);
        Class<T> responseType = request.getResultType();
        Request.RequestType requestType = request.getRequestType();
        String resourcePath = request.getResourcePath();
        String entity = request.getEntityBody();
        MultipartEntityBuilder builder = request.getMultiPartBuilder();
        String headerToReturn = request.getHeaderToReturn();

        Response<T> retVal = null;
        List<String> headers = null;
        try {
            // Third segment of the split path, e.g. "/api/3.0/docs" gives "3.0";
            // setConnectionHeaders uses it to choose the Authorization scheme.
            String commandVersion = getCommandVersion(resourcePath);
            URI uri = new URI(apiBaseUrl + resourcePath);
            mHttpClient = getHttpClient(context);
            // Reset so that a stream returned by an earlier call on this executor does not stop
            // this call's client from being shut down.
            isRequestForInputStream = false;

            //another check if executor is already canceled
            if (isCancelled()) {
                return Response.createResponseWithResultCode(request, ResultCode.CANCELLED);
            }

            //creating request
            if (Request.RequestType.POST.equals(requestType)) {
                mURIRequest = new HttpPost(uri);
            } else if (Request.RequestType.GET.equals(requestType)) {
                mURIRequest = new HttpGet(uri);
            } else if (Request.RequestType.PUT.equals(requestType)) {
                mURIRequest = new HttpPut(uri);
            } else {
                // Only the three verbs are built here; any other type is passed to
                // ParameterVerifier with a false condition.
                ParameterVerifier.verifyBooleanTrue(false, "Only GET, POST and PUT type request are supported");
            }
            // Headers are set before the body; a multipart body below replaces the Content-type
            // chosen here, because setHeader overwrites the existing value.
            setConnectionHeaders(mURIRequest, commandVersion, entity, token, context);
            if (entity != null) {
                // writeJson attaches the body only for POST and PUT, so a GET keeps the
                // Content-type header but sends no entity.
                writeJson(entity, mURIRequest, requestType);
            }

            // The whole multipart body is written into memory and replayed through
            // FileContentProducer. The request is cast to HttpPost, so a builder on a GET or PUT
            // ends in a ClassCastException, which the outer catch maps to UNKNOWN.
            if (builder != null) {
                HttpEntity httpEntity = builder.build();
                ByteArrayOutputStream outstream = new ByteArrayOutputStream();
                httpEntity.writeTo(outstream);
                ByteArrayInputStream instream = new ByteArrayInputStream(outstream.toByteArray());

                FileContentProducer producer = new FileContentProducer(instream);
                EntityTemplate template = new EntityTemplate(producer);
                ((HttpPost) mURIRequest).setHeader(httpEntity.getContentType().getName(), httpEntity.getContentType().getValue());
                ((HttpPost) mURIRequest).setEntity(template);
            }

            if (isCancelled()) {
                return Response.createResponseWithResultCode(request, ResultCode.CANCELLED);
            }
            // getInputStream unwraps only a gzip Content-Encoding.
            mURIRequest.addHeader("Accept-Encoding", "gzip,deflate,sdch");
            HttpResponse response = mHttpClient.execute(mURIRequest);
            // isAborted() covers a cancel() whose abort landed while execute was waiting on the
            // network.
            if (isCancelled() || mURIRequest.isAborted()) {
                return Response.createResponseWithResultCode(request, ResultCode.CANCELLED);
            }
            final int statusCode = response.getStatusLine().getStatusCode();


            try {
                if (statusCode >= 200 && statusCode < 300) {
                    if (headerToReturn == null) {
                        // For 204, createResponseFromString yields an empty-string result only
                        // when the result type is String. Otherwise it returns null and a bare
                        // SUCCESS response is built instead.
                        if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                            setExecutorStatus(Executor.ExecutorStatus.COMPLETED);
                            retVal = createResponseFromString(request, "", statusCode);
                            if (retVal == null) {
                                retVal = new Response<T>(request);
                                retVal.setResultCode(ResultCode.SUCCESS);
                            }
                        } else if (response.getEntity() != null) {
                            InputStream inputStream = getInputStream(response);
                            // When InputStream is the requested type, the stream is returned
                            // unread and isRequestForInputStream keeps cleanup from closing the
                            // connection under it.
                            if (!InputStream.class.isAssignableFrom(responseType)) {
                                String jsonData = getResponseText(inputStream);
                                if (isCancelled()) {
                                    return Response.createResponseWithResultCode(request, ResultCode.CANCELLED);
                                }
                                // BaseModel types are parsed from JSON. String types get the raw
                                // text, with each line ended by '\r'.
                                if (BaseModel.class.isAssignableFrom(responseType)) {
                                    setExecutorStatus(Executor.ExecutorStatus.COMPLETED);
                                    retVal = createResponseForRequest(request, jsonData, statusCode);
                                } else if (String.class.isAssignableFrom(responseType)) {
                                    setExecutorStatus(Executor.ExecutorStatus.COMPLETED);
                                    retVal = createResponseFromString(request, jsonData, statusCode);
                                }
                            } else {
                                retVal = Response.createResponseForInputStreamRequest(request, inputStream);
                                isRequestForInputStream = true;
                            }
                        }
                    } else {
                        // Collects every value of the named header; the first becomes the result
                        // and the full list becomes the header field. If the header is absent,
                        // get(0) throws, and the catch turns that into NETWORK_ERROR.
                        headers = new ArrayList<String>();

                        try {
                            Header[] headersArray = response.getHeaders(headerToReturn);
                            for (int i = 0; i < headersArray.length; i++) {
                                headers.add(headersArray[i].getValue());
                            }

                            setExecutorStatus(Executor.ExecutorStatus.COMPLETED);
                            retVal = createResponseForHeaderRequest(request, headers.get(0), headers);
                        } catch (Throwable t) {
                            setExecutorStatus(Executor.ExecutorStatus.FAILED);
                            return Response.createResponseWithResultCode(request, ResultCode.NETWORK_ERROR);
                        }
                    }

                } else {
                    // A 502 makes NetworkHelper switch to offline mode for a short period before
                    // the error body is mapped.
                    if (statusCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                        NetworkHelper.setWorkOfflineForAShortPeriod(context);
                    }

                    if (response.getEntity() != null) {
                        String jsonData = getResponseText(getInputStream(response));
                        setExecutorStatus(Executor.ExecutorStatus.FAILED);
                        return createResponseForError(request, jsonData, statusCode);
                    }
                }
            } catch (Throwable t) {
                // Any failure while building the success response is turned into an error response
                // from the body. An IOException from this read goes on to the outer IOException
                // catch.
                String jsonData = getResponseText(getInputStream(response));
                setExecutorStatus(Executor.ExecutorStatus.FAILED);
                return createResponseForError(request, jsonData, statusCode);
            }
        } catch (MalformedURLException e) {
            setExecutorStatus(Executor.ExecutorStatus.FAILED);
            return Response.createResponseWithResultCode(request, ResultCode.NETWORK_ERROR);
        } catch (ProtocolException e) {
            setExecutorStatus(Executor.ExecutorStatus.FAILED);
            return Response.createResponseWithResultCode(request, ResultCode.NETWORK_ERROR);
        } catch (IOException e) {
            // An abort from cancel() can surface here as an IOException, so cancellation is
            // checked first and reported as CANCELLED rather than NETWORK_ERROR.
            if (isCancelled()) {
                return Response.createResponseWithResultCode(request, ResultCode.CANCELLED);
            }
            setExecutorStatus(Executor.ExecutorStatus.FAILED);
            return Response.createResponseWithResultCode(request, ResultCode.NETWORK_ERROR);
        } catch (Exception e) {
            setExecutorStatus(Executor.ExecutorStatus.FAILED);
            return Response.createResponseWithResultCode(request, ResultCode.UNKNOWN);
        } finally {
            // Runs on every return path, including the early CANCELLED returns.
            cleanup();
        }
        return retVal;
    }

    /**
     * The untrusted-SSL flag is on only when the string resource is exactly "true"; any other
     * value, including "TRUE", turns it off.
     */
    private HttpClient getHttpClient(Context context) {

        final String allowUntrusted = context.getString(R.string.allow_untrusted_ssl_connections);
        return Util.initHttpClient(false, allowUntrusted.equals("true"));
    }

    /**
     * Wraps the entity content in a GZIPInputStream when Content-Encoding equals "gzip", ignoring
     * case; otherwise the stream is returned as is.
     */
    private InputStream getInputStream(HttpResponse response) throws IllegalStateException, IOException {
        InputStream is;
        is = response.getEntity().getContent();

        // Check for gzip encoding
        Header contentEncoding = response.getFirstHeader("Content-Encoding");
        if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
            is = new GZIPInputStream(is);
        }
        return is;
    }

    /**
     * Shutting down the connection manager releases the connections. Nulling both fields means a
     * later cancel() finds nothing to abort.
     */
    private void cleanup() {
        if (!isRequestForInputStream) {
            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().shutdown();
                mHttpClient = null;
                mURIRequest = null;
            }
        }
    }

    /**
     * Writing json data to request
     *
     * @param jsonData	  Json data that need to be send
     * @param conn		  Httpconnection
     * @param requestType Type of http request
     * @throws java.io.IOException
     */
    private void writeJson(final String jsonData, HttpUriRequest conn, Request.RequestType requestType) throws IOException {
        // getBytes() uses the platform default charset, which is UTF-8 on Android. For GET the
        // body is silently dropped.
        if (Request.RequestType.POST.equals(requestType) || Request.RequestType.PUT.equals(requestType))
            ((HttpEntityEnclosingRequestBase) conn).setEntity(new ByteArrayEntity(jsonData.getBytes()));
    }

    /**
     * Reading response from @InputStream and converting it to String
     *
     * @param responseStream	Inputstream of the response
     * @return Json response String
     */
    private String getResponseText(InputStream responseStream) throws IOException {
        // Decodes with the default charset, so bytes are read as UTF-8 on Android.
        BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
        String line;
        StringBuffer response = new StringBuffer();
        try {
            // Original line ends are replaced by '\r', e.g. "a\nb" becomes "a\rb\r". A cancel
            // stops the loop early, and the partial text is still returned.
            while ((line = reader.readLine()) != null && !isCancelled()) {
                response.append(line);
                response.append('\r');
            }
        } finally {
            // Closes both the reader and the underlying stream, so the response entity cannot be
            // read a second time through the same stream.
            try {
                reader.close();
                if (responseStream != null) {
                    responseStream.close();
                }
            } catch (IOException e) {
                // ignore close failures
            }
        }
        return response.toString();
    }

    /**
     * Setting request headers: content type, authorization and user agent
     *
     * @param conn	         Https connection
     * @param commandVersion API version taken from the resource path
     * @param jsonData       Request body, may be null
     * @param accessToken    Access token, may be null
     * @param context        Context used to build the user agent
     */
    private void setConnectionHeaders(HttpUriRequest conn, String commandVersion, String jsonData, String accessToken, Context context) {
        // Any '{' anywhere marks the body as JSON: "{\"id\":1}" gets application/json, while
        // "a=1&b=2" gets the form-urlencoded type.
        if (jsonData != null) {
            if (jsonData.contains("{"))//json data
                conn.setHeader("Content-type", "application/json");
            else
                conn.setHeader("Content-type", "application/x-www-form-urlencoded");
        }

        if (accessToken != null) {
            // Only versions "3.0" and "4.0" use "Bearer "; every other version, including null
            // from a short path, uses "oauth2 ".
            if (!("3.0".equals(commandVersion) || "4.0".equals(commandVersion))) {
                accessToken = "oauth2 " + accessToken;
            } else {
                accessToken = "Bearer " + accessToken;
            }
            conn.setHeader("Authorization", accessToken.trim());
        }
        String userAgent = ValnoroSDKUtils.getUserAgent(context);
        // Set on every request, with or without a token or body.
        conn.setHeader("user-agent", userAgent);
    }

    /**
     * statusCode is not used; the call delegates with no header list, so the result is null unless
     * the result type is String.
     */
    private <T> Response<T> createResponseFromString(Request<T> request, String jsonData, int statusCode) {
        return createResponseForHeaderRequest(request, jsonData, null);
    }

    /**
     * Creating response with @ResultCode for specified @Request
     *
     * @param request  Request for which a response was received
     * @param jsonData Json response
     * @return  @Response object with @ResultCode that match response
     */
    private <T> Response<T> createResponseForError(Request<T> request, String jsonData, int statusCode) {
        //for error response
        Response<T> rs = new Response<T>(request);
        // If the body does not parse as an ErrorMessage, one is built from the raw text and status
        // code, so the checks below still have an object to read.
        ErrorMessage errorMessage;
        try {
            errorMessage = JSONMapper.getObjectFromJsonData(jsonData, ErrorMessage.class);
        } catch (JsonParseException e) {
            errorMessage = ErrorMessage.createErrorMessage(jsonData, statusCode);
        } catch (JsonMappingException e) {
            errorMessage = ErrorMessage.createErrorMessage(jsonData, statusCode);
        } catch (IOException e) {
            errorMessage = ErrorMessage.createErrorMessage(jsonData, statusCode);
        }
        // A 401 without structured messages is checked for an OAuth body such as
        // {"error":"invalid_token"}, which maps to SESSION_EXPIRE_ERROR. For any other body, no
        // result code is set here and the Response keeps its default.
        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && (errorMessage == null || errorMessage.getMessages() == null)) {

            try {
                JSONObject jo = new JSONObject(jsonData);
                String s = jo.getString("error");
                if ("invalid_token".equals(s)) {
                    rs.setResultCode(ResultCode.SESSION_EXPIRE_ERROR);
                    errorMessage = ErrorMessage.createErrorMessage(jsonData, statusCode);
                    rs.setErrorMessage(errorMessage);
                }
            } catch (JSONException e) {
                // not an OAuth error body
            }

        } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST && (errorMessage == null || errorMessage.getMessages() == null)) {
            // Same OAuth check for 400: an "error" of "invalid_grant" maps to INVALID_OAUTH_GRANT;
            // other bodies leave the code unset.
            try {
                JSONObject jo = new JSONObject(jsonData);
                String s = jo.getString("error");
                if ("invalid_grant".equals(s)) {
                    rs.setResultCode(ResultCode.INVALID_OAUTH_GRANT);
                    errorMessage = ErrorMessage.createErrorMessage(jsonData, statusCode);
                    rs.setErrorMessage(errorMessage);
                }
            } catch (JSONException e) {
                // not an OAuth error body
            }

        } else {
            // Covers a 403, or a 401 whose first message code is 206. Codes 271, 273 and 274 give
            // NO_PERMISSION_FOR_RECIPIENT, 272 gives UNPERMITTED_USER, and anything else gives
            // CREDS_ERROR; e.g. a 403 with code 272 gives UNPERMITTED_USER.
            if ((statusCode == HttpURLConnection.HTTP_FORBIDDEN)
                    || (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && getErrorCode(errorMessage) == 206)) {
                if ((getErrorCode(errorMessage) == 271) || (getErrorCode(errorMessage) == 273) || (getErrorCode(errorMessage) == 274))
                    rs.setResultCode(ResultCode.NO_PERMISSION_FOR_RECIPIENT);
                else {
                    if (getErrorCode(errorMessage) == 272)
                        rs.setResultCode(ResultCode.UNPERMITTED_USER);
                    else
                        rs.setResultCode(ResultCode.CREDS_ERROR);
                }
            } else if ((statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) && getErrorCode(errorMessage) == 104) {
                // Reached only for a 401 that has messages, since the branch above handles a 401
                // without them. A 401 with any code other than 206 or 104 falls through to
                // SERVER_ERROR.
                rs.setResultCode(ResultCode.UNPERMITTED_USER);
            } else if ((statusCode == HttpURLConnection.HTTP_BAD_REQUEST) && getErrorCode(errorMessage) == 125) {
                // The order matters: code 125 is tested first, then the workspace-list API, and
                // only then the generic 400 mapping to DOCUMENT_NOT_FOUND.
                rs.setResultCode(ResultCode.UNKNOWN_DATA_POPULATION_ERROR);
            } else if ((statusCode == HttpURLConnection.HTTP_BAD_REQUEST) && request.getAPIType() == ValnoRoAPIType.GET_WORKSPACE_DOCUMENT_LIST) {
                rs.setResultCode(ResultCode.FOLDER_NOT_FOUND);
            } else if ((statusCode == HttpURLConnection.HTTP_BAD_REQUEST)) {
                rs.setResultCode(ResultCode.DOCUMENT_NOT_FOUND);
            } else {
                // Also reached by 2xx replies sent here from createResponseForRequest, e.g. a 200
                // with an unparsable body gives SERVER_ERROR.
                rs.setResultCode(ResultCode.SERVER_ERROR);
            }
        }

        // Set on every path, so the OAuth branches store the same message twice.
        rs.setErrorMessage(errorMessage);
        return rs;
    }

    /**
     * Code of the first message, or 0 when there is no message. Since 0 matches none of the codes
     * tested above, a reply without messages falls to each branch's default.
     */
    private int getErrorCode(ErrorMessage errorMessage) {
        if (errorMessage != null) {
            if (errorMessage.getMessages() != null) {
                if (errorMessage.getMessages().size() > 0) {
                    return errorMessage.getMessages().get(0).getCode();
                }
            }
        }
        return 0;
    }

    /**
     * Creating response with @ResultCode for specified @Request
     *
     * @param request  Request for which a response was received
     * @param jsonData Json response
     * @return Response object with the parsed result
     */
    private <T> Response<T> createResponseForRequest(Request<T> request, String jsonData, int statusCode) {

        Response<T> rs = new Response<T>(request);

        // SUCCESS is set in advance; if parsing fails, rs is replaced by the error response, which
        // has its own code.
        rs.setResultCode(ResultCode.SUCCESS);

        T responseObject = null;
        try {
            responseObject = JSONMapper.getObjectFromJsonData(jsonData, request.getResultType());
            // The raw JSON is kept for caching only when parsing succeeded.
            rs.setRawInputForCache(jsonData);
        } catch (JsonParseException e) {
            rs = createResponseForError(request, jsonData, statusCode);
        } catch (JsonMappingException e) {
            rs = createResponseForError(request, jsonData, statusCode);
        } catch (IOException e) {
            rs = createResponseForError(request, jsonData, statusCode);
        }


        // With the skip flag, the result stays unset while the code and raw input remain. Without
        // it, an error-path response gets a null result.
        if (!request.isSkipJSONObjectMapper()) {
            rs.setResult(responseObject);
        }

        return rs;
    }

    /**
     * Creating <p>HEADER</p> response.
     *
     * @param request request which invoked the API
     * @param result  result header response
     * @param headers optional headers in case all headers need to be returned
     * @return Response object with HEAD result, or null if the result type is not String
     */
    private <T> Response<T> createResponseForHeaderRequest(Request<T> request, String result, List<String> headers) {
        Response<T> response = new Response<T>(request);
        try {

            // Builds a throwaway instance of the result type to test for String. Types without an
            // accessible no-arg constructor throw; the exception is logged and null is returned,
            // exactly as for a non-String type.
            if (request.getResultType().newInstance() instanceof String) {
                response.setHeaderField(headers);
                response.setResult((T) result);
                response.setResultCode(ResultCode.SUCCESS);
                return response;
            }

        } catch (InstantiationException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (IllegalAccessException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }


    /**
     * split never returns null, so in practice only the length test applies: "/api" gives ["",
     * "api"] and thus null.
     */
    private static String getCommandVersion(String resourcePath) {
        String[] commands = resourcePath.split("/");
        if (commands != null && commands.length > 2) {
            return commands[2];
        }
        return null;
    }

    @Override
    public boolean cancel() {

        // The abort is started only when super.cancel() returns true and a request exists. It runs
        // on a new thread so the caller does not wait on the abort. The local snapshot keeps
        // cleanup's nulling of mURIRequest from affecting the check or the abort.
        boolean isNotCanceledAlready = super.cancel();

        final HttpUriRequest uriRequest = mURIRequest;
        if (isNotCanceledAlready && mHttpClient != null && uriRequest != null) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    uriRequest.abort();
                }
            }).start();
        }

        return isNotCanceledAlready;
    }

    @Override
    public <T> boolean cacheResponse(Context context, Request<T> request, Response<T> response) {
        return false;
    }

}
