/*
 * Holds an ordered list of DocumentChunkJson entries.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.List;

public class DocumentChunksJson extends BaseJson {
    /**
     * Starts as an empty list, so getChunks returns non-null until setChunks(null) is called.
     */
    private List<DocumentChunkJson> chunks = new ArrayList<>();

    public List<DocumentChunkJson> getChunks() {
        return chunks;
    }

    public void setChunks(List<DocumentChunkJson> chunks) {
        this.chunks = chunks;
    }
}
