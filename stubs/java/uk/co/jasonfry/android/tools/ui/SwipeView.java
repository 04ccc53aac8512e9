// Stand-in for jasonfry's SwipeView: pages (the children its layout declares, kept in its child container) side by side, one view wide, snapping to a page.
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SwipeView extends HorizontalScrollView {
    private final LinearLayout pages;
    private PageControl pageControl;
    private int page;
    private boolean flung;

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        pages = new LinearLayout(context);
        super.addView(pages, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        pages.addView(child, new LinearLayout.LayoutParams(params));
    }

    /** The layout that holds the pages, as in the library. */
    public LinearLayout getChildContainer() {
        return pages;
    }

    public int getPageCount() {
        return pages.getChildCount();
    }

    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
        pageControl.setPageCount(pages.getChildCount());
        pageControl.setCurrentPage(page);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        flung = false;
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung && getWidth() > 0) {
            scrollToPage((getScrollX() + getWidth() / 2) / getWidth());
        }
        return handled;
    }

    @Override
    public void fling(int velocityX) {
        flung = true;
        scrollToPage(page + (velocityX > 0 ? 1 : -1));
    }

    private void scrollToPage(int newPage) {
        newPage = Math.max(0, Math.min(newPage, pages.getChildCount() - 1));
        smoothScrollTo(newPage * getWidth(), 0);
        page = newPage;
        if (pageControl != null) pageControl.setCurrentPage(newPage);
    }

    /**
     * Declared but never called here, unlike the library, which tells a registered listener of
     * each page change.
     */
    public interface OnPageChangedListener {
        void onPageChanged(int oldPage, int newPage);
    }
}
