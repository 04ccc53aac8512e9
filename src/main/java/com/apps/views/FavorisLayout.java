/*
 * Shows a horizontally scrolling row of seven weather cards, one per forecast day, for the city
 * chosen in the shared AppSettings. In ephemeris mode it instead paints sunrise, sunset, moon age
 * and daylight length over a background. As a settings Callback, execute finds the WeatherData for
 * the current city through ForecastRepository, swaps its data listener when the city changes, and
 * applies visibility and display mode. When no data is ready it registers as an observer, and
 * onWeatherLoaded adopts the matching city's data later. onWeatherData pushes the data into every
 * card.
 */
package com.apps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.map.model.AppSettings;
import app.map.model.Callback;
import app.map.model.ForecastDay;
import app.map.model.ForecastRepository;
import app.map.model.MoonData;
import app.map.model.WeatherData;
import app.map.model.WeatherDataListener;
import app.map.model.WeatherObserver;
import app.map.model.WeatherSettings;

import app.map.util.ServiceLocator;
import app.map.util.TextFormatter;

import com.seltevex.weather.jordan.R;

import java.util.ArrayList;

public class FavorisLayout extends LinearLayout implements Callback, WeatherDataListener, WeatherObserver {
	
	/**
	 * The data the cards show; this view listens to it while it is held, and it is swapped out
	 * when the city name changes.
	 */
	private WeatherData currentData;
	private ForecastRepository dataProvider;
	private ScrollView scrollView;
	private AppSettings settings;
	private HorizontalScrollView horizontalScroll;
	private LinearLayout dayRow;
	private ArrayList<LinearLayout> rowLayouts;
	/**
	 * Cards in day order: index i shows DAY_ONE plus i, as set in the constructor.
	 */
	private ArrayList<WeatherCardView> dayViews;
	private MoonData moonPhase;
	private TextView titleText;

