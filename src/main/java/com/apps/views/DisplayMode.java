/*
 * Display modes read from the settings to choose what weather views draw.
 */
package com.apps.views;

public enum DisplayMode { WIND,WEATHER_CONDITION,EPHEMERIS,TIDE,HUMIDITY,POP,CITY }
