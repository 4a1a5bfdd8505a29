/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.valnoro.connectors.common.enums;

public class DefaultEnum {
}
