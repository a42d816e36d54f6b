/*
 * Declares an empty class with no fields or methods.
 */
package com.elnevan.android.taxi.passenger.utils;

public class ApiErrorAdapter {
}
