/*
 * Declares an empty plain class with no fields or methods.
 */
package com.valnoro.good;

public class GEMSLoginActivity {
}
