/*
 * Plain mutable bean holding two path strings, a numeric room id and an external identifier, all
 * null until set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class SharepointRoomJson extends BaseJson {
    /**
     * Kept separately from path; no setter ties the two together, so callers must set each one
     * they need.
     */
    private String sharepointSelectedPath;
    private String path;
    /**
     * Boxed Integer, so an unset room id reads as null rather than 0.
     */
    private Integer roomId;
    private String externalId;

    public String getSharepointSelectedPath() {
        return sharepointSelectedPath;
    }

    public void setSharepointSelectedPath(String sharepointSelectedPath) {
        this.sharepointSelectedPath = sharepointSelectedPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }
}
