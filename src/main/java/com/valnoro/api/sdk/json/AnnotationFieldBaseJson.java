/*
 * Shared, empty parent type for the annotation value classes that extend it.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class AnnotationFieldBaseJson extends BaseJson {
}
