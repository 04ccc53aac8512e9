/*
 * Abstract base for the fragments shown inside home tiles. It expects its arguments Bundle to be
 * set before the view is created. On view creation it uses those flags to wire click handling,
 * titles the tile as "displayed name - subtitle", colours the title bar by day period, and builds
 * a popup menu anchored to the edit button. Clicking the edit button (an ImageView) opens that
 * menu: delete removes the widget's saved preference, and update opens UpdateWidgetActivity for
 * the widget. Any other click plays a click animation with this fragment as the listener. The one
 * abstract method is getSubtitle.
 */
package com.apps.mainpage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.map.model.AppSettings;
import app.map.model.DayPeriod;
import app.map.model.MessageType;
import app.map.model.WeatherSettings;
import app.map.util.DayIndex;
import app.map.util.ServiceLocator;

import androidx.fragment.app.Fragment;

import com.seltevex.MeteoMaroc;
import com.seltevex.UpdateWidgetActivity;
import com.seltevex.weather.jordan.R;

/**
 * Base class of the fragments shown inside the home widget tiles.
 */
public abstract class BaseWidgetFragment extends Fragment
		implements View.OnClickListener, Animation.AnimationListener
{
	/**
	 * Read through isSelected; WidgetTileView.getRealWidth uses it to pick the expanded tile
	 * width.
	 */
	private boolean selected = false;
	/**
	 * Extra pixels that WidgetTileView adds to the tile size; the height can be set through
	 * setExtraHeight.
	 */
	private int extraWidth = 0;
	private int extraHeight = 0;
	private PopupMenu popupMenu;

	/**
	 * Text placed after the city displayed name and " - " in the tile title.
	 */
	public abstract String getSubtitle();

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState)
	{
		super.onViewCreated(rootView, savedInstanceState);

		// KEY_WIDGET_IS_CLICABLE comes from the tile config in WidgetTileView.loadFragment. Only
		// clickable tiles make the whole root react, which leads to the animation branch of
		// onClick.
		if (getArguments().getBoolean("KEY_WIDGET_IS_CLICABLE"))
			rootView.setOnClickListener(this);

		// Layouts without a cityname view get no title.
		TextView tv = (TextView) rootView.findViewById(R.id.cityname);
		if (tv != null)
		{
			tv.setText(getArguments().getString("KEY_CITY_DISPLAYED_NAME") + " - " + getSubtitle());
		}

		RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.widgettitlelayout);
		// The settings object is looked up under WeatherSettings' class name and cast to
		// AppSettings.
		AppSettings appSettings = (AppSettings) ServiceLocator.INSTANCE.getService(WeatherSettings.class.getName());

		if (rl != null)
		{
			// The afternoon colour is set first, so it stays if the switch below matches no case.
			rl.setBackgroundResource(R.color.period_afternoon);

			// DayIndex.periodFor derives the period from four AppSettings values. The switch then
			// maps each of the four periods to its colour resource.
			DayPeriod period = DayIndex.periodFor(appSettings.getPageCount(), appSettings.getMinTemp(),
				appSettings.getUpdateInterval(), appSettings.getVersionCode());

			switch (period)
			{
			case MORNING:
				rl.setBackgroundResource(R.color.period_morning);
				break;
			case NOON:
				rl.setBackgroundResource(R.color.period_afternoon);
				break;
			case EVENING:
				rl.setBackgroundResource(R.color.period_evening);
				break;

			case NIGHT:
				rl.setBackgroundResource(R.color.period_night);
				break;
			}
		}
		View iv = rootView.findViewById(R.id.editbutton);
		// The menu is rebuilt on each view creation; onClick later hides items on this same
		// instance before showing it.
		popupMenu = new PopupMenu(getActivity(), iv);

		popupMenu.getMenuInflater().inflate(R.menu.widget_menu, popupMenu.getMenu());

		if (iv != null)
		{
			iv.setOnClickListener(this);
			// The edit button is hidden only for a tile that is both default and not modifiable. A
			// default modifiable tile, or any non-default tile, keeps it.
			if (getArguments().getBoolean("KEY_WIDGET_IS_DEFAULT"))
			{
				if (!getArguments().getBoolean("KEY_WIDGET_IS_MODIFIABLE"))
					iv.setVisibility(View.GONE);
			}
		}
	}

	public void setExtraHeight(int value)
	{
		extraHeight = value;
	}

	public int getExtraWidth()
	{
		return extraWidth;
	}

	public int getExtraHeight()
	{
		return extraHeight;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public PopupMenu getPopupMenu()
	{
		return popupMenu;
	}

	@Override
	public void onClick(View view)
	{
		// An ImageView click is treated as the edit button; every other clicked view gets the
		// click animation instead.
		if (view instanceof ImageView)
		{
			boolean isdefault = getArguments().getBoolean("KEY_WIDGET_IS_DEFAULT");
			final boolean ismodif = getArguments().getBoolean("KEY_WIDGET_IS_MODIFIABLE");

			// Items are hidden by position in widget_menu: item 1 for default tiles and item 0 for
			// non-modifiable ones. Hidden items stay hidden on later shows, because the menu
			// instance is reused.
			if (isdefault)
			{
				popupMenu.getMenu().getItem(1).setVisible(false);
			}

			if (!ismodif)
			{
				popupMenu.getMenu().getItem(0).setVisible(false);
			}

			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					// Id, type and default flag are read again from the arguments when the item is
					// clicked.
					int widgetid = getArguments().getInt("KEY_WIDGET_ID");
					String widgettype = getArguments().getString("KEY_WIDGET_TYPE");
					boolean isdefault = getArguments().getBoolean("KEY_WIDGET_IS_DEFAULT");

					switch (item.getItemId())
					{
					case R.id.delete:

						// Default preferences are shared per app package, so this is the same
						// store HomeFragment reads. HomeFragment loads user-added tiles from
						// "widget"-prefixed keys and skips ones that read back empty. commit
						// writes synchronously, after the message has been shown.
						SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc
								.getAppContext());
						SharedPreferences.Editor editor = myPrefs.edit();
						editor.remove("widget" + widgetid);

						AppSettings setting = (AppSettings) ServiceLocator.INSTANCE.getService(WeatherSettings.class.getName());
						setting.getMainActivity().showMessage(getString(R.string.widget_management), getString(R.string.widget_deleted), MessageType.INFORMATION);

						editor.commit();

						break;
					case R.id.update:
						// The update screen receives the same type, id and default flag that this
						// fragment was given.
						Intent in = new Intent(MeteoMaroc.getAppContext(), UpdateWidgetActivity.class);
						in.putExtra("KEY_WIDGET_TYPE", widgettype);
						in.putExtra("KEY_WIDGET_ID", widgetid);
						in.putExtra("KEY_WIDGET_IS_DEFAULT", isdefault);
						startActivity(in);
						break;
					}
					return true;
				}
			});

			popupMenu.show();
		}
		else
		{

			// Because this class is abstract it does not implement the AnimationListener
			// callbacks, so each concrete subclass must supply them.
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.image_click);
			animation.setAnimationListener(this);
			view.startAnimation(animation);
		}
	}

}
