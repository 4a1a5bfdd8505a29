package com.solmetro.launcher.network.response;

import com.solmetro.launcher.network.request.Request;

public interface ResponseCallback {
    void onResponse(Response response, Request request);
}
