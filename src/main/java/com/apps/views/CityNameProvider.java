/*
 * Interface with a single method that returns a city name.
 */
package com.apps.views;

public interface CityNameProvider {
    String getCityName();
}
