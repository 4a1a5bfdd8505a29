package com.solmetro.valnoro.watchdoxapi.impl;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;

import com.android.internal.http.multipart.MultipartEntity;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.executor.ValnoRoAPIManager;
import com.solmetro.valnoro.model.BaseModel;
import com.solmetro.valnoro.watchdoxapi.Sort;
import com.solmetro.valnoro.watchdoxapi.utils.JSONMapper;

import java.util.EnumSet;
import java.util.Map;

/**
 * Class which will be passed by cosumer to initiate the Remote calls <br>
 * This Object will be passed by execution layers to the consumer
 *
 * @param <T> type of class the reasult is expected to be
 */
public class Request<T> {

    /**
     * Request Method type GET, POST etc.
     *
     * @see RequestType
     */
    private RequestType mRequestType;
    /**
     * Request URI
     */
    private String mApiPath;
    /**
     * Body of the request
     */
    private String mEntityBody;

    /**
     * Header field of the request
     */
    private String mHeaderToReturn;
    /**
     * Sub-Request executors to override default / generic execution behavior
     */
    private final EnumSet<ValnoRoAPIManager.ExecutorType> mPreferredExecutors;

    /**
     * Defaults to OTHER in the constructor.
     */
    private ValnoRoAPIType mAPIType;

    private boolean isSkipJSONObjectMapper;

    private final Class<T> mResultType;

    private boolean mSkipCacheEnabled = false;

    private boolean isUserInitiated = false;

    private ValnoRoAPIManager mValnoRoAPIManager;

    private int mOffset;
    private int mLimit;
    private Sort mSort;
    private Map mExtras;
    private MultipartEntityBuilder mMultiPartBuilder;
    private MultipartEntity multipartEntity;
    private BaseModel mEntityModel;
    private Account mAccount;


    /**
     * enables all executors and sets the API type to OTHER
     *
     * @param aresultType type of the result
     */
    public Request(final Class<T> aresultType) {
        mResultType = aresultType;
        // Every executor is enabled by default. setPreferredExecutor narrows this to one.
        mPreferredExecutors = EnumSet.allOf(ValnoRoAPIManager.ExecutorType.class);
        mAPIType = ValnoRoAPIType.OTHER;
    }

    public Class<T> getResultType() {
        return mResultType;
    }

    /**
     * Any of the running request given by cosumer is possible to cancel there executions
     */
    public void cancelRequest() {
        // Does nothing until an execute call has created the manager.
        if (mValnoRoAPIManager != null) {
            mValnoRoAPIManager.cancelRequestExecution();
        }
    }

    /**
     * Verifies wheter the current request execution has been cancelled.
     *
     * @return true if the channel is cancelled, false otherwise.
     */
    public boolean isCancelled() {
        // Always false before any execute call.
        return mValnoRoAPIManager != null && mValnoRoAPIManager.isCancelled();
    }

    /**
     * Executes the request for the set account
     *
     * @param context caller context
     * @return response for current request
     */
    public Response<T> execute(Context context) {

        // The manager is created once and kept, so cancelRequest and isCancelled reach the same
        // instance that runs the request.
        if (mValnoRoAPIManager == null) {
            //create a ValnoRo API manager and delegate to it
            mValnoRoAPIManager = new ValnoRoAPIManager();
        }

        // Without an account no call is made. The caller gets a CANCELLED response with a null
        // result.
        if(mAccount != null){
            return mValnoRoAPIManager.executeRequest(context, this, mAccount);
        }else{
            Log.e("AccountError", "Account is null");
            return Response.createResponseWithResultCode(this, ResultCode.CANCELLED);
        }
    }

    public Response<T> execute(Context context, String accessToken) {
        // A null endpoint is passed through to the manager.
        return execute(context,null,accessToken);
    }

