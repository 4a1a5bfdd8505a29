/*
 * A three-way choice: TRUE, FALSE or EITHER.
 */
package com.valnoro.api.sdk.enums;

public enum TrueFalseEither
{
    TRUE, FALSE, EITHER
}
