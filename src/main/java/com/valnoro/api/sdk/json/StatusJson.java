package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class StatusJson extends BaseJson {
}
