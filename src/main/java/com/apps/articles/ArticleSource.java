package com.apps.articles;

/**
 * Number of content items that AdPlacer spreads its ads over.
 */
public interface ArticleSource {
    /**
     * AdInterleavedAdapter's implementation returns 0 until a content adapter is set.
     */
    int getCount();
}
