package com.apps.articles;

/**
 * Told by an Article when work on it (such as a like) has moved on.
 */
public interface ProgressListener {
    /**
     * Article.onLikeSent calls this after clearing likeAllowed.
     */
    void showProgress();
}
