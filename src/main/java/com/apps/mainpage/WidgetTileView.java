/*
 * A FrameLayout tile that hosts one BaseWidgetFragment chosen by its GraphConfig's WidgetType. The
 * constructor takes the type's width and height units and inflates item_home_widget_fragment,
 * whose tile_fragment_holder later receives the fragment. The first setVisibleOnScreen call runs
 * loadFragment, which gives the holder a fresh id, creates the fragment and passes it the tile
 * settings as arguments. It then commits a replace; the fragment is removed again when the view
 * leaves the window. Size is cells times cellWidth or cellHeight plus gaps, plus the fragment's
 * extra size and a 23 dp height addition; onLayout and onMeasure size the child to it.
 */
package com.apps.mainpage;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.FragmentTransaction;

import com.apps.mainpage.fragments.AddWidgetFragment;
import com.apps.mainpage.fragments.AdsFragment;
import com.apps.mainpage.fragments.AlertFragment;
import com.apps.mainpage.fragments.CityImageFragment;
import com.apps.mainpage.fragments.CityOneDayFragment;
import com.apps.mainpage.fragments.CityOnePeriodFragment;
import com.apps.mainpage.fragments.EphemerideFragment;
import com.apps.mainpage.fragments.HourlyForecastFragment;
import com.apps.mainpage.fragments.HumidityFragment;
import com.apps.mainpage.fragments.MapFragment;
import com.apps.mainpage.fragments.NewsFragment;
import com.apps.mainpage.fragments.RadarFragment;
import com.apps.mainpage.fragments.SateliteFragment;
import com.apps.mainpage.fragments.AlertImageFragment;
import com.apps.mainpage.fragments.WeatherMapFragment;
import com.seltevex.weather.jordan.R;

public class WidgetTileView extends FrameLayout {

	/**
	 * Used to turn the fixed 23 dp height addition into pixels.
	 */
	DisplayMetrics displayMetrics;
	
	private LayoutInflater inflater;
	
	/**
	 * Computed width of the cell in pixels.
	 */
	public int cellWidth = 0;

	/**
	 * Computed height of the cell in pixels.
	 */
	public int cellHeight = 0;


	/**
	 * Number of basic horizontal "cell" units that compose this widget.
	 * A cell is a basic horizontal width unit which is precomputed before
	 * laying out the widgets based on the screen resolution. Therefore,
	 * {@link #widthCells} * {@code cellWidth}, is the collapsed width of
	 * the widget in pixels (could be affected by the Gap).
	 */
	private int widthCells = 1;

	/**
	 * Number of basic vertical "cell" units that compose this widget.
	 * A cell is a basic vertical height unit which is precomputed before
	 * laying out the widgets based on the screen resolution. Therefore,
	 * {@link #heightCells} * {@code cellHeight}, is the collapsed height of
	 * the widget in pixels (could be affected by the Gap).
	 */
	private int heightCells = 1;

	private int widgetId = 0;
	
	/**
	 * Pixels between adjacent cells; a tile N cells wide spans N - 1 gaps.
	 */
	public int gap = 0;

	/**
	 * Whether this tile is enabled.
	 */
	private boolean enabled = true;
	
	private GraphConfig tile;

	/**
	 * Zero means the normal width. A negative value is subtracted from the expanded width and a
	 * positive one is added to the collapsed width; see getRealWidth.
	 */
	private int extraWidth = 0;

	private AppCompatActivity activity;

	private RelativeLayout tileFragmentHolder;
	private BaseWidgetFragment fragment;
	private LayoutParams layoutParams;
	private RelativeLayout tileLayout;
	/**
	 * Guards loadFragment so the fragment is created on the first setVisibleOnScreen call only.
	 */
	private boolean visibleOnScreen=false;
	
	public WidgetTileView(AppCompatActivity context,GraphConfig tile) {
		super(context);
		this.displayMetrics = getContext().getResources().getDisplayMetrics();
		this.tile = tile;
		// Units come from WidgetType; for example CITY gives 2 cells wide and 3 high.
		setWidgetwidth(this.tile.getWidgetType().getWidthUnits());
		setWidgetHeight(this.tile.getWidgetType().getHeightUnits());
		initView(context);
	}


