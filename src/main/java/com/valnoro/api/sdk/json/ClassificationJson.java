/*
 * Holds a classification name plus an openForAll flag; the flag is a primitive initialised to
 * false, so an instance that never had it set reports false rather than null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ClassificationJson extends BaseJson{
    private String name;
    private boolean openForAll = false;

    public boolean isOpenForAll() {
        return openForAll;
    }

    public void setOpenForAll(boolean openForAll) {
        this.openForAll = openForAll;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