    // Only executes when no API manager exists yet, otherwise returns null.
    public Response<T> execute(Context context, String endPoint, String accessToken) {

        // A second call, or a call after execute(Context) has created the manager, returns null
        // instead of a Response.
        if (mValnoRoAPIManager == null) {
            mValnoRoAPIManager = new ValnoRoAPIManager();
            return mValnoRoAPIManager.executeRequest(context, this, accessToken, endPoint);
        }

        return null;
    }

    public RequestType getRequestType() {
        return mRequestType;
    }

    public void setRequestType(final RequestType aRequestType) {
        mRequestType = aRequestType;
    }

    public void setResourcePath(final String aSubPath) {
        mApiPath = aSubPath;
    }

    public String getResourcePath() {
        return mApiPath;
    }

    public void setEntity(BaseModel baseModel) {
        // setEntity, setRequestBody and setEntityBody all write the same field, so the last call
        // wins.
        String jsonDataFromObject = JSONMapper.getJsonDataFromObject(baseModel);
        setEntityBody(jsonDataFromObject);
    }

    public void setRequestBody(String aRequestBody){
        setEntityBody(aRequestBody);
    }

    public String getEntityBody() {
        return mEntityBody;
    }

    public void setEntityBody(String aEntityBody) {
        mEntityBody = aEntityBody;
    }
    /*****************
     * Getter + Setter
     ******************/

    public String getHeaderToReturn() {
        return mHeaderToReturn;
    }

    public void setHeaderToReturn(String aHeaderToReturn) {
        mHeaderToReturn = aHeaderToReturn;
    }

    /**
     * Returns the live set rather than a copy. Changing it changes which executors the request
     * uses.
     */
    public EnumSet<ValnoRoAPIManager.ExecutorType> getRequestExecutors() {
        return mPreferredExecutors;
    }

    /**
     * Disables all execution layers and allows usage of only the specified execution layer
     *
     * @param aExecutorType - enum value of the common channel to which communication should happen
     */
    public void setPreferredExecutor(final ValnoRoAPIManager.ExecutorType aExecutorType) {
        // Clearing first leaves exactly one executor enabled.
        mPreferredExecutors.clear();
        mPreferredExecutors.add(aExecutorType);
    }


    public ValnoRoAPIType getAPIType() {
        return mAPIType;
    }

    public void setAPIType(ValnoRoAPIType mAPIType) {
        this.mAPIType = mAPIType;
    }

    public enum RequestType {
        GET, POST, PUT, DELETE
    }

    public void setSkipCache(boolean aSkipCache) {
        mSkipCacheEnabled = aSkipCache;
    }
    public boolean isSkipCache() {
        return mSkipCacheEnabled;
    }

    public boolean isSkipJSONObjectMapper() {
        return isSkipJSONObjectMapper;
    }

    public void setSkipJSONObjectMapper(boolean skipJSONObjectMapper) {
        this.isSkipJSONObjectMapper = skipJSONObjectMapper;
    }

    public boolean isUserInitiated() {
        return isUserInitiated;
    }

    public void setUserInitiated(boolean userInitiated) {
        isUserInitiated = userInitiated;
    }

    /**
     * Both stay 0 until this is called.
     */
    public void setOffsetAndLimit(int offset, int limit) {
        mOffset = offset;
        mLimit = limit;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getLimit() {
        return mLimit;
    }
    public void setSort(Sort aSort) {
        mSort = aSort;
    }

    public Sort getSort() {
        return mSort;
    }

    public Map getExtras() {
        return mExtras;
    }

    public void setExtras(Map extras) {
        this.mExtras = extras;
    }

    public void setMultipartBuilder(MultipartEntityBuilder multipartBuilder){
        mMultiPartBuilder = multipartBuilder;
    }

    public MultipartEntityBuilder getMultiPartBuilder(){
        return mMultiPartBuilder;
    }

    public MultipartEntity getMultipartEntity() {
        return multipartEntity;
    }

    public void setMultipartEntity(MultipartEntity multipartEntity) {
        this.multipartEntity = multipartEntity;
    }

    public void setAccount(Account account){
        mAccount = account;
    }

    public Account getAccount() {
        return mAccount;
    }
}