	private void initView(AppCompatActivity context ) {
		
		this.activity=context;
		this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		

		// Every listed type falls through to default, so all tiles inflate the same layout.
		switch (tile.getWidgetType()) {
		case GOOGLE_MAP:
		case MAP:
		case NATIVE_ADD:
		case ALERT_IMAGE:
		case CITY_IMAGE:
		case CITY_ONE_DAY:
		case CITY_ONE_PERIOD:
		case HUMIDITY:
		case SATELITE:
		case RADAR:
		case CITY_HIGH_LOW_TEMPERATURE:
		case NEWS:
		case HOURLY:
		case EPHEMERIS:
		case CITY:
		case ALERT:
		case MAP_ADDITIONAL:
		default:
			try
			{
				tileLayout = (RelativeLayout) inflater.inflate(R.layout.item_home_widget_fragment , null);
				
				tileFragmentHolder = (RelativeLayout) tileLayout.findViewById(R.id.tile_fragment_holder);
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
			}
			break;
		}
		// The inflated layout is the single child that onLayout and onMeasure size.
		addView(tileLayout);
    }

	private void updateLayoutParams(){		
		
		// New layout params carry the current real width and height, so size changes apply on the
		// next layout pass.
		layoutParams=new LayoutParams(getRealWidth(), getRealHeight());
	    setLayoutParams(layoutParams);
	}
	
	public boolean hasFragment() {
		return (fragment != null);
	}

	/**
	 * The width of the tile (in pixels) when this is not selected.
	 */
	public int getCollapsedWidth() {
		// Example: widthCells 2, cellWidth 100 and gap 10 give 2*100 + 10*1 = 210 pixels.
		// getWidgetwidth returns widthCells.
		return widthCells * cellWidth + gap * (getWidgetwidth() - 1);
	}

	public int getExpandedWidth() {
		// Only the cell part doubles; with the same numbers, 2*2*100 + 10 = 410.
		return 2 * widthCells * cellWidth + gap * (getWidgetwidth() - 1);
	}

	public int getRealHeight() {
		// 23 dp in pixels, for example 46 at a density of 2.0.
		int pix23 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				23, displayMetrics);
		int realHeight;

