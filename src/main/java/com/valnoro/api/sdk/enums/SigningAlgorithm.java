/*
 * Two signing algorithm constants, DSA and RSA, carrying no key data.
 */
package com.valnoro.api.sdk.enums;

public enum SigningAlgorithm {
    DSA, RSA
}
