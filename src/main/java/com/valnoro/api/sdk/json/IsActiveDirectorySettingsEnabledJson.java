/*
 * Declares no fields or methods, adding nothing beyond what BaseJson carries.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class IsActiveDirectorySettingsEnabledJson extends BaseJson {	
}
