package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class LastDocsWithActivityJson extends BaseJson {

    private Integer total;
    private List<LastDocWithActivityJson> items;

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public List<LastDocWithActivityJson> getItems() {
        return items;
    }

    public void setItems(List<LastDocWithActivityJson> items) {
        this.items = items;
    }
}
