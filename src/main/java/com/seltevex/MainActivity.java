/*
 * Hosts the app's navigation drawer and toolbar and shows one screen at a time by replacing
 * fragments in the content_frame container. onCreate sets up ads, analytics, fonts and the drawer,
 * then picks the first screen from the launching intent's action. Drawer items, toolbar items,
 * search and openFragmentForTitle later swap screens the same way. Each swap records the screen's
 * title string in currentTitle, which back handling and the options-menu visibility helpers read
 * by substring match. The shared settings object from ServiceLocator supplies city, language and
 * period data, is given this activity in onCreate, and receives UI actions and back presses.
 */
package com.seltevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.map.alert.AlertFragment;
import app.citysearch.CitySearchFragment;
import app.citysearch.SelectCityFragment;
import app.map.ForecastMapFragment;
import app.graphs.GraphsFragment;
import app.map.model.AppSettings;
import app.map.model.WeatherSettings;
import app.map.model.Callback;
import app.map.model.DayPeriod;
import app.map.model.ForecastDay;
import app.map.model.MessageType;
import app.map.model.Place;
import app.map.model.UiAction;
import app.settings.SettingsFragment;
import app.article.ArticleFragment;
import app.map.util.CustomTypefaceSpan;
import app.map.util.DayIndex;
import app.map.util.ServiceLocator;
import app.map.util.TextFormatter;

import com.apps.articles.ForecastDetailFragment;
import com.apps.articles.ArticlesFragment;
import com.apps.mainpage.HomeFragment;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.seltevex.weather.jordan.R;

import java.util.ArrayList;
import java.util.Date;

import uk.co.jasonfry.android.tools.ui.SwipeView;

/**
 * Implements three listeners: drawer item selection, SwipeView page changes (turned into a
 * selected forecast day) and the settings object's Callback, whose execute recolours the toolbar.
 */
