package com.solmetro.valnoro.watchdoxapi.impl;

import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.executor.ValnoRoAPIManager;
import com.solmetro.valnoro.model.ErrorMessage;

import java.io.InputStream;
import java.util.List;

/**
 * Class for the response returned by the calls
 * This class will be passed from execution layer to the consumers
 *
 * @param <T> type of class the reasult is expected to be
 */
public class Response<T> {
    /**
     * Related request for the current result object
     */
    private Request<T> mRequest;
    /**
     * Result object
     */
    private T mResult;
    /**
     * Raw input string kept for the cache
     */
    private String mRawInputForCache;
    /**
     * Executor for the current result object
     */
    private ValnoRoAPIManager.ExecutorType mExecutorType;
    /**
     * Resutl code for the current result object associated with the result
     */
    private ResultCode mResultCode;

    private List<String> mHeaderField;

    private ErrorMessage mErrorMessage;

    public ErrorMessage getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(ErrorMessage aErrorMessage) {
        mErrorMessage = aErrorMessage;
    }
    public List<String> getHeaderField() {
        return mHeaderField;
    }

    public void setHeaderField(List<String> aHeaderField) {
        mHeaderField = aHeaderField;
    }

    /**
     * The result code stays null until setResultCode is called.
     */
    public Response(final Request<T> aRequest) {
        mRequest = aRequest;
    }

    public final ResultCode getResultCode() {
        return mResultCode;
    }

    public final void setResultCode(final ResultCode aCode) {
        mResultCode = aCode;
    }

    /*****************
     * Getter + Setter
     ******************/

    public Request<T> getRequest() {
        return mRequest;
    }

    public T getResult() {
        return mResult;
    }

    public void setResult(final T aResult) {
        mResult = aResult;
    }

    public String getRawInputForCache() {
        return mRawInputForCache;
    }

    public void setRawInputForCache(String input) {
        mRawInputForCache = input;
    }

    public void setExecutor(final ValnoRoAPIManager.ExecutorType aExecutorType) {
        mExecutorType = aExecutorType;
    }

    public ValnoRoAPIManager.ExecutorType getExecutor() {
        return mExecutorType;
    }

    /**
     * Creates a response object without result, given Resultcode
     *
     * @param failedRequest - the request im wish to return within the response
     * @param resultCode    - result code for the response
     * @param <T>           - Generic result type
     * @return the created result object
     */
    public static <T> Response<T> createResponseWithResultCode(Request<T> failedRequest, ResultCode resultCode) {
        // Used for failures and cancellations, so callers must check the result code before using
        // the null result.
        Response<T> responseObject = new Response<T>(failedRequest);
        responseObject.setResult(null);
        responseObject.setResultCode(resultCode);

        return responseObject;
    }

    /**
     * Creates a successful response object with the given InputStream as its result
     *
     * @param inputStreamRequest - the request
     * @param inputStream        - stream to be returned
     * @param <T>                - Generic result type
     * @return the created result object
     */
    public static <T> Response<T> createResponseForInputStreamRequest(Request<T> inputStreamRequest, final InputStream inputStream) {
        Response<T> responseObject = new Response<T>(inputStreamRequest);
        // Unchecked cast. T must be InputStream or a supertype of it, or the ClassCastException
        // appears where the caller reads getResult.
        responseObject.setResult((T) inputStream);
        responseObject.setResultCode(ResultCode.SUCCESS);

        return responseObject;
    }
}
