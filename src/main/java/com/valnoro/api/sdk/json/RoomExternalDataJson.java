package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class RoomExternalDataJson extends BaseJson {

    private Integer id;
    private Set<ExternalDataItemJson> items;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Set<ExternalDataItemJson> getItems() {
        return items;
    }

    public void setItems(Set<ExternalDataItemJson> items) {
        this.items = items;
    }
}
