package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.SearchFilter;
import com.valnoro.connectors.common.BaseJson;

public class SearchFilterJson extends BaseJson {

    private SearchFilter filterName;
    private String filterValue;

    public SearchFilter getFilterName() {
        return filterName;
    }

    public void setFilterName(SearchFilter filterName) {
        this.filterName = filterName;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }
}
