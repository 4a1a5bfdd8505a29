package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class TagStringValueAddJson extends BaseJson {
}
