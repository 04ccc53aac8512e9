/*
 * Image view that joins the weather settings' listener list when built and leaves it when detached
 * from its window. On each settings callback, a view built with showAlways false is visible only
 * in the weather-condition display mode. A view built with showAlways true never has its
 * visibility changed here.
 */
package com.apps.views;

import android.content.Context;
import android.widget.ImageView;

import app.map.model.AppSettings;
import app.map.model.Callback;
import app.map.model.WeatherSettings;

import app.map.util.ServiceLocator;

public class ConditionImageView extends ImageView implements Callback{
	private boolean showAlways = true;
	  
  public ConditionImageView(Context context,boolean showAlways) {
    super(context);
    this.showAlways = showAlways;
    ServiceLocator locator = ServiceLocator.instance;
    // The service found under WeatherSettings' class name must be an AppSettings, or the cast
    // throws.
    AppSettings service = (AppSettings) locator.locate(WeatherSettings.class.getName());
    service.addListener(this);
  }

  /**
   * Leaving the window ends the view's registration with the settings.
   */
  @Override
  protected void onDetachedFromWindow() {
    ((AppSettings) ServiceLocator.instance.locate(WeatherSettings.class.getName())).removeListener(this);
    super.onDetachedFromWindow();
  }

@Override
public void execute() {
	if(!this.showAlways){
	    ServiceLocator locator = ServiceLocator.instance;
	    AppSettings controller = (AppSettings) locator.locate(WeatherSettings.class.getName());
	    if(!controller.getDisplayMode().equals(DisplayMode.WEATHER_CONDITION))
	    	setVisibility(GONE);
	    else
	    	setVisibility(VISIBLE);
	}
}

}
