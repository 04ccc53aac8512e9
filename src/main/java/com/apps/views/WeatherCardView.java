/*
 * Card showing one forecast day. setModel and setDay pick the data and the day, and onWeatherData
 * copies the noon and morning forecast values into fields. draw paints the day label plus a
 * picture chosen by the settings' display mode: temperatures with a layered condition icon, the
 * wind animation, a humidity pot or an umbrella. As a settings listener, execute re-reads the
 * model, darkens the background when this card's day is active, and repaints. Animated icons run
 * by draw rescheduling itself while advanceAnimation steps shared offset, phase and alpha fields.
 * A click plays an animation whose end makes this day active.
 */
package com.apps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import app.map.model.AppSettings;
import app.map.model.Callback;
import app.map.model.DayPeriod;
import app.map.model.Forecast2;
import app.map.model.ForecastDay;
import app.map.model.TemperatureUnit;
import app.map.model.UiAction;
import app.map.model.WeatherCondition;
import app.map.model.WeatherData;
import app.map.model.WeatherDataListener;
import app.map.model.WeatherSettings;

import app.map.util.ServiceLocator;
import app.map.util.TextFormatter;

import com.seltevex.weather.jordan.R;

public class WeatherCardView extends LinearLayout implements WeatherDataListener, CityNameProvider,Callback,View.OnClickListener,Animation.AnimationListener   {
   
	private String region="national";
	/**
	 * Null until setModel; the constructor hides the card while it is null, and onWeatherData
	 * ignores a null model.
	 */
	private WeatherData model;
	Typeface  labelTypeface;
	private  AppSettings controller;
	/**
	 * Key "day1" to "day7" written by setDay and turned back into a ForecastDay by parseDay for
	 * every forecast lookup.
	 */
	private String dayKey="";
	 private String cityName ="";
	/**
	 * Opacity of rain and snow drops: from 255 it drops by 25 each animation step and stops at 0,
	 * while fog and mist use 255 minus it, so they fade in as the drops fade out.
	 */
	private int cloudAlpha=255;
	/**
	 * Opacity of the sliding small clouds, counted up or down by 25 each step according to
	 * fadingOut.
	 */
	private int drawAlpha=0;
	/**
	 * Filled from the noon forecast's getUvIndex value and shown by the POP mode.
	 */
	private int precipitationChance=0;
	private WeatherCondition condition=WeatherCondition.CHANCE_OF_RAIN;
	private  int humidity = 50;
	/**
	 * highTemp comes from the noon forecast's getWindSpeed and lowTemp from the morning
	 * forecast's, when that exists; these initial values show until data arrives.
	 */
	private int highTemp=25;
	private int lowTemp=18;
	/**
	 * Pixel shift for drops (downwards) and small clouds (sideways); after each step it holds
	 * -0.5, 0.5, ... 8.5 and then wraps, a cycle of ten steps, about one second.
	 */
	private float rainOffset=-0.0f;
	/**
	 * Grows 0.9 per step; once it reaches 9 drawAlpha counts down, and after it passes 15 it
	 * restarts at -1.5 with drawAlpha 0.
	 */
	private float animationPhase=-1.5f;
	/**
	 * Time of the last animation step, keeping steps at least 100 ms apart.
	 */
	private long lastFrameTime=0;
	private boolean fadingOut=false;
	private int size=100;
	private float rainAmount=0;
	/**
	 * Time since lightningStart; zeroing lightningStart makes the next animation step restart the
	 * count from that moment.
	 */
	private long   	lightningElapsed=0;
	private long   	lightningStart=0;
	/**
	 * Display density that scales every text size.
	 */
	private float density=0;
	/**
	 * Reloaded on each weather-condition draw; its width sets the lightning bolt's x position.
	 */
	Bitmap thunderBitmap;
	/**
	 * Translated three-letter uppercase day name set by setDay and drawn at the top left.
	 */
	private String dayLabel = "";
	/**
	 * This card's day, made active when the click animation ends and compared with the active day
	 * in execute.
	 */
	private ForecastDay selectedDay=ForecastDay.NONE;
	/**
	 * Draws the WIND mode and receives the same day and model as the card.
	 */
	private WindAnimationView windView;
		
	
	  /**
	   * Looks up the settings, takes the label typeface from the main activity, starts on day one
	   * and registers as a settings listener; the card stays gone until setModel supplies data.
	   */
	  public WeatherCardView(Context c) {
	      super(c);
	      int iconSize = size/7;
	      
	      ServiceLocator locator = ServiceLocator.instance;
	      controller = (AppSettings) ServiceLocator.locate(WeatherSettings.class.getName());
	      labelTypeface = controller.getMainActivity().getArabicTypeface();
	      dayKey="day1";
	      this.setBackgroundResource(R.drawable.blue951);
	      // parseDay("day1") gives DAY_ONE, so the wind view starts on the same day as the card.
	      windView = new WindAnimationView(c, this.parseDay(dayKey));
	      density = getResources().getDisplayMetrics().density;
	      if(region==null)
	        region = "national";
	      // model is still null here, so every new card starts gone.
	      if(model==null)
	    	setVisibility(GONE);  
	      controller.addListener(this);
	      this.setOnClickListener(this);
	      this.setLayerType (View.LAYER_TYPE_SOFTWARE, null);
	  }

