/*
 * Shows one image on its own screen: ARTICLE_IMAGE is loaded through Ion, or the view is hidden
 * when the URL is null or empty, and ARTICLE_IMAGE_TEXT becomes the action bar title. The action
 * bar colour comes from the day period that DayIndex derives from four settings values.
 */
package com.apps.articles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import app.map.model.AppSettings;
import app.map.model.DayPeriod;
import app.map.model.WeatherSettings;
import app.map.util.DayIndex;
import app.map.util.ServiceLocator;

import com.koushikdutta.ion.Ion;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

public class ImageActivity extends Activity {
	
	
	@SuppressWarnings({ "deprecation" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setContentView(R.layout.image_activity_layout);


		AppSettings appSettings = (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());
		// The period is computed from page count, minimum temperature, update interval and version
		// code; the colour is applied only when an action bar exists and a language is set.
		DayPeriod dayPeriod = DayIndex.periodFor(appSettings.getPageCount(), appSettings.getMinTemp(), appSettings.getUpdateInterval(), appSettings.getVersionCode());

		if (getActionBar() != null && appSettings != null && appSettings.getLanguage() != null) {
			getActionBar().setBackgroundDrawable(getResources().getDrawable(DayIndex.getPeriodColor(dayPeriod)));
		}
		
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
	
	    ImageView imageView = (ImageView) findViewById(R.id.articleimage);
	    
         
		
		
        Intent intent = getIntent();
        
        String imageUrl= intent.getStringExtra("ARTICLE_IMAGE");
        
        if(imageUrl!=null && !"".equals(imageUrl)){
        	imageView.setVisibility(View.VISIBLE);
        	Ion.with(MeteoMaroc.getAppContext()).load(imageUrl).intoImageView(imageView);
        }
        else{
        	
        	imageView.setVisibility(View.GONE);
        	
        }
       
          
        
        
		
       getActionBar().setTitle(intent.getStringExtra("ARTICLE_IMAGE_TEXT"));
        
        
	}
	
	
	
	
	/**
	 * increase_font_action opens the text-size dialog, and home closes this screen; every item,
	 * handled or not, is reported as consumed by returning true.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
        case R.id.increase_font_action:
        	AppSettings appSettings = (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());
    		appSettings.getTextSizeDialog().show(this);

        break;
        
        case android.R.id.home:
        	finish();
    		break;
      
      }
		
		
		return true;
	}
	
	


}
