/*
 * Enum with four constants: ALERT, DISASTER, NEWS and FORECAST.
 */
package com.apps.articles;

public enum ArticleField { ALERT, DISASTER, NEWS, FORECAST }
