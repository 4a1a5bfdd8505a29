/*
 * Declares five plain constants with no fields or methods.
 */
package com.valnoro.api.sdk.enums;

public enum Color {
    GRAY, 
    WHITE, 
    BLACK, 
    RED, 
    BLUE

}
