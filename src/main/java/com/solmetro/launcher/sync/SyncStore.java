package com.solmetro.launcher.sync;

import com.solmetro.launcher.network.DataChannel;
import com.solmetro.launcher.network.client.HttpClient;
import com.solmetro.launcher.network.queue.RequestQueue;
import com.solmetro.launcher.network.queue.RequestQueueBuilder;
import com.solmetro.launcher.network.request.ContentType;
import com.solmetro.launcher.network.request.Request;
import com.solmetro.launcher.network.request.RequestBody;
import com.solmetro.launcher.network.response.Response;
import com.solmetro.launcher.network.response.ResponseCallback;
import com.solmetro.launcher.serialization.converter.Converter;
import com.solmetro.launcher.serialization.format.Format;

/**
 * One record kept on the launcher service under a key: submit (PUT /sync/{key}), request (GET; a
 * missing record, 404, is received as null) and remove (DELETE).
 */
public class SyncStore<T> {

    private final String key;
    private final Callback<T> callback;
    private final RequestQueue<Response> queue = RequestQueueBuilder.create().build();

    public SyncStore(String key, Callback<T> callback) {
        this.key = key;
        this.callback = callback;
    }

    private String path() {
        return "/sync/" + key;
    }

    @SuppressWarnings("unchecked")
    public void submit(final T record) {
        Converter<T> converter = Converter.factory.create((Class<T>) record.getClass(), Format.JSON);
        Request request = Request.put(DataChannel.SERVICE_ID, path(), new Request.Headers(),
                new RequestBody(ContentType.JSON, converter.serialize(record)));
        HttpClient.getInstance().send(request, queue, new ResponseCallback() {
            @Override
            public void onResponse(Response response, Request request) {
                if (response.isSuccessful()) {
                    callback.onRecordSubmitted(record);
                } else {
                    callback.onRecordSubmitFailed(record);
                }
            }
        });
    }

    public void request(final Class<T> type) {
        Request request = Request.get(DataChannel.SERVICE_ID, path(), new Request.Headers());
        HttpClient.getInstance().send(request, queue, new ResponseCallback() {
            @Override
            public void onResponse(Response response, Request request) {
                if (response.isSuccessful()) {
                    callback.onRecordReceived(response.parse(type));
                } else if (response.getStatus() == 404) {
                    callback.onRecordReceived(null);
                } else {
                    callback.onRequestFailed("Request of " + key + " failed with status " + response.getStatus());
                }
            }
        });
    }

    public void remove() {
        Request request = Request.delete(DataChannel.SERVICE_ID, path(), new Request.Headers());
        HttpClient.getInstance().send(request, queue, new ResponseCallback() {
            @Override
            public void onResponse(Response response, Request request) {
            }
        });
    }

    public interface Callback<T> {
        void onRecordSubmitted(T record);

        void onRecordSubmitFailed(T record);

        void onRecordReceived(T record);

        void onRequestFailed(String message);
    }
}