public class MainActivity extends AppCompatActivity
implements NavigationView.OnNavigationItemSelectedListener,SwipeView.OnPageChangedListener,Callback {
   
	/**
	 * arabicTypeface and arabicTypefaceAlt are loaded from the same font asset as two separate
	 * instances. The Alt one styles the drawer titles in onCreate, while arabicTypeface is handed
	 * out by getArabicTypeface.
	 */
	Typeface arabicTypeface;
    Typeface midanTypeface;
	Typeface arabicTypefaceAlt;
	
	/**
	 * Read in onAdLoaded: a loaded interstitial is shown only while this is true.
	 */
	boolean isForeground=false;
	private InterstitialAd interstitialAd;
	private GoogleAnalyticsTracker analyticsTracker;
	/**
	 * Shared settings object looked up in onCreate. It is asked for city, language, day period and
	 * ad requests, and is told of UI actions and back presses.
	 */
	private AppSettings appState;
	
	FragmentManager fragmentManager;
	 /**
	  * Title string of the screen on show, set next to each fragment swap. Readers test it with
	  * contains against drawer title strings, so back handling and menu visibility depend on it;
	  * while it stays empty no test matches.
	  */
	 private String currentTitle="";
	
	/**
	 * Stays null until onCreateOptionsMenu runs, which is why every menu helper checks it first
	 * and does nothing before then.
	 */
	private Menu optionsMenu;
	

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes ahead of
        // setContentView. The indeterminate spinner it enables is turned off in onAdLoaded.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);
        // FLAG_SECURE keeps the window out of screenshots and shows it blank in the recent apps
        // list.
        if (this.getWindow() != null) 
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        // The service registered under the WeatherSettings class name is cast to AppSettings, so
        // registering any other type under that name fails here with ClassCastException.
        appState=(AppSettings)ServiceLocator.INSTANCE.getService(WeatherSettings.class.getName());
        appState.setActivity(this);
         super.onCreate(savedInstanceState);
         
         
         // Mobile Ads is initialised once here, before the delayed interstitial request further
         // down.
         MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
         	
         analyticsTracker = GoogleAnalyticsTracker.getInstance();
     	// Starts an analytics session that dispatches queued hits every 20 seconds; the session is
     	// ended in onDestroy.
     	analyticsTracker.startNewSession("UA-00000000-0", 20, this);
     	analyticsTracker.trackEvent("MAinACtivit", "Started", "blbla", 3);
     	analyticsTracker.trackPageView("/WEATHER_JORDAN");
     	// Registered under a string key so that other code can fetch the same tracker from
     	// ServiceLocator.
     	ServiceLocator.INSTANCE.registerService("GoogleAnalyticsTracker", analyticsTracker);
           setContentView(R.layout.activity_main);
          // createFromAsset throws at start-up if the named file is not in assets.
          arabicTypeface= Typeface.createFromAsset(getAssets(), "KHALAAD_AL-ARABEH_2.TTF");
          midanTypeface=Typeface.createFromAsset(getAssets(), "Midan.ttf");
          arabicTypefaceAlt=Typeface.createFromAsset(getAssets(), "KHALAAD_AL-ARABEH_2.TTF");	
		
			 // The app name gets one span over its whole length, from 0 to length. The spanned
			 // string becomes the toolbar title once the toolbar has been made the support action
			 // bar.
			 SpannableString s = new SpannableString(this.getString(R.string.app_name));
		        s.setSpan(new TypefaceSpan(this, "SCDUBAI.TTF"), 0, s.length(),
		                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         
		        
		        Toolbar tooblar=(Toolbar)findViewById(R.id.toolbar);
		        setSupportActionBar(tooblar);
		 
		        getSupportActionBar().setTitle(s);
		        
		        
		        
		        // The subtitle is only set for a non-empty language. A null language also passes
		        // this test, since "".equals(null) is false.
		        if (!"".equals(appState.getLanguage())) {
		        getSupportActionBar().setSubtitle(appState.getLanguage());
		        	}
		        	
		        	
		        
		        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		        
		        // The toggle ties the drawer to the toolbar's navigation button. As the drawer
		        // listener it animates the icon, and syncState matches the icon to whether the
		        // drawer starts open or closed.
		        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
		                this, mDrawerLayout, tooblar ,R.string.navigation_drawer_open , R.string.navigation_drawer_close);
		           
		        /** Set the drawer toggle as the DrawerListener */
		        mDrawerLayout.setDrawerListener(mDrawerToggle);
		        mDrawerToggle.syncState();
		       
		         NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		         navigationView.setNavigationItemSelectedListener(this);
		     	 Menu menu=navigationView.getMenu();
		     	
		        // Each top-level drawer item and each item of its submenu gets the alternate
		        // typeface and then the style0 text appearance. The second call builds a new
		        // SpannableString from the already spanned title, which keeps the typeface span,
		        // so each title ends up with both spans.
		        for(int i=0;i<menu.size();i++)
		    	{
		    		
		    		MenuItem  item= menu.getItem(i);
		    		SubMenu submenu = item.getSubMenu();
		    	    if (submenu!=null && submenu.size() > 0) { 
		    	        for (int j = 0; j < submenu.size(); j++) {
		    	        	MenuItem  subItem= submenu.getItem(j);
		    	         
		    	            applyTypefaceToMenuItem(subItem,arabicTypefaceAlt);
		    	            applyTextAppearanceToMenuItem(subItem,R.style.style0);
		    	        }
		    	    }
		    	    applyTypefaceToMenuItem(item,arabicTypefaceAlt);
		    		applyTextAppearanceToMenuItem(item,R.style.style0);
		    	}
		    	 
		         // Registers this activity with the settings object so it can be called back
		         // through the Callback interface.
		         appState.addListener(this);
		         
		        
		         fragmentManager = this.getSupportFragmentManager();
		     		
		     	
		     	 		     		
		     		// The launching intent's action chooses the first screen. Three custom action
		     		// strings open the alert, text forecast or local news screens. Anything else,
		     		// including a null action or the launcher's MAIN, falls through to
		     		// HomeFragment. This runs on every creation, whether or not savedInstanceState
		     		// is null.
		     		String Action=this.getIntent().getAction();
			     		
			     		 if ("OPEN_ALERT_FRAGMENT_ACTION".equals(Action)) {
				    			Fragment alertFragment = new AlertFragment();
				    	          
				    	   		  FragmentTransaction transaction =  fragmentManager.beginTransaction();
				    	   		transaction.replace(R.id.content_frame, alertFragment);
				    	  		transaction.commit();
				    	  		currentTitle=this.getString(R.string.drawer_alert_title);
				     			
				     		} else if ("OPEN_DETAILED_FORECAST_FRAGMENT_ACTION".equals(Action)) {
				     			
				     			// The detail screen is built from the stored city. The Place's
				     			// status carries the city id and its name the city name, and both
				     			// are passed straight to ForecastDetailFragment.newInstance.
				     			Place place=new Place();
				                  place.setName(appState.getCityName());
				                  place.setStatus(appState.getCityId());
				                 
					            	
					     		   Fragment forecastFragment =ForecastDetailFragment.newInstance(place.getStatus(), place.getName());
					    	   		 
					    	   		  FragmentTransaction transaction = fragmentManager.beginTransaction();
					    	   		transaction.replace(R.id.content_frame, forecastFragment);
					    	  		transaction.commit();
					    	  		currentTitle=this.getString(R.string.drawer_weather_forecast_text_title);
					     			
				     			
				     			
				     		}
				     			else if ("OPEN_LOCAL_NEWS_FRAGMENT_ACTION".equals(Action)) {
					     			
					     			
					            	
						     		   Fragment localNewsFragment =new ArticlesFragment("LOCAL");
						    	   		 
						    	   		  FragmentTransaction transaction = fragmentManager.beginTransaction();
						    	   		transaction.replace(R.id.content_frame, localNewsFragment);
						    	  		transaction.commit();
						    	  		currentTitle=this.getString(R.string.drawer_news_local_title);
						     			
					     			
					     			
					     		}

			     		
				    			else {
				      
				     	  Fragment mainFragment = new HomeFragment();
				          
				   		  FragmentTransaction transaction =  fragmentManager.beginTransaction();
				   		transaction.replace(R.id.content_frame, mainFragment);
				  		transaction.commit();
			     		currentTitle=this.getString(R.string.drawer_main_title);
			     		
			     			
			     						     		}

         
		        // The interstitial object exists from here, but its ad unit and first load happen
		        // only in the runnable posted 4000 ms later.
		        interstitialAd= new InterstitialAd(this);
		       
	           
              // load the interstitial a few seconds after start-up
              new Handler().postDelayed(new Runnable(){
    			  @Override
    			  public void run() {
    			  
    				  // The Handler was created on the main thread in onCreate, so this runnable
    				  // already runs there and runOnUiThread executes its body at once.
    				  MainActivity.this.runOnUiThread(
    		           		  new Runnable(){@Override
    		     				public void run() {
    		  // Request contents come from the settings object. The ad unit id is set just before
    		  // the first load.
    		  AdRequest adRequest = appState.buildAdRequest();
     
      		     interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
     
     
    		  interstitialAd.setAdListener(new AdListener(){
    			  @Override
    			  public void onAdLoaded() {
    		    	
    				  // The ad appears only when both flags hold. The title-bar spinner is turned
    				  // off on every load, whether the ad is shown or not.
    				  if (isForeground) {
    				  if (appState.isInterstitialEnabled()) {
  	                       interstitialAd.show();		 
	                    	}
    				  }
    		    	
    				  MainActivity.this.setProgressBarIndeterminateVisibility(false);
        		   	  }
    			  
    				  // A failed load builds a new request and loads again straight away, with no
    				  // delay and no cap on attempts.
    				  @Override
    			public void onAdFailedToLoad(int arg0) {
    				  AdRequest adRequest = appState.buildAdRequest();
        		    	 interstitialAd.loadAd(adRequest);
    			}
        		    });

    		     interstitialAd.loadAd(adRequest);
    		   }});
    		        
    			  }
    			}, 4000);
    }
	
 	 @Override
 	 protected void onPostCreate(Bundle savedInstanceState) {
 		super.onPostCreate(savedInstanceState);
 	
 	 }
 	 
 
 	  @Override
 	     public boolean onPrepareOptionsMenu(Menu menu) {
 		return super.onPrepareOptionsMenu(menu);
 	     }



 	 

	  @Override
	   protected void onResume() {
	      
	      super.onResume();
	    
	  }
	  
	  @Override
	  protected void onPostResume() {
		
		super.onPostResume();
	
	}
 	 
 	 
 	 

	 
	 
	 /**
	  * Inflates the toolbar menu, keeps it in optionsMenu and wires the search field. It then
	  * applies the visibility rules that could not run while the menu was missing.
	  */
	 @Override
			public  boolean onCreateOptionsMenu(Menu menu) 
			 {
			
				 getMenuInflater().inflate(R.menu.main, menu);
				 optionsMenu=menu;
				
				 MenuItem searchItem = menu.findItem(R.id.action_search);
				 final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
				 // Get the SearchView and set the searchable configuration
				 SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
				 // Assumes current activity is the searchable activity
				 searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
				 // On submit, dark mode opens SelectCityFragment with an empty string, while
				 // otherwise CitySearchFragment receives the typed text. currentTitle is left as
				 // it was. Returning true marks the query as handled, so the SearchView does not
				 // fire its own search intent.
				 searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					
					
					@Override
					public boolean onQueryTextSubmit(String arg0) {
						
						// The typed query goes to the city screen, and the search box is then
						// cleared and loses focus.
						Fragment cityFragment= appState.isDarkMode() ? SelectCityFragment.newInstance("") : CitySearchFragment.newInstance(arg0);
						FragmentTransaction transaction=fragmentManager.beginTransaction();
					     transaction.replace(R.id.content_frame, cityFragment);
					     transaction.commit();
						// Clearing the text and focus closes the keyboard and leaves the field
						// empty for the next search.
						searchView.setQuery("", false);
						searchView.setPressed(false);
						searchView.clearFocus();
						return true;
					}
					
					@Override
					public boolean onQueryTextChange(String arg0) {
						
						// Returning true on each keystroke means typed text triggers nothing until
						// submit.
						return true;
					}
				});
		              
		                
			    	   searchView.invalidate();

				 
				   updateMenuVisibility();
				   updateIntermapsMenuItem(); 
				   return true;
			}
		
			
			/**
			 * The add-widget item is visible only while currentTitle contains the main screen
			 * title.
			 */
			private void updateAddWidgetMenuItem() {
			    if (currentTitle.contains(getString(R.string.drawer_main_title)))
			    {
			       setAddWidgetMenuVisible(true);
			    } else
			    {
			        setAddWidgetMenuVisible(false);
			    }
			}

			/**
			 * Called after every screen change; while optionsMenu is still null the call has no
			 * effect.
			 */
			private void updateMenuVisibility() {
			    // the text size option is only offered on the text forecast and alert screens
			    if (currentTitle.contains(getString(R.string.drawer_weather_forecast_text_title))||currentTitle.contains(getString(R.string.drawer_alert_title)))
			    {
			       setTextSizeMenuVisible(true);
			    } else
			    {
			        setTextSizeMenuVisible(false);
			    }
			}
			
				/**
				 * Shows the interactive maps item when the feature is available and an API key is
				 * set. The non-short-circuit & evaluates both getters each time. Nothing here
				 * hides the item again, so once shown it stays visible for the life of this menu.
				 */
				private void updateIntermapsMenuItem() {
			    if (appState.isIntermapsAvailable() & !"".equals(appState.getApiKey()))
			    {
			    	if(optionsMenu!=null)optionsMenu.findItem(R.id.intermapsmenu).setVisible(true);
			    }
			}
			
			/**
			 * Maps a swipe page index to a forecast day: 0 gives DAY_ONE, up to 6 giving
			 * DAY_SEVEN. Any other index, such as 7 or -1, reaches the final return and yields
			 * null.
			 */
			private ForecastDay dayForIndex(int index) {

				
				switch (index) {
				case 0:
					
					return ForecastDay.DAY_ONE;
					
				case 1:
					return ForecastDay.DAY_TWO;

				
				case 2:
					return ForecastDay.DAY_THREE;
					
				case 3:
					return ForecastDay.DAY_FOUR;
				case 4:
					return ForecastDay.DAY_FIVE;
					
					case 5:
						return ForecastDay.DAY_SIX;
						
				case 6:
					return ForecastDay.DAY_SEVEN;
					
				}

				return null;

			}
			
		
			
			/**
			 * Does nothing while fragmentManager is still null, i.e. before onCreate has set it.
			 * Dark mode picks SelectCityFragment, otherwise CitySearchFragment, both with an empty
			 * query; currentTitle is not changed.
			 */
			public void showCityFragment() {
				
				if (fragmentManager!=null)
				{
			
				FragmentTransaction transaction;
				Fragment cityFragment=null;
						
				if( appState.isDarkMode()) {
			       cityFragment=SelectCityFragment.newInstance("");
			      
				}else
			       cityFragment=CitySearchFragment.newInstance("");
				transaction=fragmentManager.beginTransaction();
				transaction.replace(R.id.content_frame, cityFragment);
				transaction.commit();
			
				
			}
			
			
			}
			
			/**
			 * Besides swapping in HomeFragment and recording the main title, it recolours the
			 * toolbar for the period that DayIndex.periodFor computes from four settings values.
			 * It then refreshes the menu items.
			 */
			public void showHomeFragment() {
				
				HomeFragment mainFragment=new HomeFragment();
                
				 FragmentTransaction transaction =  fragmentManager.beginTransaction();
		   		   transaction.replace(R.id.content_frame, mainFragment);
		  		   transaction.commit();
		  		currentTitle=this.getString(R.string.drawer_main_title);
		  		setToolbarForPeriod(DayIndex.periodFor(appState.getPageCount(), appState.getMinTemp(), appState.getUpdateInterval(), appState.getVersionCode()));
		  		updateMenuVisibility();
		  		updateIntermapsMenuItem();
			}
			
			/**
			 * Counts back presses on the main screen. A value of 0 means the next press only shows
			 * a hint; 1 means the next press leaves. It is reset only by a back press from another
			 * screen.
			 */
			private int showHomeCount=0;
			
			/**
			 * Back is handled in priority order. An open drawer is closed first. On any screen
			 * whose title lacks the main title, the settings object handles BACK_PRESSED. On the
			 * main screen the first press shows a toast and the next one finishes through super.
			 * Example on the main screen: press one moves showHomeCount from 0 to 1 and shows the
			 * toast; press two calls super.onBackPressed.
			 */
			@Override
			public void onBackPressed() {
				  DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
				if (mDrawerLayout.isDrawerOpen(Gravity.START))
				{
					mDrawerLayout.closeDrawer(Gravity.START);
				}
				 else if (!currentTitle.contains(this.getString(R.string.drawer_main_title))) {
					
					showHomeCount=0;
					appState.handleAction(UiAction.BACK_PRESSED, null,this);
						
				      }
				else {
					// the first back press on the main screen only shows a hint
					if (showHomeCount==0)
					{
					showHomeCount++;
					Toast.makeText(this, getResources().getString(R.string.return_string), Toast.LENGTH_LONG).show();
					}
					else {
					super.onBackPressed();
					}
				}
				// These refreshes run after every branch, so menu items follow any screen change
				// the settings object made while handling the back press.
				updateAddWidgetMenuItem();
				updateMenuVisibility();
				updateIntermapsMenuItem();
				System.gc();
			}
			
			
			/**
			 * Handles the three toolbar items; anything else goes to super.
			 */
			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				
				  switch (item.getItemId()) {
		            
				  // Opening the interactive map from the toolbar records MENU_SELECTION with the
				  // settings object, as the drawer entries do.
				  case R.id.intermapsmenu:
					  InteractiveMapFragment mapFragment = new InteractiveMapFragment();
					  appState.setUiAction(UiAction.MENU_SELECTION);
						FragmentTransaction transaction = fragmentManager.beginTransaction();
				   		transaction.replace(R.id.content_frame, mapFragment);
				  		transaction.commit();
				  		currentTitle=this.getString(R.string.drawer_weather_interactive_map_title);
					  return true;
					  
				  case R.id.change_text_size:
					  showTextSizeDialog(this);
					  return true;
					  
				  // Adding a widget is done in a separate activity rather than a fragment, so
				  // currentTitle and the content frame are untouched.
				  case R.id.addwidgetmenu:
		            	Intent myIntent = new Intent(this,AddWidgetActivity.class);
		           this.startActivity(myIntent);
					  return true;
				  
				  default:
				  return super.onOptionsItemSelected(item);
				  }
				  
		      
			}
			
			
			
			/**
			 * Each known drawer id replaces the content frame, reports a UI action to the settings
			 * object and sets currentTitle. The alert entry reports ALERT_MENU_SELECTION, the
			 * about entry reports none, and the rest report MENU_SELECTION. An unmatched id
			 * changes no screen, yet the drawer still closes and true is returned, so the item is
			 * still shown as selected.
			 */
			@Override
	public boolean onNavigationItemSelected(MenuItem item) {
				
				int id=item.getItemId();

				FragmentTransaction transaction;

				
				// This entry shows HomeFragment but records the forecast map title, not the main
				// title. Later back presses therefore go to the settings object instead of the
				// main-screen exit hint.
				if (id==R.id.drawer_weather_forecast_map) {
					
					  HomeFragment mainFragment=new HomeFragment();
	                
					  transaction =  fragmentManager.beginTransaction();
			   		  transaction.replace(R.id.content_frame, mainFragment);
			  		  transaction.commit();
			  		  appState.setUiAction(UiAction.MENU_SELECTION);
		        	  currentTitle=this.getString(R.string.drawer_weather_forecast_map_title);
	                		          
					
				}else if (id==R.id.drawer_weather_forecast_text) {
					Place place=new Place();
		            place.setName(appState.getCityName());
		            place.setStatus(appState.getCityId());
			    Fragment forecastFragment =ForecastDetailFragment.newInstance(place.getStatus(), place.getName());
			    appState.setUiAction(UiAction.MENU_SELECTION);
			    transaction =  fragmentManager.beginTransaction();
				transaction.replace(R.id.content_frame, forecastFragment);
			    transaction.commit();
				currentTitle=this.getString(R.string.drawer_weather_forecast_text_title);
				}
				else if (id==R.id.drawer_weather_interactive_map) {
					analyticsTracker.trackPageView("/WEATHER_JORDAN/" + this.getString(R.string.drawer_weather_interactive_map_title));
					InteractiveMapFragment mapFragment = new InteractiveMapFragment();
					appState.setUiAction(UiAction.MENU_SELECTION);
			   		transaction = fragmentManager.beginTransaction();
			   		transaction.replace(R.id.content_frame, mapFragment);
			  		transaction.commit();
					currentTitle=this.getString(R.string.drawer_about_title);
				}
				
				else if (id==R.id.drawer_graphs) {
					GraphsFragment graphsFragment = new GraphsFragment();
					appState.setUiAction(UiAction.MENU_SELECTION);
			   		transaction = fragmentManager.beginTransaction();
			   		transaction.replace(R.id.content_frame, graphsFragment);
			  		transaction.commit();
					currentTitle=getResources().getString(R.string.drawer_graphs_title);
				}
				
			else if (id==R.id.drawer_alert) {
			Fragment alertFragment = new AlertFragment();
		
			appState.setUiAction(UiAction.ALERT_MENU_SELECTION);
	   		transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.content_frame, alertFragment);
			transaction.commit();
			currentTitle=this.getString(R.string.drawer_alert_title);
		}
				else if (id==R.id.drawer_technical_map) {
					 
					 Fragment articleFragment = new ArticleFragment();
					 appState.setUiAction(UiAction.MENU_SELECTION);
				
				   		transaction = fragmentManager.beginTransaction();
				   		transaction.replace(R.id.content_frame, articleFragment);
				  		transaction.commit();
						currentTitle=this.getString(R.string.drawer_technical_map_title);
					}
				
				else if (id==R.id.drawer_news_local) {
					 
					 Fragment  newsFragment = new ArticlesFragment("LOCAL");
					 appState.setUiAction(UiAction.MENU_SELECTION);
				
				   		transaction = fragmentManager.beginTransaction();
				   		transaction.replace(R.id.content_frame, newsFragment);
				  		transaction.commit();
						currentTitle=this.getString(R.string.drawer_news_local_title);
					}
			else 	if (id==R.id.drawer_news_regional) {
				 
				 Fragment  newsFragment = new ArticlesFragment("ARABWORLD");
				 appState.setUiAction(UiAction.MENU_SELECTION);
			
			   		transaction = fragmentManager.beginTransaction();
			   		transaction.replace(R.id.content_frame, newsFragment);
			  		transaction.commit();
					currentTitle=this.getString(R.string.drawer_news_regional_title);
				}
			
			else 	if (id==R.id.drawer_news_world) {
				 
				 Fragment  newsFragment = new ArticlesFragment("WORLD");
				 appState.setUiAction(UiAction.MENU_SELECTION);
			
			   		transaction = fragmentManager.beginTransaction();
			   		transaction.replace(R.id.content_frame, newsFragment);
			  		transaction.commit();
					currentTitle=this.getString(R.string.drawer_news_world_title);
				}
				else 	if (id==R.id.drawer_options_city){
					
					Fragment cityFragment=null;
					
					if( appState.isDarkMode())
				     cityFragment=SelectCityFragment.newInstance("");
					else cityFragment=CitySearchFragment.newInstance("");
				    	 appState.setUiAction(UiAction.MENU_SELECTION);
				transaction = fragmentManager.beginTransaction();
	             transaction.replace(R.id.content_frame, cityFragment);
	             transaction.commit();
		        	
	        	 currentTitle=this.getString(R.string.drawer_options_city_title);
					
				}else 	if (id==R.id.drawer_options_general) {
					SettingsFragment settingsFragment = new SettingsFragment();
		        	
		        	 appState.setUiAction(UiAction.MENU_SELECTION);
		   		transaction = fragmentManager.beginTransaction();
		   		transaction.replace(R.id.content_frame, settingsFragment);
		  		transaction.commit();
				currentTitle=this.getString(R.string.drawer_options_general_title);
				}
				

				else if (id==R.id.drawer_about) {
					
					PrivacyFragment privacyFragment = new PrivacyFragment();
			  		transaction = fragmentManager.beginTransaction();
			   		transaction.replace(R.id.content_frame, privacyFragment);
			  	    transaction.commit();
					currentTitle=this.getString(R.string.drawer_about_title);
					}
				
				// The drawer is closed after every selection, then the menu items are refreshed
				// for the new currentTitle.
				DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
				 mDrawerLayout.closeDrawer(Gravity.START);
				    updateMenuVisibility();
					   updateIntermapsMenuItem(); 
				 return true;
			}
			
			protected ProgressDialog progressDialog;  

		     /**
		      * The activity whose context inflates the text-size dialog and whose preferences it
		      * writes. It is reassigned on every showTextSizeDialog call.
		      */
		     private Activity dialogActivity;
		     
		  
			
			 /**
			  * Sets the action bar background to the colour DayIndex gives for the period. Turning
			  * title display off and on again after the change makes the bar lay out its title
			  * afresh.
			  */
			 public void setToolbarForPeriod(DayPeriod period) {
				    getSupportActionBar().setBackgroundDrawable(getDrawableCompat(DayIndex.getPeriodColor(period)));
				    getSupportActionBar().setDisplayShowTitleEnabled(false);		
				    getSupportActionBar().setDisplayShowTitleEnabled(true);
				}

			 // colours the action bar after the current day period, except on the main screen
			 @Override
			 public void execute() {
				 // The period comes from the settings object for its current day. The main screen
				 // keeps its background, which showHomeFragment colours through
				 // setToolbarForPeriod. On other screens each of the four periods selects its
				 // colour resource, and any other value leaves the background unchanged.
				 DayPeriod period = appState.getDayPeriod(appState.getCurrentDay());
				 if (getSupportActionBar() != null & !currentTitle.contains(getString(R.string.drawer_main_title))) {
				    switch (period) {	
				    case MORNING: getSupportActionBar().setBackgroundDrawable(getDrawableCompat(R.color.period_morning));break;
				    case NOON: getSupportActionBar().setBackgroundDrawable(getDrawableCompat(R.color.period_afternoon));break;
				    case EVENING: getSupportActionBar().setBackgroundDrawable(getDrawableCompat(R.color.period_evening));break;
				    case NIGHT: getSupportActionBar().setBackgroundDrawable(getDrawableCompat(R.color.period_night));break;
				    default: break;
				    }
				 }
				    getSupportActionBar().setDisplayShowTitleEnabled(false);		
				    getSupportActionBar().setDisplayShowTitleEnabled(true);
			 }
			
			/**
			 * Lollipop and later use the theme-aware getDrawable overload; older releases fall
			 * back to the one without a theme. Given a colour resource id, as the callers pass,
			 * the result is a ColorDrawable.
			 */
			public Drawable getDrawableCompat(int id) {
				
				return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? getResources().getDrawable(id, getTheme()) : getResources().getDrawable(id);
				
				
			}
			
			public Typeface getMidanTypeface() {
				
				return midanTypeface;
			
			}
			
			 public Typeface getArabicTypeface() {
					return arabicTypeface;
				}

			 // the name of the day period, shown as a subtitle by the widget screens
			 public CharSequence getPeriodTitle(DayPeriod period) {
				 return TextFormatter.periodLabel(period, this);
			 }
	
			
			private void setTextSizeMenuVisible(boolean visible) {
				if(optionsMenu!=null)optionsMenu.findItem(R.id.change_text_size).setVisible(visible);

				}
				
			
			private void setAddWidgetMenuVisible(boolean visible) {
				if(optionsMenu!=null)
				optionsMenu.findItem(R.id.addwidgetmenu).setVisible(visible);
				}
				

			/**
			 * Cancelled, with interruption allowed, in onDestroy when not null.
			 */
			AsyncTask<Void, Void, Void> backgroundTask; 
		    
		

					    /**
					     * Builds a dialog with a slider bound to the article font size preference.
					     * Each slider move writes the value at once, so the OK button only closes
					     * the dialog.
					     */
					    public void showTextSizeDialog(Activity activity_) {
					    	dialogActivity=activity_;
					    	   final AlertDialog.Builder alert;
					    
						        alert = new AlertDialog.Builder(activity_);
					    	
					    	
					    	LayoutInflater li = (LayoutInflater) dialogActivity.getSystemService(
						            Context.LAYOUT_INFLATER_SERVICE);
					    	final  View view=li.inflate(R.layout.textsize_activity_layout,(ViewGroup) dialogActivity.findViewById(R.id.layout_dialog));
					    	
					    	
					    	 alert.setTitle(dialogActivity.getString(R.string.textsize_seekbar_title));
					       
					        alert.setView(view);
					        final SeekBar seek=(SeekBar)view.findViewById(R.id.seekBar1);
					          
					            
					            // The stored size defaults to 16, and the slider starts at the
					            // stored value.
					            int textSize=PreferenceManager.getDefaultSharedPreferences(dialogActivity).getInt("moobilesoftarticlefontsize", 16);
					            // Worked start: a stored 16 sets the progress to 16, and
					            // incrementProgressBy then adds 2, so the slider opens at 18. The
					            // listener is attached later, so this opening shift is not written
					            // back.
					            seek.setProgress(textSize);
					            seek.incrementProgressBy(2);

					            // The maximum is set after the progress, so the progress is first
					            // set while the default maximum of 100 applies. A stored value
					            // above 50, e.g. 60, is then cut to 50 by setMax.
					            seek.setMax(50);
					            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
					            	    { 
					            			    @Override     
					            			    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {               
					            			    	// Values at or below 10 are pushed back to 10, so
					            			    	// the saved size stays between 10 and 50. For
					            			    	// example, moving to 4 re-sets the bar to 10, and
					            			    	// getProgress below then reads 10.
					            			    	if (progress<=10)
					            			    		seekBar.setProgress(10);
					            			    	
					            			    	SharedPreferences prefes = PreferenceManager.getDefaultSharedPreferences(dialogActivity);
					            			    	
					            			    	SharedPreferences.Editor prefEditor = prefes.edit();
					            			              // commit writes synchronously on the UI thread on
					            			              // every change, including each step of a drag.
					            			              prefEditor.putInt("moobilesoftarticlefontsize", seekBar.getProgress());
					            			              prefEditor.commit();
					            			    }   
					            			    
					            			    @Override  
					            			    public void onStartTrackingTouch(SeekBar seekBar) {}  
					            			    @Override  
					            			    public void onStopTrackingTouch(SeekBar arg0) {}  
					            		});  
					            
					            
					          
					        // The size has already been saved by the listener, so OK only
					        // dismisses the dialog.
					        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					            @Override
					            public void onClick(DialogInterface dialog, int id) {
					            	dialog.dismiss();
					            }
					        });
					 

					  alert.create();
						alert.show();
							
						
							
					    }
					    
					    /**
					     * Ends the analytics session and cancels any background task before the
					     * framework teardown in super.onDestroy.
					     */
					    @Override
						protected void onDestroy() {
								analyticsTracker.stopSession();
								if (backgroundTask != null) backgroundTask.cancel(true);
						super.onDestroy();
							
							// Only leaving the app ends the process; a recreated activity keeps it.
							if (isFinishing())
							System.exit(0);
						}

					    
					   public MainActivity() {
					    new ArrayList<>();

					    // reports the progress and result of a weather update
					    new Handler() {
				                @Override
				                public void handleMessage(Message message) {
				                	    switch (message.what) {
				                	    case 0:
				                	    	Toast.makeText(MainActivity.this, "Error: "+(String)message.obj, Toast.LENGTH_LONG).show();
				                	    		if( progressDialog.isShowing()) progressDialog.dismiss();
				                	    	break;
				                	    case 2:
				                	    	if( progressDialog.isShowing()) progressDialog.setMessage((String)message.obj);
				                	    	break;
				                	    
				                	    case 1:
				                	    	String timeStamp=(String)message.obj;
				                	    	 Date now = new Date();
				        				appState.setLastUpdateTime(now.getTime());
				                	    	Toast.makeText(MainActivity.this, timeStamp, Toast.LENGTH_LONG).show();
				                	    	if( progressDialog.isShowing()) progressDialog.dismiss();
				                	    	break;
				                	    
				                	    default:break;	
				                	    }
				             
				                    }
				    };

					    // marks a finished or failed background update as no longer running
					    new Handler() {
				                @Override
				                public void handleMessage(Message message) {
				                	    switch (message.what) {
				                	    case 0:
				                	    	appState.setUpdating(false);
				                	    	break;
				                	    case 1:
				                	    	appState.setUpdating(false);
				                	    	break;
				                	    default:break;	
				                	    }
				                    }
				    };
					   }
				    
				    
				    

				    /**
				     * A search intent delivered to this running activity replaces the content with
				     * the city screen: SelectCityFragment in dark mode, otherwise
				     * CitySearchFragment, each given an empty string. Other actions, or a null
				     * fragmentManager, do nothing.
				     */
				    @Override
				    protected void onNewIntent(Intent intent) {
				        super.onNewIntent(intent);

				        if (android.content.Intent.ACTION_SEARCH.equals(intent.getAction())) {
				            String query =intent.getStringExtra(SearchManager.QUERY);
				            FragmentTransaction transaction;
							if (fragmentManager!=null) {
								Fragment cityFragment=null;
								
								if( appState.isDarkMode())
							     cityFragment=SelectCityFragment.newInstance("");
								else cityFragment=CitySearchFragment.newInstance("");
							      transaction=fragmentManager.beginTransaction();
							     transaction.replace(R.id.content_frame, cityFragment);
							     transaction.commit();
							}
				        }
				    }

					/**
					 * Only listIndex selects the day, through dayForIndex; groupIndex is not used.
					 * An index outside 0 to 6 passes null to setSelectedDay.
					 */
					@Override
					public void onPageChanged(int groupIndex, int listIndex) {
						
						appState.setSelectedDay(dayForIndex(listIndex));
						   
							}
						
					
					/**
					 * The most recent overlay added by showMessage, and the one hideInformation
					 * removes.
					 */
					Fragment overlayFragment;
					
					// shows an information overlay that removes itself after four seconds
					public void showMessage(String title,String msg,MessageType type) {

						 // The overlay is added on top of the current screen in the same container
						 // instead of replacing it, so the screen below stays.
						 // commitAllowingStateLoss lets this run after state has been saved
						 // without throwing, at the cost of the overlay not being restored.
						 FragmentManager fragmentManager = this.getSupportFragmentManager();
						  overlayFragment=new InformationFragment(title, msg,type);
						  // The delayed removal below takes this overlay, whatever shows by then.
						  final Fragment shownFragment=overlayFragment;
						  
						 FragmentTransaction ft = fragmentManager.beginTransaction();
						 ft.add(R.id.content_frame, overlayFragment,"trytyty");
						 ft.commitAllowingStateLoss();
						 
						 new Handler().postDelayed(new Runnable(){

						  	  @Override
						  	  public void run() {
						  	
						  	    FragmentManager fragmentManager = getSupportFragmentManager();

						     FragmentTransaction ft = fragmentManager.beginTransaction();
						  	    
						    	  ft.remove(shownFragment);
						    	 ft.commitAllowingStateLoss();
						    	 // The field is cleared only if no newer overlay has replaced it.
						    	 // Example: message A at 0 s and B at 2 s. At 4 s A is removed but
						    	 // the field still holds B; at 6 s B is removed and the field
						    	 // becomes null.
						    	 if (overlayFragment==shownFragment) overlayFragment=null;
						  	    }
						  	  },4000);  
						 
					}

					/**
					 * Expects an overlay to be showing. It removes overlayFragment at once, calls
					 * its onDestroy directly and clears the field. The removal posted by
					 * showMessage still runs later on the same fragment, but then leaves the field
					 * alone because it no longer matches.
					 */
					public void hideInformation() {
						
						   FragmentTransaction ft =  this.getSupportFragmentManager().beginTransaction();
					    	  ft.remove(overlayFragment);
					    	 ft.commitAllowingStateLoss();
					    	 overlayFragment.onDestroy();
					    	 overlayFragment=null;
						
					}
					
					/**
					 * Opens the screen whose title string is contained in title, testing forecast
					 * map, text forecast, alert, local news and technical map in that order, so
					 * the first match wins. obj must be a String for the map and a Place for the
					 * text forecast, otherwise the cast throws; the other screens ignore it. A
					 * title matching none changes nothing except the menu refresh at the end.
					 */
					public void openFragmentForTitle(String title,Object obj) {
						
						if (title.contains(this.getString(R.string.drawer_weather_forecast_map_title))) {
							
							// Only this branch commits with commitAllowingStateLoss, so it can run
							// after state is saved; the other branches use commit, which throws in
							// that state.
							Fragment savedFragment_ = ForecastMapFragment.newInstance((String)obj);
								
							 FragmentTransaction transaction = fragmentManager.beginTransaction();
							 transaction.replace(R.id.content_frame, savedFragment_);
							 transaction.commitAllowingStateLoss();
					  		 currentTitle=this.getString(R.string.drawer_weather_forecast_map_title);
					  		
			       		
					}else	if (title.contains(this.getString(R.string.drawer_weather_forecast_text_title))) {
							Place place=((Place)obj);				      	   
			                 
						   		Fragment forecastFragment =ForecastDetailFragment.newInstance(place.getStatus(), place.getName());
								  
								  		FragmentTransaction transaction =  fragmentManager.beginTransaction();
						   		transaction.replace(R.id.content_frame, forecastFragment);
						  		transaction.commit();
						  		currentTitle=this.getString(R.string.drawer_weather_forecast_text_title);
						  		
				} else	if (title.contains(this.getString(R.string.drawer_alert_title))) {
						     Fragment alertFragment = new AlertFragment();
						     FragmentTransaction transaction =  fragmentManager.beginTransaction();
						   		transaction.replace(R.id.content_frame, alertFragment);
						  		transaction.commit();
							  		currentTitle=this.getString(R.string.drawer_alert_title);
						  		
				} else	if (title.contains(this.getString(R.string.drawer_news_local_title))) {
					ArticlesFragment newsFragment= new ArticlesFragment("LOCAL");
					FragmentTransaction transaction =  fragmentManager.beginTransaction();
				     
				   		transaction.replace(R.id.content_frame, newsFragment);
				  		transaction.commit();
					  		currentTitle=this.getString(R.string.drawer_news_local_title);
				  		
				} else	if (title.contains(this.getString(R.string.drawer_technical_map_title))) {
					
					Fragment articleFragment= new ArticleFragment();
							
				   		FragmentTransaction transaction =  fragmentManager.beginTransaction();
				   		transaction.replace(R.id.content_frame, articleFragment);
				  		transaction.commit();
				  		currentTitle=this.getString(R.string.drawer_technical_map_title);
							
			}	
			
			updateAddWidgetMenuItem();

			updateMenuVisibility();
			
			  updateIntermapsMenuItem(); 
	}
		


	
	  /**
	   * Wraps the whole title in a CustomTypefaceSpan. INCLUSIVE_INCLUSIVE makes text later
	   * inserted at either edge take the same typeface. Items whose title is null keep their title
	   * unchanged.
	   */
	  private  void applyTypefaceToMenuItem(MenuItem item,Typeface typeface)
	    {
	        if(item!=null &(item.getTitle()!=null))
	        {
	            SpannableString s = new SpannableString(item.getTitle());
	            s.setSpan(new CustomTypefaceSpan("", typeface), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	            item.setTitle(s);
	        }
	       
	    }

	    /**
	     * When the item has a title, it is re-set with a TextAppearanceSpan over its full length.
	     * Without a title, the item must have an action view containing a TextView with id
	     * mapTextTitle, and that view's text is styled instead.
	     */
	    private  void  applyTextAppearanceToMenuItem(MenuItem item,int textAppearance)
	    {
	    	if(item.getTitle()!=null)
	        {
	        SpannableString spanString = new SpannableString(item.getTitle());
	        spanString.setSpan(
	          new TextAppearanceSpan(this,textAppearance),
	          0,
	          spanString.length(),
	          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        item.setTitle(spanString);
	    }
	    	else{
	    		TextView view=((TextView)item.getActionView().findViewById(R.id.mapTextTitle));
	    		 SpannableString spanString = new SpannableString(view.getText());
	    	        spanString.setSpan(
	    	          new TextAppearanceSpan(this,textAppearance),
	    	          0,
	    	          spanString.length(),
	    	          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	        view.setText(spanString);
	    	}
	    	
	    	
	    }

	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    }

}
