package com.apps.views;

/**
 * Size of a ScaledLayout, as the scale it draws its children at.
 */
public enum LayoutSize {
    SMALL(0.5f), MEDIUM(0.75f), LARGE(1f);

    final float scale;

    LayoutSize(float scale) {
        this.scale = scale;
    }
}
