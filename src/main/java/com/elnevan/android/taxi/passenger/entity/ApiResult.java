/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.elnevan.android.taxi.passenger.entity;

public class ApiResult {
}
