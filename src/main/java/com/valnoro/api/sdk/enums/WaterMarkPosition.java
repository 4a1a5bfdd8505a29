/*
 * Three vertical watermark positions: top, middle and bottom.
 */
package com.valnoro.api.sdk.enums;

public enum WaterMarkPosition
{
    TOP, MIDDLE, BOTTOM
}
