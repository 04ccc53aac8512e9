/*
 * Draws the favourite cities as marks over a static map image. The background colour and an
 * optional alert frame are chosen from the app settings. onCreateView inflates the layout and
 * sizes the alert area. onViewCreated creates the handler, the refresh task and the image and mark
 * views. onResume collects the favourites and passes them to showMapData, which hands them to
 * mapFrame and runs restartMapCycle. That method picks the period, reloads the bitmap and
 * schedules tasks that copy the image matrix into mapFrame. A click plays a short animation whose
 * end opens the forecast map screen.
 */
package com.apps.mainpage.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.map.model.AppSettings;
import app.map.model.DayPeriod;
import app.map.model.ForecastDay;
import app.map.model.ForecastRepository;
import app.map.model.Markable;
import app.map.model.UiAction;
import app.map.model.WeatherData;
import app.map.model.WeatherSettings;
import app.weather.model.WeatherEntry;
import app.weather.model.WeatherEntryList;

import app.map.util.DayIndex;
import app.map.util.ServiceLocator;
import app.map.util.TextFormatter;

import com.apps.mainpage.BaseWidgetFragment;
import com.apps.mainpage.CustomLoader;
import com.apps.managers.BitmapManager;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

public class MapFragment extends BaseWidgetFragment implements Markable, View.OnClickListener {

	private View rootView;
	/**
	 * Alert strip, shown only while the settings report an alert level above zero.
	 */
	LinearLayout alertPanel;

	private CustomLoader loader;

	/**
	 * The original map image.
	 */
	private Bitmap mapBitmap;

	/**
	 * The imageView displaying the map image on the screen.
	 */
	private ImageView mapImage;

	/**
	 * The element that display the marks on top of the screen.
	 */
	private MapFrame mapFrame;

	/**
	 * A handler that schedules the delayed map refresh.
	 */
	private Handler handler;

	/**
	 * The task posted by the handler to refresh the map.
	 */
	private Runnable refreshTask;

	/**
	 * Recomputed by applyPeriodBackground and forwarded to mapFrame; MORNING is only the starting
	 * value.
	 */
	private DayPeriod currentPeriod = DayPeriod.MORNING;

