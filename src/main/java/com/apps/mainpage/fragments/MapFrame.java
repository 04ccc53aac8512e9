/*
 * Custom ViewGroup that draws weather markers over a map. For each entry in mapData it creates a
 * pair of children: a ConditionImageView at the even index and a CityIconView at the odd one. Both
 * are placed from the entry's getTemperature and getHumidity values, read as fractions of the view
 * size. Every layout pass removes all children and rebuilds them from the ForecastRepository, so
 * the setters only store values and, when asked, call requestLayout. Icons appear only after
 * setMapMatrix has supplied the scale and translation. A click on a child is passed by index to a
 * listener held weakly.
 */
package com.apps.mainpage.fragments;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.map.model.ForecastDay;
import app.map.model.Forecast2;
import app.map.model.ForecastRepository;
import app.map.model.AppSettings;
import app.map.model.DayPeriod;
import app.map.model.Tag;
import app.map.model.WeatherData;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;
import app.map.util.TextFormatter;
import app.map.util.WeatherIcons;
import app.weather.model.WeatherEntry;
import app.weather.model.WeatherEntryList;

import com.apps.views.CityIconView;
import com.apps.views.ConditionImageView;
import com.apps.views.DisplayMode;

import com.seltevex.weather.jordan.R;

import java.lang.ref.WeakReference;

public class MapFrame extends ViewGroup implements View.OnClickListener, Tag{

  
  /**
   * The index counts children, so index / 2 is the entry and an odd index means the city icon.
   */
  public interface MapEventListener {
    public void onChildClicked(int index);
  }
  
  private Context context;
  private int iconSize = 10;
  private WeatherEntryList mapData;
  private Matrix mapMatrix;
  private DisplayMode iconType = DisplayMode.WEATHER_CONDITION;
  private ForecastDay currentDay = ForecastDay.DAY_ONE;
  private DayPeriod period = DayPeriod.MORNING;
  private boolean hasHeader = false;
  // -999 marks a value not yet taken from the matrix
  private int translateX = -999, translateY = -999;
  private float scaleX = -999, scaleY = -999;
  
  /** used for event transfer */
  private WeakReference<MapEventListener> mapEventListener;
  
  
  /**
   * Will rebuild the view and fill the icons with the correct data
   */
  private void rebuildIcons() {
    ServiceLocator locator = ServiceLocator.INSTANCE;
    final ForecastRepository prevData2 = (ForecastRepository) locator.getService(ForecastRepository.class.getName());
    locator = ServiceLocator.INSTANCE;
    final AppSettings prefs = (AppSettings) locator.getService(WeatherSettings.class.getName());
    // Label of the current day in the settings' format, used as the key for forecast lookups
    // below.
    final String     prevDayKey = TextFormatter.dayLabel(getCurrentDay(), prefs);
    
    // Nothing is built without entries, or before the four matrix values have replaced their -999
    // markers.
    if (mapData != null && mapData.getItems() != null && hasValidMatrix()) {
      // Conditions/cities are alternatively added to MapFrame
      for(int x=0; x < mapData.getItems().size() * 2; ++x) {
        
        // With three entries, x runs 0 to 5: 0, 2 and 4 are condition icons and 1, 3 and 5 are
        // city icons, each pair belonging to entry x / 2.
        if(x % 2 == 1){
          // add city icon
          int irealX = x/2;
          
          
          // The repository is looked up by the entry's name, and the city view receives that data
          // together with the frame's day and period.
          WeatherData wed = prevData2.getWeatherData(((WeatherEntry) mapData.getItems().get(irealX)).getName());

          CityIconView map_icon_view =
            new CityIconView( getContext(), hasHeader, 
                                                     wed, currentDay, period);
          
          addView(map_icon_view, x);
        }
        else{
          // add condition icon
          ConditionImageView iv = new ConditionImageView(getContext(), hasHeader);
          
          
          addView(iv, x);
        }
       
      }
      
      
      // The second pass sets only the condition icons. The repository must hold data for every
      // entry's name, because getForecast is called on each result before the index is checked. A
      // null forecast leaves the icon unset.
      for(int x=0; x < getChildCount(); ++x) {
        
        int irealX = x/2;

          final WeatherData lastStoredData = prevData2.getWeatherData(((WeatherEntry) mapData.getItems().get(irealX)).getName());
          final Forecast2 forecast = lastStoredData.getForecast(prevDayKey, this.period);
            
          if(x%2 != 1)
          if (null != forecast) {
              ((ConditionImageView) getChildAt(x)).
              setImageResource(WeatherIcons.ICONS.get(forecast.getCondition()));
          }
      }
    }
  }
  

    @Override
    protected void onLayout(boolean d, int l, int t, int r, int b) {
      // Rebuilding on every pass keeps the children in step with the current fields, without
      // tracking which fields changed.
      removeAllViews();
      rebuildIcons(); // populate map with data
      layoutChildren(); // redistribute the map with the given data
    }
    
  
  
  /**
   * Each child is measured before positioning because positionChild reads its measured size.
   */
  private void layoutChildren() {
    for(int x=0; x < getChildCount(); ++x) {
      View child = getChildAt(x);
      
      measureChild(child);
      positionChild(child, x);
    }
  }
  
