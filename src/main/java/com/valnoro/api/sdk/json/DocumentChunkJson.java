package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocumentChunkJson extends BaseJson {

    private long start;
    private long size;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
