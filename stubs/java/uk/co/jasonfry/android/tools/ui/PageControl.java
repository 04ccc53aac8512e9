// Stand-in for jasonfry's PageControl: a row of dots, the active drawable on the current page.
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PageControl extends LinearLayout {
    private int size, count, current;
    private Drawable active, inactive;

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorSize(int size) {
        this.size = size;
        update();
    }

    public void setActiveDrawable(Drawable drawable) {
        active = drawable;
        update();
    }

    public void setInactiveDrawable(Drawable drawable) {
        inactive = drawable;
        update();
    }

    void setPageCount(int count) {
        this.count = count;
        update();
    }

    void setCurrentPage(int page) {
        current = page;
        update();
    }

    private void update() {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            Drawable drawable = i == current ? active : inactive;
            ImageView dot = new ImageView(getContext());
            if (drawable != null) dot.setImageDrawable(drawable.getConstantState().newDrawable());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
    }
}
