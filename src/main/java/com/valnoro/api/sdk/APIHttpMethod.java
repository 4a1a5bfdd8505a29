/*
 * Lists the HTTP verbs that APIRunner can send a request with.
 */
package com.valnoro.api.sdk;

public enum APIHttpMethod {

    GET,POST,PUT, DELETE
}