  private void positionChild(View child, int index) {
    
    // Both children of a pair map to the same entry and therefore the same anchor point.
    int irealX = index/2;
    
    // entry coordinates are fractions of the view size
    int childX = (int) (((WeatherEntry) mapData.getItems().get(irealX)).getTemperature() * getMeasuredWidth());
    int childY = (int) (((WeatherEntry) mapData.getItems().get(irealX)).getHumidity() * getMeasuredHeight());
    
    // The vertical offset is added only in header mode; its value was fixed in setMapMatrix.
    if(hasHeader()){
      childY += translateY;
    }
    
    // A city icon is centred on the point. A condition icon of width 20 at childX 100 spans 60 to
    // 120, so it sits mostly to the left of the city.
    if(index % 2 == 1){
      // this is city icon
      child.layout(childX - child.getMeasuredWidth() / 2,
          childY - child.getMeasuredHeight() / 2, 
          childX + child.getMeasuredWidth() / 2, 
          childY + child.getMeasuredHeight() / 2);
    }
    else{
      // this is weather condition icon
      child.layout(childX - child.getMeasuredWidth()*2,
          childY - child.getMeasuredHeight() / 2, 
          childX + child.getMeasuredWidth(), 
          childY + child.getMeasuredHeight() / 2);
    }
  }
  
  private void measureChild(View v) {
    v.measure(MeasureSpec.makeMeasureSpec(-2, MeasureSpec.UNSPECIFIED), 
              MeasureSpec.makeMeasureSpec(-2, MeasureSpec.UNSPECIFIED));
  }
  
  public boolean hasHeader(){ return this.hasHeader; }
  public ForecastDay getCurrentDay() { return currentDay; }
  public DisplayMode getIconType() { return iconType; }
  public WeatherEntryList getMapData() { return mapData; }
  public Matrix getMapMatrix() { return mapMatrix; }
  public DayPeriod getPeriod() { return period; }
  
  public void onClick(View v) {
    if(mapEventListener != null && mapEventListener.get() != null) {
      for(int x=0; x < this.getChildCount(); ++x) {
        if(getChildAt(x).equals(v)) {
          mapEventListener.get().onChildClicked(x);
          
          WeatherEntry entry = (WeatherEntry)v.getTag();
          
          return;
        }
      }
    }
  }
  
  /**
   * Only a non-null setMapMatrix replaces the -999 markers, so until then no icons are built.
   */
  private boolean hasValidMatrix() { return scaleX != -999 && scaleY != -999 && 
                                            translateX != -999 && translateY != -999; }
  
  /**
   * The one-argument setters do not request a layout, so their change shows at the next layout
   * pass.
   */
  public void setCurrentDay(ForecastDay currentDay) { setCurrentDay(currentDay, false); }
  public void setIconType(DisplayMode iconType) { setIconType(iconType, false); }
  public void setMapData(WeatherEntryList mapData) { setMapData(mapData, false); }
  /**
   * The frame does not keep the listener alive, so the caller must hold its own reference.
   */
  public void setMapEventListener(MapEventListener listener) { this.mapEventListener = new WeakReference<MapFrame.MapEventListener>(listener); }
  public void setMapMatrix(Matrix mapMatrix) { setMapMatrix(mapMatrix, false); }
  public void setPeriod(DayPeriod period) { setPeriod(period, false); }
  
  public void setCurrentDay(ForecastDay currentDay, boolean relayout) { this.currentDay = currentDay;  if (relayout) requestLayout(); }
  public void setIconType(DisplayMode iconType, boolean relayout) { this.iconType = iconType; if (relayout) requestLayout(); }
  public void setMapData(WeatherEntryList mapData, boolean relayout) { this.mapData = mapData; if (relayout) requestLayout(); }

  public void setMapMatrix(Matrix mapMatrix, boolean relayout) { 
    this.mapMatrix = mapMatrix;
    
    // A null matrix keeps the previous scale and translation and skips the relayout, even when one
    // is asked for.
    if(mapMatrix != null){
      float[] values = new float[9];
      mapMatrix.getValues(values);
      
      scaleX = values[Matrix.MSCALE_X];
      scaleY = values[Matrix.MSCALE_Y];
      translateX = (int)values[Matrix.MTRANS_X];
      
      // translateY is computed here from the current header flag, so setHasHeader must run before
      // setMapMatrix for the offset to match.
      if(hasHeader()){
        translateY = (int)values[Matrix.MTRANS_Y];
      }
      else{
        // Without a header, the header height is added to the translation: a 48 px header and an
        // MTRANS_Y of 10.7 give 58.
        translateY = (int)context.getResources().getDimension(R.dimen.echeance_header_height);
        translateY += (int)values[Matrix.MTRANS_Y];
      }
      
      if (relayout) requestLayout();
    }
  }
  
  public void setPeriod(DayPeriod period, boolean relayout) { 
    this.period = period; 
    if(period == DayPeriod.EVENING || period == DayPeriod.NIGHT){
    }
    if (relayout) requestLayout(); 
  }
    
  
  /**
   * Only the flag is stored; the four bounds are ignored.
   */
  public void setHasHeader(boolean hasHeader, int l, int t, int r, int b) {
    this.hasHeader = hasHeader;
  }
  
  public MapFrame(Context context) {
     super(context);
     this.context = context;
     
     // Compound assignment truncates the scaled value: a density of 1.5 makes 10 into 15.
     this.iconSize *= TextFormatter.getDensity(context); 
   }


  public MapFrame(Context context, AttributeSet attrs) {
    super(context, attrs);
    // This constructor starts from 15, so a density of 1.5 gives 22 after truncation.
    this.iconSize = 15;
    
    this.context = context;
    this.iconSize *= TextFormatter.getDensity(context); 
  }
  
  
}
