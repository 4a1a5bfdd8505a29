/*
 * Wraps a single annotation URL string in a bean with one getter and setter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class AnnotationURLJson extends BaseJson {

    private String annotationURL;

    public String getAnnotationURL() {
        return annotationURL;
    }
    public void setAnnotationURL(String annotationURL) {
        this.annotationURL = annotationURL;
    }

}