	/**
	 * Leaves the data untouched when the city name is empty; otherwise it first replaces data held
	 * for a different city, then fills in data if none is held.
	 */
	@Override
	public void execute() {
		final String cityName = settings.getCityName();
		final String cityId = settings.getCityId();
		titleText.setTextColor(Color.WHITE);
		if (!"".equals(cityName)) {
			// A held record for another city loses this listener and is replaced by the record for
			// the current id; when the repository has none yet, the view registers to hear when it
			// loads.
			if (currentData != null
					&& !currentData.getName().equals(cityName)) {
				currentData.removeListener(this);
				currentData = dataProvider.getWeatherData(cityId);
				if (currentData != null) {
					currentData.addListener(this);
					onWeatherData(currentData);
				}
				else {
					dataProvider.register(this);
				}
			}
			// Also reached right after a failed swap above, in which case the repository is asked
			// once more.
			if (currentData == null) {
				currentData = dataProvider.getWeatherData(cityId);
				if (currentData != null) {
					currentData.addListener(this);
					onWeatherData(currentData);
				} else {
					final ForecastRepository provider = (ForecastRepository) ServiceLocator.INSTANCE
							.getService(ForecastRepository.class.getName());
					currentData = provider.getWeatherData(cityId);
					onWeatherData(currentData);
					dataProvider.register(this);
				}
			}
		}
		// Visible only when favourites display is on, a city is set, and neither the notified flag
		// nor the first-run flag is set; otherwise the layout is removed from layout.
		if (settings.isFavorisDisplay() && !"".equals(cityName) && !settings.isNotified() && !settings.isFirstRun()) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
		// Ephemeris mode shows the background and hides the cards while keeping their space, so
		// the text from draw stays visible. Tide mode keeps whatever background and card
		// visibility were set before. Every other mode clears the background and shows the cards.
		if (settings.getDisplayMode().equals(DisplayMode.EPHEMERIS)) {
			setBackgroundResource(R.drawable.sunrisesetbackbig);
			dayRow.setVisibility(View.INVISIBLE);
		} else if (!settings.getDisplayMode().equals(DisplayMode.TIDE)) {
			setBackgroundDrawable(null);
			dayRow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Screen density, 1 until the attribute constructor reads it; it scales the text sizes in
	 * draw.
	 */
	private float density = 1;

	@Override
	public void draw(Canvas canvas) {
		// Text is painted after the children so that it lies on top; only ephemeris mode adds any,
		// and that mode needs currentData to be set.
		super.draw(canvas);

		final Paint paint = new Paint();

		final DisplayMode displayMode = settings.getDisplayMode();
		// Sizes are in pixels scaled by density; at density 2, the 18 used for the times gives 36
		// px.
		paint.setTextSize(density * 12);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		if (displayMode.equals(DisplayMode.EPHEMERIS)) {
			paint.setTextSize(density * 18);
			final String sunrise = currentData.getDay(settings.getCurrentDay()).getSunrise();
			// Positions are fractions of the view size: sunrise at one sixth of the width and
			// sunset at 0.66, both 40% of the way down, with their labels above at one fifth of
			// the height.
			canvas.drawText(sunrise,
					(float) (getWidth() / 6),
					(float) (getHeight() * 0.4F), paint);
			final String sunset = currentData.getDay(settings.getCurrentDay()).getSunset();
			canvas.drawText(
					sunset,
					(float) (getWidth() * 0.66F),
					(float) (getHeight() * 0.4F), paint);
			paint.setTextSize(density * 11);
			canvas.drawText(getResources().getString(R.string.sunrise_string),
					(float) (getWidth() / 9), (float) (getHeight() / 5), paint);
			canvas.drawText(getResources().getString(R.string.sunset_string),
					(float) (getWidth() * 0.7F), (float) (getHeight() / 5),
					paint);
			paint.setTextSize(density * 12);
			// Daylight minutes are split into hours and minutes for the last line, so 725 minutes
			// reads as 12 hours and 5 minutes.
			final int dayLightTime = TextFormatter.getDaylightMinutes(sunrise, sunset);
			moonPhase.getPhase(settings.getCurrentDay());
			canvas.drawText(getResources().getString(R.string.illuminated_string) + " % "
					+ moonPhase.getAge(settings.getCurrentDay()), (float) (getWidth() / 3),
					(float) (getHeight() * 0.75F), paint);
			canvas.drawText(
					getResources().getString(R.string.day_light_duration_string) + "   " + dayLightTime / 60 + getResources().getString(R.string.hour_string)
							+ "   " + dayLightTime % 60 + " " + getResources().getString(R.string.min_string) + "   ",
					(float) (getWidth() / 5), (float) (getHeight() * 0.9F), paint);
		}
	}

	@Override
	public void onWeatherData(WeatherData data) {
		// The title comes from the settings' city name, not from the data passed in, and all seven
		// cards receive the same data.
		titleText.setText(settings.getCityName());
		for (int i = 0; i < dayViews.size(); i++) {
			dayViews.get(i).setModel(data);
		}
	}

	public FavorisLayout(Context context) {
		super(context);
	}

	public FavorisLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Services are looked up in ServiceLocator by class name; the settings are registered
		// under WeatherSettings.
		dataProvider = (ForecastRepository) ServiceLocator.INSTANCE
				.getService(ForecastRepository.class.getName());
		settings = (AppSettings) ServiceLocator.INSTANCE
				.getService(WeatherSettings.class.getName());
		moonPhase = (MoonData) ServiceLocator.INSTANCE
				.getService(MoonData.class.getName());
		dayViews = new ArrayList<WeatherCardView>();
		// Nesting: the cards sit in dayRow, dayRow in the horizontal scroll, that in the vertical
		// scroll, and the vertical scroll is this layout's child.
		scrollView = new ScrollView(context, attrs);
		horizontalScroll = new HorizontalScrollView(context, attrs);
		density = getResources().getDisplayMetrics().density;
		dayRow = new LinearLayout(context, attrs);
		dayRow.setOrientation(LinearLayout.HORIZONTAL);
		rowLayouts = new ArrayList<LinearLayout>();

		titleText = new TextView(context, attrs);
		titleText.setText("الرياض");
		titleText.setTextColor(Color.WHITE);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(12);
		titleText.setPadding(1, 1, 1, 1);
		titleText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.getFonts().reload();
			}
		});
		titleText.setTypeface(settings.getFonts().getSecondaryTypeface());
		setPadding(4, 1, 2, 0);

		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		// Each of the seven passes creates and appends one card, so the order in the row matches
		// the order in dayViews.
		for (int i = 0; i < 7; ++i) {
			final LinearLayout row = new LinearLayout(context, attrs);
			row.setLayoutParams(params);
			rowLayouts.add(row);
			final ScaledLayout recordViewContainer = new ScaledLayout(context, attrs,
					LayoutSize.LARGE);
			final WeatherCardView recordsView = new WeatherCardView(context);
			dayViews.add(recordsView);
			recordViewContainer.setPadding(6, 0, 0, 6);
			dayRow.addView(recordsView);
		}

		// Days are assigned by index after creation, so the loop count and these seven lines must
		// stay in step.
		dayViews.get(0).setDay(ForecastDay.DAY_ONE);
		dayViews.get(1).setDay(ForecastDay.DAY_TWO);
		dayViews.get(2).setDay(ForecastDay.DAY_THREE);
		dayViews.get(3).setDay(ForecastDay.DAY_FOUR);
		dayViews.get(4).setDay(ForecastDay.DAY_FIVE);
		dayViews.get(5).setDay(ForecastDay.DAY_SIX);
		dayViews.get(6).setDay(ForecastDay.DAY_SEVEN);
		dayRow.setGravity(Gravity.CENTER);
		horizontalScroll.addView(dayRow);
		scrollView.addView(horizontalScroll);
		scrollView.setPadding(1, 1, 1, 1);
		addView(scrollView);
		// Listener registration ends the setup; onDetachedFromWindow removes it.
		settings.addListener(this);
	}

	/**
	 * Leaving the window ends the view's registration with the settings.
	 */
	@Override
	protected void onDetachedFromWindow() {
		settings.removeListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void onWeatherLoaded(WeatherData data) {
		// Adopts loaded data only while none is held and only for the city id in the settings; any
		// other load is ignored.
		if (currentData == null && TextUtils.equals(data.getCityId(), settings.getCityId())) {
			currentData = data;
			currentData.addListener(this);
			onWeatherData(currentData);
		}
	}

}
