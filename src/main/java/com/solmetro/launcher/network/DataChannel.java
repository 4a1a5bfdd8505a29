package com.solmetro.launcher.network;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The records of one launcher data set on the launcher service: upload one (POST /{name}/policies),
 * fetch all (GET), delete one by id (DELETE /{name}/policies/{id}).
 */
public class DataChannel<T> {

    public static final String SERVICE_ID = "com.solmetro.gdservice.enterprise.launcher";

    private final String name;
    private final Listener<T> listener;
    private final RequestQueue<Response> queue = RequestQueueBuilder.create().build();

    public DataChannel(String name, Listener<T> listener) {
        this.name = name;
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public void upload(final T value) {
        Converter<T> converter = Converter.factory.create((Class<T>) value.getClass(), Format.JSON);
        Request request = Request.post(SERVICE_ID, "/" + name + "/policies", new Request.Headers(),
                new RequestBody(ContentType.JSON, converter.serialize(value)));
        HttpClient.getInstance().send(request, queue, new ResponseCallback() {
            @Override
            public void onResponse(Response response, Request request) {
                if (response.isSuccessful()) {
                    listener.onUploadSucceeded(value);
                } else {
                    listener.onUploadFailed(value);
                }
            }
        });
    }

    public void fetch(final Class<T> type) {
        Request request = Request.get(SERVICE_ID, "/" + name + "/policies", new Request.Headers());
        HttpClient.getInstance().send(request, queue, new ResponseCallback() {
            @Override
            public void onResponse(Response response, Request request) {
                if (response.isSuccessful()) {
                    listener.onPoliciesReceived(response.parse(type));
                }
            }
        });
    }

    public void delete(final String id) {
        Request request;
        try {
            request = Request.delete(SERVICE_ID, "/" + name + "/policies/" + URLEncoder.encode(id, "UTF-8"),
                    new Request.Headers());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        HttpClient.getInstance().send(request, queue, new ResponseCallback() {
            @Override
            public void onResponse(Response response, Request request) {
                if (response.isSuccessful()) {
                    listener.removeMarker(id);
                }
            }
        });
    }

    public interface Listener<T> {
        void onUploadSucceeded(T value);

        void onUploadFailed(T value);

        void onPoliciesReceived(T value);

        void removeMarker(String id);
    }
}
