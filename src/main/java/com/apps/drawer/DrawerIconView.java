/*
 * ImageView that tints its drawable from a ColorStateList, taken either from the DrawerIconView
 * XML attribute or from setColorFilter. Whenever the view's drawable state changes, for example to
 * pressed or selected, it reapplies the color that matches the new state.
 */
package com.apps.drawer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.seltevex.weather.jordan.R;

public class DrawerIconView extends ImageView {

    private ColorStateList tintList;

    /**
     * Reads no attributes, so the view has no tint until setColorFilter(ColorStateList) is called.
     */
    public DrawerIconView(Context context) {
        super(context);
    }

    public DrawerIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyledAttributes(context, attrs, 0);
    }

    public DrawerIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyledAttributes(context, attrs, defStyleAttr);
    }

    private void readStyledAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.DrawerIconView);
        // Index 0 is the first attribute in R.styleable.DrawerIconView. When the attribute is
        // absent, tintList stays null and no tint is applied.
        tintList = styledAttrs.getColorStateList(0);
        styledAttrs.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (tintList != null && tintList.isStateful()) {
            updateColorFilter();
        }
    }

    /**
     * tintList must not be null. A state with no matching entry gets color 0.
     */
    public void setColorFilter(ColorStateList tintList) {
        this.tintList = tintList;
        super.setColorFilter(tintList.getColorForState(getDrawableState(), 0));
    }

    private void updateColorFilter() {
        // Calls the inherited int overload, so tintList itself stays unchanged.
        setColorFilter(tintList.getColorForState(getDrawableState(), 0));
    }
}
