/*
 * Empty request type: it adds no fields or methods to BaseJson.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ListUserAvailableSubdomainsRequestJson extends BaseJson {
}
