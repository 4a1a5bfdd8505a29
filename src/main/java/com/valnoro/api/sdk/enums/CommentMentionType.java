/*
 * Declares two plain constants with no fields or methods.
 */
package com.valnoro.api.sdk.enums;

public enum CommentMentionType {
    EXPLICIT,
    REPLY
}
