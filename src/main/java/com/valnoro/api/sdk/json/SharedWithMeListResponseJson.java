package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class SharedWithMeListResponseJson extends BaseJson {

    private Integer total;
    private List<SharedWithMeResponseJson> items;

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public List<SharedWithMeResponseJson> getItems() {
        return items;
    }

    public void setItems(List<SharedWithMeResponseJson> items) {
        this.items = items;
    }
}