	  /**
	   * Leaving the window ends the card's registration with the settings.
	   */
	  @Override
	  protected void onDetachedFromWindow() {
	      controller.removeListener(this);
	      super.onDetachedFromWindow();
	  }
	  
	  /**
	   * Used while icons are static: drops and clouds go fully opaque at offset 0 and the phase
	   * returns to its start; drawAlpha is 255 here, unlike the 0 used when an animation cycle
	   * restarts.
	   */
	  private void resetAnimationValues() {
		    animationPhase=-1.5f;
		    rainOffset=0.0f;
		    cloudAlpha=255;
		    drawAlpha=255;
	  }

	  // Steps the icon animation at most every 100 ms and schedules the next frame.
	  private void advanceAnimation() {
		  // Calls closer than 100 ms apart change nothing, but the redraw below is still
		  // scheduled. Example: from phase -1.5, 12 steps bring it to about 9.3, so from the 13th
		  // step fadingOut is set; at the 20th step the phase, about 15.6, passes 15 and the cycle
		  // restarts.
		  if (System.currentTimeMillis()-lastFrameTime>100) {
		        lastFrameTime=System.currentTimeMillis();
		        long current=System.currentTimeMillis();
		        // A zero lightningStart means the lightning timer was reset, so counting begins
		        // again from this step.
		        if (lightningStart==0) lightningStart=current;
		        lightningElapsed=current-lightningStart;
		        if (rainOffset>8.0f) {
		        	rainOffset=-1.5f;
		        	cloudAlpha=255;
		        }
		        if (animationPhase>15.0f) {
		        	animationPhase=-1.5f;
		        	drawAlpha=0;
		        	fadingOut=false;
		        }
		        if(animationPhase>=9.0f)
		        	fadingOut=true;
		        rainOffset+=1;
		        animationPhase+=0.9f;
		        if (fadingOut)
		        	drawAlpha-=25;
		        else
		        	drawAlpha+=25;
		        cloudAlpha-=25;
		        if (cloudAlpha<0) cloudAlpha=0;
	    	 }
			// Runs on every call, so each draw that reaches here asks for another draw 100 ms
			// later, which keeps the animation going.
			postInvalidateDelayed(100l);
	  }

