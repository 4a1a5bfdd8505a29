/*
 * Three visibility scopes, widening from recipients to their domain to everyone.
 */
package com.valnoro.api.sdk.enums;

public enum WhoCanView {
    RECEIPIENTS_ONLY, ANYONE_WITH_RECEIPIENTS_DOMAIN, EVERYONE;
}
