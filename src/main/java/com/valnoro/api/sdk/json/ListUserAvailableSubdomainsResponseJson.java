package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class ListUserAvailableSubdomainsResponseJson extends BaseJson {

    private List<String> subdomainNames;

    public List<String> getSubdomainNames() {
        return subdomainNames;
    }

    public void setSubdomainNames(List<String> subdomainNames) {
        this.subdomainNames = subdomainNames;
    }
}
