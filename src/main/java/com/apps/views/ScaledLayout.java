package com.apps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that shows its children at the scale of its LayoutSize.
 */
public class ScaledLayout extends FrameLayout {

    public ScaledLayout(Context context, AttributeSet attrs, LayoutSize size) {
        super(context, attrs);
        // Scaling is about the view's pivot, its centre by default, so LARGE leaves the frame as
        // laid out.
        setScaleX(size.scale);
        setScaleY(size.scale);
    }
}
