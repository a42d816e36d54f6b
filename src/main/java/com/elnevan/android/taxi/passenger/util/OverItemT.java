/*
 * Declares an empty public class with no fields or methods.
 */
package com.elnevan.android.taxi.passenger.util;

public class OverItemT{

}