	/**
	 * With a positive level, the same level-based background goes on the panel, the global layout
	 * and the root. The root also gets a 3dp padding, for example 6px at density 2.0. In either
	 * case the global layout is made visible at the end.
	 */
	private void updateAlertPanel()
	{
		AppSettings appSettings = (AppSettings)ServiceLocator.INSTANCE.getService(WeatherSettings.class.getName());
		if (appSettings.getAlertLevel() <= 0){
			alertPanel.setVisibility(View.GONE);
		}
		else
		{
			int resourceId = TextFormatter.getAlertBackground(appSettings.getAlertLevel());
			alertPanel.setVisibility(View.VISIBLE);
			alertPanel.setBackgroundResource(resourceId);
			rootView.findViewById(R.id.mapgloballayout).setBackgroundResource(resourceId);
			int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, appSettings.getMainActivity().getResources().getDisplayMetrics());
			rootView.setPadding(pixels, pixels, pixels, pixels);
			rootView.setBackgroundResource(resourceId);

			((TextView) rootView.findViewById(R.id.mapalertdescription)).setText(appSettings.getAlertDescription());
			((TextView) rootView.findViewById(R.id.mapalerttitle)).setText(appSettings.getTimeZone());
			// Only on Jelly Bean and older is the refresher scheduled, 400ms after the padding and
			// background change.
			if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
			{
				// re-measure and re-layout the root view
				new Handler().postDelayed(new RootLayoutRefresher(), 400);
			}
		}
		rootView.findViewById(R.id.mapgloballayout).setVisibility(View.VISIBLE);
	}

	/**
	 * Posts a map matrix update.
	 */
	class MapCycleRunnable implements Runnable {
		@Override
		public void run() {
			postMapMatrixUpdate();
		}
	}

	/**
	 * Re-measures and re-lays out the root view.
	 */
	class RootLayoutRefresher implements Runnable{
		public void run()
		{
				rootView.measure(rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
				rootView.requestLayout();
				rootView.invalidate();
		}
	}

	/**
	 * Passes the map image matrix to the mapFrame and re-lays it out.
	 */
	class MapMatrixUpdater implements Runnable {
		public void run() {
			mapFrame.setMapMatrix(mapImage.getImageMatrix());
			requestMapLayout();
		}
	}

	/**
	 * Posting onto the image view's queue means the matrix is read after pending layout passes.
	 * Without an image view, nothing is scheduled.
	 */
	private void postMapMatrixUpdate() {
		// hand the map image matrix over to the map frame
		if(mapImage != null) {
			mapImage.post(new MapMatrixUpdater());
		}
	}

	/**
	 * Apply the background and the map image in regard to the current period of day.
	 */
	private void applyPeriodBackground()
	{
		AppSettings appSettings = (AppSettings)ServiceLocator.INSTANCE.getService(WeatherSettings.class.getName());
		// The period comes from DayIndex and is stored in the settings for DAY_ONE before the
		// bitmap is reloaded.
		currentPeriod = DayIndex.periodFor(appSettings.getPageCount(), appSettings.getMinTemp(), appSettings.getUpdateInterval(), appSettings.getVersionCode());
		appSettings.setDayPeriod(ForecastDay.DAY_ONE, currentPeriod);
		loadMapBitmap();
		Drawable drawable = appSettings.getMainActivity().getDrawableCompat(R.color.period_morning);
		// Any period not matched keeps the morning colour set just above.
		switch (currentPeriod) {
			case NOON:
				drawable = appSettings.getMainActivity().getDrawableCompat(R.color.period_afternoon);
				break;
			case EVENING:
				drawable = appSettings.getMainActivity().getDrawableCompat(R.color.period_evening);
				break;
			case NIGHT:
				drawable = appSettings.getMainActivity().getDrawableCompat(R.color.period_night);
				mapImage.setBackground(drawable);
				break;
			case MORNING:
				drawable = appSettings.getMainActivity().getDrawableCompat(R.color.period_morning);
				break;
		}
		mapFrame.setPeriod(currentPeriod);
		mapImage.setBackgroundDrawable(drawable);
	}

	/**
	 * Load the map bitmap image.
	 */
	private void loadMapBitmap()
	{
		// The field is cleared first so a failed lookup leaves null, which setImageBitmap then
		// shows as no image.
		mapBitmap = null;
		mapBitmap = BitmapManager.getInstance().getBitmap(R.drawable.map, getActivity().getApplicationContext());
		if(mapBitmap != null) {
			int diff = mapBitmap.getHeight() - mapBitmap.getWidth();

			try{
				if(!mapBitmap.isRecycled()) {
					// Keeps the top square of the image, width by width; for example, 800x1000
					// becomes 800x800. createBitmap needs the source to be at least as tall as it
					// is wide.
					mapBitmap = Bitmap.createBitmap(mapBitmap, 0, 0, mapBitmap.getWidth(), mapBitmap.getWidth());
				}
			}catch(OutOfMemoryError memory){
				System.gc();

				try {
					mapBitmap = Bitmap.createBitmap(mapBitmap, 0, 0, mapBitmap.getWidth(), mapBitmap.getHeight() - diff);
				} catch (OutOfMemoryError e) {
				}
			}
		}
		mapImage.setImageBitmap(mapBitmap);
	}

	/**
	 * forces the mapFrame element to re-layout the marks on top of the map.
	 */
	private void requestMapLayout() {
		if(mapFrame != null) {
			mapFrame.requestLayout();
		}
	}

	@Override
	public void onDestroy() {
		// Clears every pending task on the handler. It then recycles the map bitmap once, nulling
		// the field so a second call skips it.
		if (handler != null){
			handler.removeCallbacksAndMessages(null);
		}

		if(mapBitmap != null && !mapBitmap.isRecycled()) {
			mapBitmap.recycle();
			mapBitmap = null;
			System.gc();
		}

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Marks are child views of mapFrame, so they are removed along with the view hierarchy.
		mapFrame.removeAllViews();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebuilt on every resume from the repository's cities, keeping only favourites. Each
		// entry carries the city's description and name, with its X and Y stored in the
		// temperature and humidity fields.
		WeatherEntryList weatherList = new WeatherEntryList();
		for(WeatherData city : ((ForecastRepository)ServiceLocator.INSTANCE.getService(ForecastRepository.class.getName())).getCities()) {

			if(city.isFavorite()) {

				WeatherEntry weatherEntry = new WeatherEntry();

				weatherEntry.setSummary(city.getDescription());
				weatherEntry.setName(city.getName());
				weatherEntry.setTemperature(city.getX());
				weatherEntry.setHumidity(city.getY());

				weatherList.getItems().add(weatherEntry);
			}
		}

		this.showMapData(weatherList);
	}


	@Override
	public void onAnimationEnd(Animation animation) {

		AppSettings appSettings = (AppSettings)ServiceLocator.INSTANCE.getService(WeatherSettings.class.getName());
		appSettings.setUiAction(UiAction.MAP_MODE_SELECTION);
		MainActivity activity = appSettings.getMainActivity();
		activity.openFragmentForTitle(activity.getString(R.string.drawer_weather_forecast_map_title), null);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onClick(View view) {
		Animation myAnimation = AnimationUtils.loadAnimation(MeteoMaroc.getAppContext(), R.anim.image_click);
		myAnimation.setAnimationListener(this);
		view.startAnimation(myAnimation);
	}

	/**
	 * The day is set and the background applied before the refresh task is queued 100ms later. An
	 * immediate matrix update is also posted, so marks are laid out both now and after the delayed
	 * pass.
	 */
	private void restartMapCycle(int delay) {
		mapFrame.setCurrentDay(ForecastDay.DAY_ONE);
		applyPeriodBackground();
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, 100);
		postMapMatrixUpdate();
	}

	@Override
	public String getSubtitle() {
		return "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		View mainLayout = inflater.inflate(R.layout.widget_fragment_mappager, container, false);
		alertPanel = mainLayout.findViewById(R.id.alertpanel);
		rootView = mainLayout;
		DisplayMetrics metrics = MeteoMaroc.getAppContext().getResources().getDisplayMetrics();
		// Extra height is 0 without an alert and 60dp otherwise, for example 90px at density 1.5.
		if (((AppSettings)ServiceLocator.INSTANCE.getService(WeatherSettings.class.getName())).getAlertLevel() <= 0){
			alertPanel.setVisibility(View.GONE);
			setExtraHeight(0);
		}
		else
			setExtraHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metrics));

		loader = mainLayout.findViewById(R.id.maploader);
		loader.setVisibility(View.VISIBLE);
		updateAlertPanel();

		return mainLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// The handler and refresh task are created here, after the view exists and before onResume
		// can call restartMapCycle, which uses both.
		handler = new Handler();

		refreshTask = new MapCycleRunnable();

		mapImage = (ImageView) rootView.findViewById(R.id.mapViewHolder);
		mapImage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Matrix scaling lets the image matrix be shared with mapFrame, so mark positions match
		// the drawn map.
		mapImage.setScaleType(ImageView.ScaleType.MATRIX);
		mapImage.setAdjustViewBounds(true);

		mapFrame = (MapFrame) rootView.findViewById(R.id.mapLayout);
		mapFrame.setHasHeader(true, 50, 50, 0, 0);

		rootView.setOnClickListener(this);
	}

	/**
	 * Displays the given entries as marks on the map.
	 */
	private void showMapData(WeatherEntryList weatherList) {

		// Returns without drawing when the fragment is detached, since loadMapBitmap needs the
		// activity to fetch the bitmap.
		if(getActivity() == null || weatherList == null) {
			return;
		}

		mapFrame.setMapData(weatherList);
		restartMapCycle(0);
		postMapMatrixUpdate();
	}
}
