/*
 * Three role group constants: admins, contributors and visitors.
 */
package com.valnoro.api.sdk.enums;

public enum Role
{
    ADMINS, CONTRIBUTORS, VISITORS
}
