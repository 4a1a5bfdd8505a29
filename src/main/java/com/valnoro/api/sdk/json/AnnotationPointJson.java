package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class AnnotationPointJson extends BaseJson {

    private Float x;
    private Float y;

    public AnnotationPointJson() {
    }

    public AnnotationPointJson(Float x, Float y) {
        this.x = x;
        this.y = y;
    }

    public Float getX() {
        return x;
    }

    public void setX(Float x) {
        this.x = x;
    }

    public Float getY() {
        return y;
    }

    public void setY(Float y) {
        this.y = y;
    }
}
