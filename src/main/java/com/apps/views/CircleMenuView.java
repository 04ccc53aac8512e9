/*
 * Shows one forecast day as a round calendar button, labelled with a three-letter day name and a
 * day number, which opens and closes a ring of four day-period buttons (morning, noon, evening,
 * night). The day comes from the first styled attribute as a key from "day1" to "day7", and
 * defaults to "day1". Tapping the calendar toggles the ring with paired animations. Tapping a
 * period stores it in the shared AppSettings for the settings' current day and highlights that
 * icon. As a settings Callback, execute re-reads the stored period for this view's own day and
 * redraws the highlight and the caption.
 */
package com.apps.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.map.model.AppSettings;
import app.map.model.Callback;
import app.map.model.DayPeriod;
import app.map.model.ForecastDay;
import app.map.model.UiAction;
import app.map.model.WeatherSettings;

import app.map.util.ServiceLocator;
import app.map.util.TextFormatter;

import com.seltevex.weather.jordan.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered with AppSettings as a listener from construction until the view leaves the window.
 */
public class CircleMenuView extends RelativeLayout implements View.OnClickListener, Callback {
	private String selectedDay;
	private AppSettings settings;
	/**
	 * The ring of period buttons that onClick shows and hides; the grow and fade-out animations
	 * play on it.
	 */
	View periodButtons;
	/**
	 * The calendar button; its click toggles the ring, and it plays the increase and reduce
	 * animations.
	 */
	View calendarMenu;
	Animation growAnimation;
	Animation fadeOutAnimation;
	Animation reduceAnimation;
	Animation increaseAnimation;
	// 0 while the period buttons are shown, 4 while they are hidden
	private int menuState = 4;
	private TextView selectedPeriodText;
	private Typeface typeface;

	/**
	 * Maps the day key to a forecast day; any key other than "day2" to "day7", including "day1",
	 * yields DAY_ONE. initView makes sure selectedDay is never null before this runs.
	 */
	private ForecastDay getDay() {
		ForecastDay day = ForecastDay.DAY_ONE;
		if (selectedDay.equals("day2"))
			day = ForecastDay.DAY_TWO;
		else if (selectedDay.equals("day3"))
			day = ForecastDay.DAY_THREE;
		else if (selectedDay.equals("day4"))
			day = ForecastDay.DAY_FOUR;
		else if (selectedDay.equals("day5"))
			day = ForecastDay.DAY_FIVE;
		else if (selectedDay.equals("day6"))
			day = ForecastDay.DAY_SIX;
		else if (selectedDay.equals("day7"))
			day = ForecastDay.DAY_SEVEN;
		return day;
	}

	@Override
	public void onClick(View v) {
		// Every toggle, whether it opens or closes the ring, first sets the UI action to map-mode
		// selection.
		settings.setUiAction(UiAction.MAP_MODE_SELECTION);
		// State 0 means the ring is open, so this branch closes it: it turns the refresh flag off,
		// fades the ring out, shrinks the calendar, hides the ring and records state 4.
		if (menuState == 0) {
			settings.refreshFromFlag(false);
			periodButtons.startAnimation(fadeOutAnimation);
			calendarMenu.startAnimation(reduceAnimation);
			periodButtons.setVisibility(View.INVISIBLE);
			menuState = 4;
		} else {
			// From state 4 the ring opens: the refresh flag is turned on, the ring grows, the
			// calendar enlarges, the ring becomes visible and state 0 is recorded.
			settings.refreshFromFlag(true);
			periodButtons.startAnimation(growAnimation);
			calendarMenu.startAnimation(increaseAnimation);
			periodButtons.setVisibility(View.VISIBLE);
			menuState = 0;
		}
	}

