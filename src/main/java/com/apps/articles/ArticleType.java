/*
 * Enum with two constants, IMAGE and VIDEO.
 */
package com.apps.articles;

public enum ArticleType { IMAGE, VIDEO }