		if (fragment != null) {
			// An ads tile uses only the 23 dp plus its extra height and ignores cells. Others add
			// cells, gaps, extra height and 23 dp; for example heightCells 1, cellHeight 100, gap
			// 10, extra 0 at density 2.0 gives 100 + 0 + 0 + 46 = 146. With no fragment, neither
			// the extra height nor the 23 dp is added.
			if(fragment instanceof AdsFragment) {
				realHeight=pix23 + fragment.getExtraHeight();
			} else {
				realHeight = heightCells * cellHeight + gap 
						* (getWidgetHeight() - 1) + fragment.getExtraHeight()
						+ pix23 ;
			}
		} else {
			realHeight = heightCells * cellHeight + gap 
					* (getWidgetHeight() - 1);
		}
		return realHeight;
	}

	public int getRealWidth() {
		// A selected fragment with extraWidth 0 gives the expanded width plus the fragment's extra
		// width. A negative extraWidth shrinks the expanded width, for example 410 - 50 = 360.
		// Otherwise the result is the collapsed width plus extraWidth.
		return (((fragment != null) && fragment.isSelected() && extraWidth == 0) ? getExpandedWidth()
				+ fragment.getExtraWidth() : ((extraWidth < 0) ? (getExpandedWidth() + extraWidth)
				: (widthCells * cellWidth + gap
						* (getWidgetwidth() - 1) + extraWidth)));
	}
	

	public GraphConfig getTile() {
		return tile;
	}
	
	public int getWidgetHeight() {
		return heightCells;
	}

	public int getWidgetid() {
		return widgetId;
	}

	public int getWidgetwidth() {
		return widthCells;
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Any exception from the removal, such as a commit after the activity state was saved, is
		// ignored.
		if (fragment != null) {
			try {
				FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.remove(fragment);
				fragmentTransaction.commit();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
		// Each layout pass lays children out at the real size, then refreshes this view's layout
		// params to match.
		int width = getRealWidth();
		int height = getRealHeight();

		// update frame layout children
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.layout(0, 0, width, height);
		}	
		updateLayoutParams();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());

		// Each child is first laid out at the real size, then measured exactly at this view's
		// measured size.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.layout(0, 0, this.getRealWidth(), this.getRealHeight());
			child.measure(
					MeasureSpec.makeMeasureSpec(getMeasuredWidth(),	MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(),MeasureSpec.EXACTLY));
		}
	}


	public void setEnable(boolean enabled) {
		if (enabled != this.enabled) {
			this.enabled = enabled;
		}
	}
	
	

	
	public void setVisibleOnScreen(boolean visible) {
		// Only the first call has an effect: it loads the fragment and marks the tile as loaded.
		if(!visibleOnScreen){
			loadFragment();
			visibleOnScreen=true;
		}
	}


	public void setWidgetHeight(int heightUnits) {
		heightCells = heightUnits;
	}

	public void setWidgetid(int value) {
		if (value != widgetId) {
			widgetId = value;
		}
	}

	public void setWidgetwidth(int widthUnits) {
		widthCells = widthUnits;
	}


	public void loadFragment() {
		// Without a holder no fragment is created, but the layout params below are still updated.
		if (tileFragmentHolder != null) {
			
			// Each holder gets its own id, so that two tiles of the same type each show their own
			// fragment.
			tileFragmentHolder.setId(IdGenerator.next());
			
			switch (tile.getWidgetType()) {
			// GOOGLE_MAP gets no fragment, so no transaction runs and its height omits the 23 dp
			// addition.
			case GOOGLE_MAP:break;
			case ADD_WIDGET : fragment = new AddWidgetFragment();break;
			case MAP : fragment = new MapFragment();break;
			case MAP_ADDITIONAL : fragment = new WeatherMapFragment();break;
			case NEWS : fragment = new NewsFragment();break;
			// CITY, CITY_IMAGE and CITY_HIGH_LOW_TEMPERATURE all use CityImageFragment.
			case CITY : fragment = new CityImageFragment();break;
			case CITY_IMAGE : fragment = new CityImageFragment();break;
			case CITY_ONE_DAY : fragment = new CityOneDayFragment();break;
			case CITY_ONE_PERIOD : fragment = new CityOnePeriodFragment();break;
			case ALERT : fragment = new AlertFragment();break;
			case EPHEMERIS : fragment = new EphemerideFragment();break;
			case SATELITE : fragment = new SateliteFragment();break;
			case RADAR : fragment = new RadarFragment();break;
			case ALERT_IMAGE : fragment = new AlertImageFragment();break;
			case NATIVE_ADD : fragment = new AdsFragment();break;
			case CITY_HIGH_LOW_TEMPERATURE : fragment = new CityImageFragment();break;
			case HOURLY  : fragment = new HourlyForecastFragment();break;
			case HUMIDITY : fragment = new HumidityFragment();break;
			}
			
			if(fragment!=null){
				// These keys are the ones BaseWidgetFragment reads for its title, click handling,
				// edit button and menu.
				Bundle bundle = new Bundle();
				bundle.putString("KEY_CITY_NAME", tile.getCityName());
				bundle.putString("KEY_CITY_ID", tile.getCityId());
				bundle.putString("KEY_CITY_DISPLAYED_NAME", tile.getDisplayedName());
				bundle.putInt("KEY_WIDGET_ID", tile.getWidgetId());
				bundle.putBoolean("KEY_WIDGET_IS_DEFAULT", tile.isDefault());
				bundle.putBoolean("KEY_WIDGET_IS_MODIFIABLE", tile.isModifiable());
				bundle.putBoolean("KEY_WIDGET_IS_CLICABLE", tile.isClickable());
				bundle.putBoolean("KEY_WIDGET_IS_CITY", tile.isCity());
				bundle.putString("KEY_WIDGET_TYPE", tile.getType());
				
				// Extras are copied as string arguments, for example the default map tile's
				// "country". An extra whose key matches one set above replaces that value.
				for(String key : tile.getExtras().keySet()) {
					bundle.putString(key, tile.getExtras().get(key));
				}
				
				fragment.setArguments(bundle);
				FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
				// replace targets the fresh holder id set above.
				fragmentTransaction.replace(tileFragmentHolder.getId(), fragment);
				fragmentTransaction.commit();
			}
		}
		// Run after the commit, so the size is recomputed with the fragment now assigned.
		updateLayoutParams();
	}


	private int getLayoutId(WidgetType widgetType) {
		int id = R.id.layout1;
		switch (tile.getWidgetType()) {
		case ADD_WIDGET : id = R.id.layout1;break;
		case MAP : id = R.id.layout3;break;
		case MAP_ADDITIONAL : id = R.id.layout4;break;
		case NEWS : id = R.id.layout5;break;
		case CITY : id = R.id.layout2;break;
		case CITY_IMAGE : id = R.id.layout6;break;
		case CITY_ONE_DAY : id = R.id.layout7;break;
		case CITY_ONE_PERIOD : id = R.id.layout8;break;
		case ALERT : id = R.id.layout9;break;
		case EPHEMERIS : id = R.id.layout10;break;
		case SATELITE : id = R.id.layout11;break;
		case RADAR : id = R.id.layout12;break;
		case ALERT_IMAGE : id = R.id.layout13;break;
		case NATIVE_ADD : id = R.id.layout14;break;
		case CITY_HIGH_LOW_TEMPERATURE : id = R.id.layout15;break;
		case HOURLY : id = R.id.layout16;break;
		case HUMIDITY : id = R.id.layout17;break;
		case GOOGLE_MAP: id = R.id.layout18;break;
		}
		return id;
	}
	
}
