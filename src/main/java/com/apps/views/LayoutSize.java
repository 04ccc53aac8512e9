package com.apps.views;

/**
 * Size of a ScaledLayout, as the scale it draws its children at.
 */
public enum LayoutSize {
    /**
     * The only size; a scale of 1 draws children at their own size.
     */
    LARGE(1f);

    final float scale;

    LayoutSize(float scale) {
        this.scale = scale;
    }
}
