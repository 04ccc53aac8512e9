/*
 * Lays out tiles on a two-column grid with one placing routine run in two modes. onMeasure runs it
 * to size each tile and total the height, and onLayout runs it again to position the tiles, so
 * both passes agree. Each column tracks its own filled height, and every tile drops to the lowest
 * spot where its span fits.
 */
package com.apps.mainpage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Dashboard of WidgetTileViews in a grid of COLUMNS cells across. Each tile goes to the place
 * where its cell span sits highest, in the order the tiles were added.
 */
public class TableauDeBordView extends ViewGroup {

	private static final int COLUMNS = 2;
	private ScrollView scrollView;

	public TableauDeBordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public void clearTiles() {
		removeAllViews();
	}

	public void addTile(WidgetTileView tile) {
		addView(tile);
		tile.setVisibility(View.VISIBLE);
		tile.setVisibleOnScreen(true);
	}

	/** Sets the cell size of every tile and places them; returns the grid height. */
	private int place(int width, boolean layout) {
		// The gap is 4 dp in pixels, truncated; at density 2.625 that gives 10.
		int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		// Two cells and three gaps fill the width: 1080 px with a gap of 10 gives cells of 525.
		int cell = (width - gap * (COLUMNS + 1)) / COLUMNS;
		int[] tops = new int[COLUMNS];
		int bottom = 0;
		for (int i = 0; i < getChildCount(); i++) {
			WidgetTileView tile = (WidgetTileView) getChildAt(i);
			tile.cellWidth = cell;
			tile.cellHeight = cell;
			tile.gap = gap;
			int span = Math.min(tile.getWidgetwidth(), COLUMNS);
			int col = 0, top = Integer.MAX_VALUE;
			for (int c = 0; c + span <= COLUMNS; c++) {
				int t = 0;
				for (int k = c; k < c + span; k++) t = Math.max(t, tops[k]);
				// The strict less-than keeps the leftmost column on ties.
				if (t < top) { top = t; col = c; }
			}
			int w = tile.getRealWidth(), h = tile.getRealHeight();
			int left = gap + col * (cell + gap);
			if (layout) tile.layout(left, top + gap, left + w, top + gap + h);
			else tile.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			// Every spanned column now ends below this tile, so a two-wide tile evens out both
			// columns.
			for (int k = col; k < col + span; k++) tops[k] = top + gap + h;
			bottom = Math.max(bottom, top + gap + h);
		}
		return bottom + gap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// A zero width spec falls back to the scroll view's width.
		if (width == 0 && scrollView != null) width = scrollView.getWidth();
		setMeasuredDimension(width, place(width, false));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(r - l, true);
	}
}