	/**
	 * Shared by all three constructors. It inflates the layout into this view, resolves the day
	 * key, fills the day labels, loads the animations and wires the click handlers. The handlers
	 * come last because they need the views found after inflation.
	 */
	private void initView(AttributeSet attrs) {
		View.inflate(getContext(), R.layout.circlemenu, this);
		selectedDay = "day1";
		final float density = getResources().getDisplayMetrics().density;

		if (attrs != null) {
			TypedArray array = getContext().obtainStyledAttributes(attrs,
					R.styleable.CircleMenuView, 0, 0);
			// Reads index 0 of the CircleMenuView styleable; when the attribute is absent
			// getString gives null, which the check just below replaces with "day1".
			selectedDay = array.getString(0);
		}
		if (selectedDay == null) {
			selectedDay = "day1";
		}
		settings = (AppSettings) ServiceLocator.INSTANCE
				.getService(WeatherSettings.class.getName());
		typeface = settings.getFonts().getPrimaryTypeface();
		String dayName = "";
		String dayNumber = "";
		// Each branch takes the text from formatDayName for its day. The first three characters,
		// upper-cased, become the name, so that text needs at least three characters. The first
		// run of digits becomes the number; a text like "monday 14" gives "MON" and "14". A key
		// outside "day1" to "day7" leaves both labels empty.
		if (selectedDay.equals("day1")) {
			dayName = TextFormatter
					.formatDayName(ForecastDay.DAY_ONE,
							settings.getCurrentDate()).substring(0, 3)
					.toUpperCase();
			dayNumber = extractDayNumber(TextFormatter.formatDayName(
					ForecastDay.DAY_ONE, settings.getCurrentDate()));
		} else if (selectedDay.equals("day2")) {
			dayName = TextFormatter
					.formatDayName(ForecastDay.DAY_TWO,
							settings.getCurrentDate()).substring(0, 3)
					.toUpperCase();
			dayNumber = extractDayNumber(TextFormatter.formatDayName(
					ForecastDay.DAY_TWO, settings.getCurrentDate()));
		} else if (selectedDay.equals("day3")) {
			dayName = TextFormatter
					.formatDayName(ForecastDay.DAY_THREE,
							settings.getCurrentDate()).substring(0, 3)
					.toUpperCase();
			dayNumber = extractDayNumber(TextFormatter.formatDayName(
					ForecastDay.DAY_THREE, settings.getCurrentDate()));
		} else if (selectedDay.equals("day4")) {
			dayName = TextFormatter
					.formatDayName(ForecastDay.DAY_FOUR,
							settings.getCurrentDate()).substring(0, 3)
					.toUpperCase();
			dayNumber = extractDayNumber(TextFormatter.formatDayName(
					ForecastDay.DAY_FOUR, settings.getCurrentDate()));
		} else if (selectedDay.equals("day5")) {
			dayName = TextFormatter
					.formatDayName(ForecastDay.DAY_FIVE,
							settings.getCurrentDate()).substring(0, 3)
					.toUpperCase();
			dayNumber = extractDayNumber(TextFormatter.formatDayName(
					ForecastDay.DAY_FIVE, settings.getCurrentDate()));
		} else if (selectedDay.equals("day6")) {
			dayName = TextFormatter
					.formatDayName(ForecastDay.DAY_SIX,
							settings.getCurrentDate()).substring(0, 3)
					.toUpperCase();
			dayNumber = extractDayNumber(TextFormatter.formatDayName(
					ForecastDay.DAY_SIX, settings.getCurrentDate()));
		} else if (selectedDay.equals("day7")) {
			dayName = TextFormatter
					.formatDayName(ForecastDay.DAY_SEVEN,
							settings.getCurrentDate()).substring(0, 3)
					.toUpperCase();
			dayNumber = extractDayNumber(TextFormatter.formatDayName(
					ForecastDay.DAY_SEVEN, settings.getCurrentDate()));
		}
		AnimationUtils.loadAnimation(getContext(),
				R.anim.image_click);
		this.settings = (AppSettings) ServiceLocator.INSTANCE
				.getService(WeatherSettings.class.getName());
		periodButtons = findViewById(R.id.circle_menu_periodbuttons);
		calendarMenu = findViewById(R.id.calenddarmenu);
		findViewById(R.id.circle_menu_selected_period);
		growAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.grow_from_center);
		fadeOutAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.fadout_to_center);
		findViewById(R.id.calenddarmenu).setOnClickListener(this);
		increaseAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.increasesize);
		reduceAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.reducesize);
		final TextView dayNameView = (TextView) findViewById(R.id.calendar_menu_day_name);
		dayNameView.setTypeface(typeface);
		final TextView selectedPeriod = (TextView) findViewById(R.id.circle_menu_selected_period);
		// The short name passes through TextFormatter.translate with the resources before it is
		// shown.
		dayNameView.setText(TextFormatter.translate(dayName, getResources()));
		final TextView dayNumberView = (TextView) findViewById(R.id.calendar_menu_day_number);
		dayNumberView.setText(dayNumber);
		selectedPeriodText = (TextView) findViewById(R.id.circle_menu_selected_period);
		selectedPeriodText.setTypeface(typeface);
		morningMenu = findViewById(R.id.weather_period_morning_menu);
		// Each period handler clears all four icons, stores its period for the settings' current
		// day, which need not be this view's day, and then shows its own selected icon.
		morningMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetIcons();
				settings.setDayPeriod(settings.getCurrentDay(), DayPeriod.MORNING);
				((ImageView) morningMenu).setImageResource(R.drawable.sunrize_selected);

			}
		});
		noonMenu = findViewById(R.id.weather_period_noon_menu);
		noonMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetIcons();
				settings.setDayPeriod(settings.getCurrentDay(), DayPeriod.NOON);
				((ImageView) noonMenu).setImageResource(R.drawable.sunday_selected);
			}
		});
		eveningMenu = findViewById(R.id.weather_period_evening_menu);
		eveningMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetIcons();
				settings.setDayPeriod(settings.getCurrentDay(), DayPeriod.EVENING);
				((ImageView) eveningMenu).setImageResource(R.drawable.sunset_selected);
			}
		});
		nightMenu = findViewById(R.id.weather_period_night_menu);
		nightMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetIcons();
				settings.setDayPeriod(settings.getCurrentDay(), DayPeriod.NIGHT);
				((ImageView) nightMenu).setImageResource(R.drawable.night_selected);
			}
		});
		// Only on the first day, the morning, noon and evening buttons are each removed from
		// layout when the page count exceeds the settings value compared for it (getMinTemp,
		// getUpdateInterval and getVersionCode respectively); the night button always stays.
		int pageSelected = settings.getPageCount();
		if(selectedDay.equals("day1")){
		if (pageSelected > settings.getMinTemp()) 
			morningMenu.setVisibility(View.GONE);
		if (pageSelected > settings.getUpdateInterval()) 
			noonMenu.setVisibility(View.GONE);
		if (pageSelected > settings.getVersionCode()) 
			eveningMenu.setVisibility(View.GONE);
		}
			// Registration comes last, after every view field is set, because execute touches the
			// icons and the caption; onDetachedFromWindow undoes it.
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

	/**
	 * Returns the first run of digits in the text, for example "14" from "Tue 14", or "" when the
	 * text has no digits.
	 */
	private String extractDayNumber(String text) {
		Pattern p = Pattern.compile("\\d+");
		Matcher m = p.matcher(text);
		if (m.find())
			return m.group();
		return "";
	}

	/**
	 * Puts all four period buttons back to their unselected images, so that at most one stays
	 * highlighted once a handler or execute sets its own.
	 */
	private void resetIcons() {
		((ImageView) morningMenu).setImageResource(R.drawable.sunrize);
		((ImageView) noonMenu).setImageResource(R.drawable.sunday);
		((ImageView) eveningMenu).setImageResource(R.drawable.sunset);
		((ImageView) nightMenu).setImageResource(R.drawable.night);
	}

	public CircleMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}

	public CircleMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	public CircleMenuView(Context context) {
		super(context);
		// Null attributes here make the day key fall back to "day1".
		initView(null);
	}

	private View morningMenu;
	private View noonMenu;
	private View eveningMenu;
	private View nightMenu;

	/**
	 * Syncs the ring with the period stored for this view's day: it clears every icon, then sets
	 * the caption string and selected icon for the matching period. A period other than these four
	 * leaves every icon plain and the caption unchanged.
	 */
	@Override
	public void execute() {
		resetIcons();
		final DayPeriod period = settings.getDayPeriod(getDay());
		if (period.equals(DayPeriod.EVENING)) {
			selectedPeriodText.setText(getResources().getString(
					R.string.evening_string));
			((ImageView) eveningMenu)
					.setImageResource(R.drawable.sunset_selected);
		} else if (period.equals(DayPeriod.NIGHT)) {
			selectedPeriodText.setText(getResources().getString(
					R.string.night_string));
			((ImageView) nightMenu).setImageResource(R.drawable.night_selected);
		} else if (period.equals(DayPeriod.MORNING)) {
			selectedPeriodText.setText(getResources().getString(
					R.string.morning_string));
			((ImageView) morningMenu)
					.setImageResource(R.drawable.sunrize_selected);
		} else if (period.equals(DayPeriod.NOON)) {
			// Noon is captioned with the day_string resource.
			selectedPeriodText.setText(getResources().getString(
					R.string.day_string));
			((ImageView) noonMenu).setImageResource(R.drawable.sunday_selected);
		}

	}
}