	  @Override
	  public void onWeatherData(WeatherData data) {
		      if (data!=null) {
		    	 // Looks up this card's day at noon; if no such forecast exists, every field keeps
		    	 // its previous value.
		    	 Forecast2 day = data.getForecast(TextFormatter.dayLabel(parseDay(dayKey),controller),DayPeriod.NOON);
		    	 if(day!=null){
			         condition = day.getCondition();
			         highTemp=  day.getWindSpeed();
			         precipitationChance = day.getUvIndex();
			         rainAmount= day.getPrecipitationAmount();
			         humidity =  day.getHumidity();
			    	 if (data.getForecast(TextFormatter.dayLabel(parseDay(dayKey),controller),DayPeriod.MORNING) != null)
			    	 	lowTemp = data.getForecast(TextFormatter.dayLabel(parseDay(dayKey),controller),DayPeriod.MORNING).getWindSpeed();
			    	 boolean isSnow = day.isSnowy();
			    	 boolean rain= day.isRainy();
		    	 }
	 		      // isShown is overridden below to read the settings' first-run and notified
	 		      // flags, so visibility here follows those flags, not whether the card is on
	 		      // screen.
	 		      if (isShown()) {
	 		  	        this.setVisibility(VISIBLE);
	 		  	      }else{
	 		  	    	  this.setVisibility(GONE);
	 		  	      }
		    	
	 		     this.drawableStateChanged();
		      }
	}

	  /**
	   * Paints the day label, then the picture for the current display mode. The weather-condition
	   * branch stacks bitmaps in a fixed order (sun, dust, clouds, storm cloud and bolt, question
	   * mark, fog or mist, drops or snow, then sliding small clouds), so later layers cover
	   * earlier ones.
	   */
	  @Override
	  public void draw(Canvas canvas) {
		    super.draw(canvas);
		    Paint paint = new Paint();
		    DisplayMode mode = controller.getDisplayMode();
		    paint.setTextSize(density*20);
		    paint.setColor(Color.WHITE);
		    paint.setAntiAlias(true);
		    paint.setTypeface(labelTypeface);
		    // The label sits at 20% of the width and height, and both temperatures sit at 80% of
		    // the height.
		    canvas.drawText(this.dayLabel +"",(float)getWidth()*.2f, (float)getHeight()*.2f,paint);
		    paint.setColor(Color.WHITE);
		    paint.setTextSize(density*20);
	        paint.setStrokeWidth(0.8f);
		    if(mode.equals(DisplayMode.WEATHER_CONDITION) || mode.equals(DisplayMode.WEATHER_CONDITION)){
		    	  // Fahrenheit values go through TextFormatter.convertTemperature. Otherwise the
		    	  // stored numbers are drawn as they are, with the low at size 16 instead of 20
		    	  // and the high at half the width instead of 60%.
		    	  if(controller.getTemperatureUnit().equals(TemperatureUnit.F)){
	 		        	canvas.drawText(TextFormatter.convertTemperature(lowTemp) + "\u00B0", (float)getWidth()*.2f, (float)getHeight()*.8f, paint);
			          	paint.setTextSize(density*18);
				        paint.setStrokeWidth(1.3f);
			          	canvas.drawText(TextFormatter.convertTemperature(highTemp) + "\u00B0", (float)getWidth()*.6f, (float)getHeight()*.8f, paint);
 		        	}else{
 		        		paint.setTextSize(density*16);
 		        		canvas.drawText(lowTemp + "\u00B0", (float)getWidth()*.2f, (float)getHeight()*.8f, paint);
 		        		paint.setTextSize(density*18);
					    paint.setStrokeWidth(1.3f);
				        canvas.drawText(highTemp + "\u00B0", (float)getWidth()*.5f, (float)getHeight()*.8f, paint);
 		        	}
	 		       	// Everything up to restore is drawn from a quarter of the width and height;
	 		       	// the sideways cloud shifts below are never undone one by one, and restore
	 		       	// discards them.
	 		       	canvas.save();
	 		       	canvas.translate(getWidth()/4, getHeight()/4);
	 		       	// The large sun stays unless the condition list below swaps in the small one;
	 		       	// the sun's scaled height also places the small clouds.
	 		       	Bitmap  bitmap = ImageLoader.load(R.drawable.clearsun);
	 		       	thunderBitmap = ImageLoader.load(R.drawable.bulletblue);
	 		       
	 		       if(!condition.equals(WeatherCondition.PARTLY_CLOUDY) && !condition.equals(WeatherCondition.CLEAR)) 
	 		    	   bitmap = ImageLoader.load(R.drawable.clearsun);
	 		        
		        if(condition.equals(WeatherCondition.CHANCE_OF_RAIN) || condition.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION)
	        			|| condition.equals(WeatherCondition.MOSTLY_CLOUDY)
	        			 || condition.equals(WeatherCondition.QUITE_CLOUDY)
	        			|| condition.equals(WeatherCondition.chancetstorms) || condition.equals(WeatherCondition.chancetstorms_question)
	        			|| condition.equals(WeatherCondition.THUNDERSTORM)) 
		        {	
		        	 bitmap = ImageLoader.load(R.drawable.clearsunsmall);
		        }
		        // Only these conditions draw the sun.
		        if(condition.equals(WeatherCondition.FEW_SHOWERS)|| condition.equals(WeatherCondition.CLEAR)
        			|| condition.equals(WeatherCondition.MIST)
        			 || condition.equals(WeatherCondition.PARTLY_CLOUDY)
        			|| condition.equals(WeatherCondition.QUITE_CLOUDY)
        			|| condition.equals(WeatherCondition.MOSTLY_CLOUDY)
        			|| condition.equals(WeatherCondition.CHANCE_OF_RAIN)
	        		|| condition.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION) || condition.equals(WeatherCondition.chancetstorms) 
	        		|| condition.equals(WeatherCondition.chancetstorms_question)|| condition.equals(WeatherCondition.SNOW_SHOWERS_QUESTION)
	        		|| condition.equals(WeatherCondition.MOSTLY_SUNNY))
	        {	
	        	 canvas.drawBitmap(bitmap, 2,1,null);
	        }
		        if(condition.equals(WeatherCondition.DUST_LOW_QUESTION)) 
		        	canvas.drawBitmap(ImageLoader.load(R.drawable.dust_low_question), 2,1,null);
		        else if(condition.equals(WeatherCondition.DUST_LOW)) 
		        	canvas.drawBitmap(ImageLoader.load(R.drawable.dust_low), 2,1,null);
		        else if(condition.equals(WeatherCondition.DUST_HIGH_QUESTION)) 
		        	canvas.drawBitmap(ImageLoader.load(R.drawable.dust_high_question), 2,1,null);
		        else if(condition.equals(WeatherCondition.DUST_HIGH)) 
		        	canvas.drawBitmap(ImageLoader.load(R.drawable.dust_high), 2,1,null); 
		        	// This check runs for every condition, since the preceding else-if chain ends
		        	// with the dust_high draw.
		        	if(condition.equals(WeatherCondition.PARTLY_CLOUDY) || condition.equals(WeatherCondition.MOSTLY_SUNNY))
		        		canvas.drawBitmap(ImageLoader.load(R.drawable.smallcloudnew), 2,bitmap.getScaledHeight(canvas)/4-3,null);
		        	
