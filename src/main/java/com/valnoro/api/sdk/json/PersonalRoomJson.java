package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class PersonalRoomJson extends BaseJson {

    private String address;
    private String name;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