		        	if(condition.equals(WeatherCondition.FEW_SHOWERS)|| condition.equals(WeatherCondition.SNOW_SHOWERS_QUESTION) 
		        			|| condition.equals(WeatherCondition.CHANCE_OF_RAIN)
		        			|| condition.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION) 
		        			|| condition.equals(WeatherCondition.SNOW)
		        			|| condition.equals(WeatherCondition.SNOW_SHOWERS) || condition.equals(WeatherCondition.CHANCE_OF_SNOW) 
		        			|| condition.equals(WeatherCondition.RAIN) || condition.equals(WeatherCondition.SNOW_MIXED)
		        			|| condition.equals(WeatherCondition.SOME_RAIN)|| condition.equals(WeatherCondition.HEAVY_RAIN)
		        			|| condition.equals(WeatherCondition.HEAVY_RAIN_STORM)){
				      // heavy rain gets the dark cloud
				      if((condition.equals(WeatherCondition.SOME_RAIN)|| condition.equals(WeatherCondition.HEAVY_RAIN) 
				    		  || condition.equals(WeatherCondition.FEW_SHOWERS) || condition.equals(WeatherCondition.CHANCE_OF_RAIN) 
				    		  || condition.equals(WeatherCondition.RAIN)) & (rainAmount>=5)){
				    	canvas.drawBitmap(ImageLoader.load(R.drawable.nuagesombre5250), 2,1,null);
				      }else{
				    	  canvas.drawBitmap(ImageLoader.load(R.drawable.cloudynewpng), 2,1,null);
				      }
		        	}
		        if(condition.equals(WeatherCondition.CLOUDY)|| condition.equals(WeatherCondition.MOSTLY_CLOUDY)
		        		|| condition.equals(WeatherCondition.QUITE_CLOUDY)){
		        	canvas.drawBitmap(ImageLoader.load(R.drawable.cloudgrey), 2,1,null);}
			        
			     // lightning flash: the white cloud and bolt show between 1 and 2 seconds
			     if(condition.equals(WeatherCondition.chancetstorms)|| condition.equals(WeatherCondition.chancetstorms_question)
		        		|| condition.equals(WeatherCondition.THUNDERSTORM) || condition.equals(WeatherCondition.HEAVY_RAIN_STORM)
		        		|| condition.equals(WeatherCondition.chancetstormswithout)){
			   	   // lightningElapsed is only updated in advanceAnimation. Example: at 1400 ms the
			   	   // white cloud and bolt are drawn and the timer is zeroed, so the next flash
			   	   // comes roughly a second later.
			   	   if(lightningElapsed<1000 || lightningElapsed>2000 )
			   		   canvas.drawBitmap(ImageLoader.load(R.drawable.nuagesombre5250), 2,1,null);
			   	   if(lightningElapsed>2000){
					          	lightningElapsed=0;
					          	lightningStart=0; 
					  } 
			   	   if((lightningElapsed>1000)&&(lightningElapsed<=2000))
				          {
			   		   		 canvas.drawBitmap(ImageLoader.load(R.drawable.nuagesombre5250white), 2,1,null);
			      			// x is width minus width*3/4 in integer math, about a quarter of the
			      			// bullet bitmap's width; a width of 32 gives 8.
			      			canvas.drawBitmap(ImageLoader.load(R.drawable.smallthunder), (thunderBitmap.getWidth()-thunderBitmap.getWidth()*3/4), getHeight()/4, null);
			   		  	   lightningElapsed=0;
					          lightningStart=0;
				          } 
			   	   // With static icons the bolt is drawn on every frame instead of flashing.
			   	   if(!controller.isAnimatedIcons())
			   		canvas.drawBitmap(ImageLoader.load(R.drawable.smallthunder), (thunderBitmap.getWidth()-thunderBitmap.getWidth()*3/4), getHeight()/4, null);
		        	}
		        
		        if(condition.equals(WeatherCondition.chancetstorms_question) || condition.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION)
		        		|| condition.equals(WeatherCondition.SNOW_SHOWERS_QUESTION)  || condition.equals(WeatherCondition.SNOW_QUESTION) || condition.equals(WeatherCondition.SOME_RAIN_QUESTION))
		        	canvas.drawBitmap(ImageLoader.load(R.drawable.question), 0,2,paint);
		        
		        // Fog opacity is 255 minus cloudAlpha, so fog grows more opaque as cloudAlpha
		        // falls by 25 per step.
		        if(condition.equals(WeatherCondition.FOG)){
		        	paint.setAlpha(255-cloudAlpha);
		        	canvas.drawBitmap(ImageLoader.load(R.drawable.fogsmall), 2,1,paint);
		        }
			        // Mist uses the fog bitmap shifted left and down, and is fully opaque when
			        // icons are static.
			        if(condition.equals(WeatherCondition.MIST)){
		        	paint.setAlpha(255-cloudAlpha);
		        	if(!controller.isAnimatedIcons()) paint.setAlpha(255);
		        	canvas.drawBitmap(ImageLoader.load(R.drawable.fogsmall), -10,10,paint);
			   	   
			        }
			      if(condition.equals(WeatherCondition.SOME_RAIN)
			        		|| condition.equals(WeatherCondition.HEAVY_RAIN_STORM)
			        		|| condition.equals(WeatherCondition.HEAVY_RAIN)
			        		|| condition.equals(WeatherCondition.FEW_SHOWERS) 
			        		|| condition.equals(WeatherCondition.RAIN) 
			        		|| condition.equals(WeatherCondition.CHANCE_OF_RAIN) 
			        		|| condition.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION) 
			        		|| condition.equals(WeatherCondition.chancetstorms)
			        		|| condition.equals(WeatherCondition.chancetstorms_question) 
			        		|| condition.equals(WeatherCondition.THUNDERSTORM)
			        		|| condition.equals(WeatherCondition.SNOW_MIXED)) {
			        			// The canvas shifts down by rainOffset for the drops and shifts
			        			// back afterwards, so later layers are not moved; drops fade with
			        			// cloudAlpha, and 5 or more of precipitation selects the
			        			// heavy-drop bitmap.
			        			if(controller.isAnimatedIcons()) canvas.translate(0, rainOffset);
			        			paint.setAlpha(cloudAlpha);
			        			if(rainAmount>=5)
			        				canvas.drawBitmap(ImageLoader.load(R.drawable.goutefortepluie4829), 2,getHeight()/5,paint);
			        			else
			        				canvas.drawBitmap(ImageLoader.load(R.drawable.goutepluie), 2,getHeight()/5,paint);
			        			if(controller.isAnimatedIcons()) canvas.translate(0,-rainOffset);
			        	}
			            // Snow falls like rain, with the same offset and fading.
			            if(condition.equals(WeatherCondition.SNOW) |                             
			   			 	   condition.equals(WeatherCondition.SNOW) |                             
			   			 	   condition.equals(WeatherCondition.CHANCE_OF_SNOW) |              
			   			 	   condition.equals(WeatherCondition.SNOW_SHOWERS) |               
			   			 	   condition.equals(WeatherCondition.SNOW_MIXED) ) {
			                	if(controller.isAnimatedIcons()) canvas.translate(0, rainOffset);
			                    	paint.setAlpha(cloudAlpha);
			                	canvas.drawBitmap(ImageLoader.load(R.drawable.smallsnow), 2,getHeight()/5,paint);
			                	if(controller.isAnimatedIcons()) canvas.translate(0,-rainOffset);
			                }
			            
			            // In these three cases small clouds slide sideways by rainOffset; the
			            // shifts add up within the saved canvas state and are cleared by restore.
			            if(condition.equals(WeatherCondition.PARTLY_CLOUDY) && controller.isAnimatedIcons()) {
		        			canvas.translate(rainOffset,0);
		        			paint.setAlpha(drawAlpha);
		        			canvas.drawBitmap(ImageLoader.load(R.drawable.smallcloudnew), 3,bitmap.getScaledHeight(canvas)/4,null);
		        		}
		        		if((condition.equals(WeatherCondition.HEAVY_RAIN)|| condition.equals(WeatherCondition.HEAVY_RAIN_STORM)
		        				|| condition.equals(WeatherCondition.FEW_SHOWERS)
		        				|| condition.equals(WeatherCondition.SOME_RAIN)
		        				|| condition.equals(WeatherCondition.CHANCE_OF_RAIN)
		        				|| condition.equals(WeatherCondition.RAIN))&& controller.isAnimatedIcons()){
		        			canvas.translate(rainOffset,0);
		        			paint.setAlpha(drawAlpha);
		        			canvas.drawBitmap(ImageLoader.load(R.drawable.cloudynewsmall), 2,bitmap.getScaledHeight(canvas)/4-3,paint);
		        			
		        		}
		        		if ((condition.equals(WeatherCondition.CLOUDY)|| condition.equals(WeatherCondition.QUITE_CLOUDY) 
		        				|| condition.equals(WeatherCondition.MOSTLY_CLOUDY))&& controller.isAnimatedIcons()){
		                	canvas.translate(rainOffset,0);
		                	paint.setAlpha(drawAlpha);
		                	canvas.drawBitmap(ImageLoader.load(R.drawable.cloudgreysmall), 2,bitmap.getScaledHeight(canvas)/4-3,paint);
		                }
		        canvas.restore();
		        // Animated icons get their next frame 100 ms later through advanceAnimation.
		        // Static icons reset the animation fields and request another draw at once, so the
		        // card keeps redrawing and picks up a later change of the setting.
		        if(controller.isAnimatedIcons()) 
		        	advanceAnimation();
		    	else{
		    		resetAnimationValues();
		    		postInvalidate();
		    	}
 		    }else if(mode.equals(DisplayMode.WIND)){
	    			// The wind view draws from a third of the width and half the height, and is
	    			// redrawn every 400 ms only when icons are animated.
	    			canvas.translate(getWidth()/3,getHeight()/2);
	    			windView.draw(canvas);
	    			if(controller.isAnimatedIcons())this.postInvalidateDelayed(400L);
		        }else if(mode.equals(DisplayMode.HUMIDITY)){
		        	// Humidity picks the pot: 50 to 80 gives pot50, 25 to 49 pot25, 0 to 24 pot10,
		        	// and anything above 80 or negative keeps pot100. Example: 65 gives pot50.
		        	canvas.translate(getWidth()/6,getHeight()/5);
		        	Bitmap cloud = ImageLoader.load(R.drawable.pot100);
		        	if(this.humidity <= 80 && this.humidity >= 50) cloud = ImageLoader.load(R.drawable.pot50);
		        	else if(this.humidity < 50 && this.humidity >=25) cloud = ImageLoader.load(R.drawable.pot25);
		        	else if(this.humidity < 25 && this.humidity >=0) cloud = ImageLoader.load(R.drawable.pot10);
		        	canvas.drawBitmap(cloud,0,0,paint);
		        	paint.setColor(Color.BLACK);
		        	paint.setStyle(Paint.Style.STROKE);
		        	paint.setStrokeWidth(0.8f);
		        	// The number is drawn as black stroked text at the size already set for the
		        	// label, 20 scaled by density.
		        	canvas.drawText(String.valueOf(this.humidity),(float)getWidth()*.22f,(float)getHeight()*.65f,paint);
		              
		        }else if(mode.equals(DisplayMode.POP)){
		        	// The chance picks the umbrella: 51 to 79 gives umberlla2out332, 25 to 50
		        	// umberlla5032, 1 to 24 umberlla1out32 and 0 umberllaempty32, while 80 or
		        	// more, or a negative value, keeps umberllafull32. Example: 50 gives
		        	// umberlla5032.
		        	canvas.translate(getWidth()/5,getHeight()/4);
		        	Bitmap cloud = ImageLoader.load(R.drawable.umberllafull32);
		        	if(this.precipitationChance < 80 && this.precipitationChance > 50) cloud = ImageLoader.load(R.drawable.umberlla2out332);
		        	else if(this.precipitationChance <= 50 && precipitationChance >= 25) cloud = ImageLoader.load(R.drawable.umberlla5032);
		        	else if(precipitationChance < 25 && precipitationChance > 0) cloud = ImageLoader.load(R.drawable.umberlla1out32);
		        	else if(precipitationChance == 0) cloud = ImageLoader.load(R.drawable.umberllaempty32);
		        	canvas.drawBitmap(cloud,0,0,paint);
		        	  paint.setColor(Color.WHITE);
		        	  paint.setStyle(Paint.Style.STROKE);
		        	  paint.setStrokeWidth(0.8f);
		        	  paint.setTextSize(density*10);
		        	  canvas.drawText(String.valueOf(this.precipitationChance),(float)getWidth()*.1f,(float)getHeight()*.45f,paint);
			      }
	  	}
	  
	  /**
	   * Replaces View.isShown: the card counts as shown only when the settings are past first run
	   * and not notified, whatever its window visibility.
	   */
	  @Override
	  public boolean isShown(){
		  return !controller.isFirstRun() && !controller.isNotified();
	  }
	  
	  public String getCityName() {
	    return cityName;
	  }

	  public WeatherData getModel() {
	    return model;
	  }

	  @Override
	  public void onAnimationRepeat(Animation animation) {
	  }

	  /**
	   * The card's day becomes active only once the click animation finishes.
	   */
	  @Override
	  public void onAnimationEnd(Animation animation) {
		  controller.setActiveDay(selectedDay);
	  }

	  @Override
	  public void onAnimationStart(Animation animation) {
	  }

	  /**
	   * Sets the map-mode-selection UI action at once, then plays the click animation on the
	   * tapped view with this card as listener, which leads to onAnimationEnd.
	   */
	  @Override
	  public void onClick(View v) {
		   controller.setUiAction(UiAction.MAP_MODE_SELECTION);	
		   Animation anim  = AnimationUtils.loadAnimation(controller.getMainActivity(), R.anim.image_click);
		   anim.setAnimationListener(this);
		   v.startAnimation(anim);
	  }
	  
	  public void setDay(final ForecastDay day){
			this.selectedDay = day;
			// The formatted day name needs at least three characters or substring throws; its
			// uppercase three-letter start is then translated for display.
			dayLabel =  TextFormatter.translate(TextFormatter.formatDayName(day, controller.getCurrentDate()).substring(0,3).toUpperCase(), getResources());
	    	 // CURRENT and DAY_ONE share the key day1; any day without a case, such as NONE,
	    	 // leaves the key unchanged.
	    	 switch (day) {
		        case CURRENT: dayKey="day1";  break;
		        case DAY_ONE: dayKey="day1";break;
		        case DAY_TWO: dayKey="day2";break;
		        case DAY_THREE: dayKey="day3";break;
		        case DAY_FOUR: dayKey="day4";break;
		        case DAY_FIVE: dayKey="day5";break;
		        case DAY_SIX: dayKey="day6";break;
		        case DAY_SEVEN: dayKey="day7";break;
		      }
	    	 windView.setDay(day);
	    }
	  
	  /**
	   * model must not be null, since addListener is called on it; the card subscribes to its
	   * updates and turns visible without the isShown check that onWeatherData uses.
	   */
	  public void setModel(WeatherData model){	
		    this.model = model;
		    windView.setModel(model);
		    model.addListener(this);
		    this.setVisibility(VISIBLE);
	  }
	  
	  /**
	   * Example: "day3" gives DAY_THREE, while any string outside "current" and "day1" to "day7"
	   * gives NONE.
	   */
	  private ForecastDay parseDay(String dayString){
	    	if(dayString.equals("current"))
	    		return ForecastDay.CURRENT;
	    	else if(dayString.equals("day1"))
	    		return ForecastDay.DAY_ONE;
	    	else if(dayString.equals("day2"))
	    		return ForecastDay.DAY_TWO;
	    	else if(dayString.equals("day3"))
	    		return ForecastDay.DAY_THREE;
	    	else if(dayString.equals("day4"))
	    		return ForecastDay.DAY_FOUR;
	    	else if(dayString.equals("day5"))
	    		return ForecastDay.DAY_FIVE;
	    	else if(dayString.equals("day6"))
	    		return ForecastDay.DAY_SIX;
	    	else if(dayString.equals("day7"))
	    		return ForecastDay.DAY_SEVEN;
	    	else 
	    		return ForecastDay.NONE;   	
	    }

	/**
	 * Called by the settings: re-reads the current model (a null one is ignored), uses the dark
	 * background when this card's day is the active day, then requests a redraw.
	 */
	@Override
	public void execute() {
		this.onWeatherData(model);
		if(controller.getActiveDay().equals(selectedDay))
			this.setBackgroundResource(R.drawable.blue951_dark);
		else 
			this.setBackgroundResource(R.drawable.blue951);
		this.postInvalidate();
	}
}
