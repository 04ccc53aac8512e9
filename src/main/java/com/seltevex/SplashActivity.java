/*
 * Runs the splash screen: it starts Firebase services, waits for remote configuration, applies it
 * to the shared weather settings, may show an interstitial ad and then opens MainActivity.
 * applyConfig is reached from the remote-config fetch, from a late ID token refresh once
 * configFetched is set, or from SplashTimeoutTask when the fetch is slow. applyConfig picks the
 * forecast hosts, posts to the index URL for the app config (trying Firestore on failure) and
 * starts ad loading with fallback timers. The flags mainStarted and adShown keep MainActivity to a
 * single start and stop a timer from opening it while an ad is on screen.
 */
package com.seltevex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import app.map.model.AdProvider;
import app.map.model.AppConfig;
import app.map.model.AppSettings;
import app.map.model.Season;
import app.map.model.WeatherSettings;
import app.map.util.MEDUtility;
import app.map.util.ServiceLocator;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.seltevex.weather.jordan.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
	private FirebaseAuth auth;

	InterstitialAd mInterstitialAd;
	/**
	 * Cleared by a screen touch or by a successfully applied server or Firestore config, which
	 * ends the wait loop in delayThread early.
	 */
	protected boolean active = true;
	/**
	 * Upper bound of the wait loop, counted in 100 ms steps, so 500 gives at most five sleeps.
	 */
	protected int maxWaitMillis = 500;
	private Thread delayThread;
	/**
	 * Set once an interstitial is shown; both timers then skip opening the main screen, leaving
	 * that to onAdClosed.
	 */
	private boolean adShown = false;
	/**
	 * Guards openMainActivity so MainActivity is started at most once.
	 */
	private boolean mainStarted = false;
	/**
	 * Set in onStop; showInterstitial refuses to show an ad once the screen has stopped.
	 */
	private boolean stopped = false;
	/**
	 * Set on entry to loadAds, so the 12-second timer in applyConfig does not request ads a second
	 * time.
	 */
	private boolean adRequested = false;
	private boolean proceedOnAdLoad = false;
	ConsentForm consentForm;
	private FirebaseRemoteConfig remoteConfig = null;
	private boolean adLoaded;
	/**
	 * Starting host list; applyConfig replaces it with the remote list or the same built-in three
	 * hosts.
	 */
	List<String> serverHosts;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Drops the ad reference so showInterstitial cannot display it after leaving.
		mInterstitialAd = null;
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		ServiceLocator locator = ServiceLocator.instance;
    	final WeatherSettings settings = (WeatherSettings) locator.getService(WeatherSettings.class.getName());

		final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
		FirebaseApp.initializeApp(this);
		// Stores the Firebase installation ID as the feed ID when the lookup succeeds; a failure
		// leaves it unset.
		FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
		    @Override
		    public void onComplete(Task<String> task) {
		      if (task.isSuccessful()) {
		        String token = task.getResult();
		        settings.setFeedId(token);
		      }
		    }
		  });
		FirebaseMessaging.getInstance().subscribeToTopic("WEATHER_JORDAN_WEATHER_ALERTS");
		FirebaseMessaging.getInstance().subscribeToTopic("WEATHER_JORDAN_WEATHER_UPDATES");
		
		auth = FirebaseAuth.getInstance();
		// The user is read before the anonymous sign-in below, so a token refresh happens only for
		// a user who was already signed in when this ran.
		final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
		final WeatherSettings settings2 = settings;
		
		if(this.auth != null) {
			this.auth.signInAnonymously();
    	}
		if(currentUser != null) {
			currentUser.getIdToken(true)
        	.addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            	public void onComplete(Task<GetTokenResult> task) {
                	if (task.isSuccessful()) {
                    	userToken = task.getResult().getToken();
                    	settings2.setToken(userToken);
                    	// applyConfig runs here only if remote config has already arrived;
                    	// otherwise the fetch callback applies it later with the stored token.
                    	if(configFetched) {
				    		applyConfig(settings2, consentInformation);
				    	}
                	} else {
                    	userToken = "";
                    	if(configFetched) {
				    		applyConfig(settings2, consentInformation);
				    	}
                	}
            	}
        	});
		}
		else {
			// With no signed-in user the token is empty.
			userToken = "";
		}
		serverHosts = new ArrayList<String>();
		serverHosts.add("ar.forecasthost.example");
		serverHosts.add("fr.forecasthost.example");
		serverHosts.add("fst");

    	remoteConfig = FirebaseRemoteConfig.getInstance();
    	FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        configSettings.setDeveloperModeEnabled(false);
		FirebaseRemoteConfigSettings remoteSettings = configSettings.build();
    	remoteConfig.setConfigSettingsAsync(remoteSettings);
    	remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    	
    	Timer mTimer = new Timer();
    	// Fallback: if remote config does not arrive within splashTimeoutSec seconds, SplashTimeoutTask
    	// applies the config from defaults.
    	mTimer.schedule(new SplashTimeoutTask(this, settings, consentInformation), settings.splashTimeoutSec*1000);
    	
    	// Bound to this activity, so the listener is removed when it stops; success and failure
    	// both mark the config as fetched, and applyConfig then reads whatever values are active
    	// or the defaults.
    	remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
    		@Override
    		public void onComplete(Task<Boolean> task) {
		    	configFetched = true;
		    	SplashActivity.this.applyConfig(settings, consentInformation);
    		}
		});
        
		setContentView(R.layout.splash);
        TextView appNameText = (TextView) this.findViewById(R.id.appname_splash);
        Typeface fontStyle = Typeface.createFromAsset(getAssets(),"SCDUBAI.TTF");
        // apply the custom font style to the text view
        appNameText.setTypeface(fontStyle);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		stopped = true;
		super.onStop();
	}

	/**
	 * A touch on the screen ends the waiting loop.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motion) {
		if (motion.getAction() == MotionEvent.ACTION_DOWN) {
			if( active ) {
				active = false;
			}
		}

		// Returns true for every event, so all touches are consumed here.
		return true;
	}

	String userToken;
	
	boolean configFetched = false;
	
	private void fetchServerConfig() {
	    ServiceLocator locator = ServiceLocator.instance;
		final AppSettings settings = (AppSettings) locator.getService(WeatherSettings.class.getName());
		// Request body: the map returned by getHeaders, with the app id and configuration key
		// added, each URL-encoded.
		Map<String, List<String>> params = settings.getHeaders();
		try {
			params.put("id", Arrays.asList(URLEncoder.encode("WEATHER_JORDAN", "UTF-8")));
		   	params.put("api", Arrays.asList(URLEncoder.encode(WeatherSettings.appConfigurationKey, "UTF-8")));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Ion.with(MeteoMaroc.getAppContext())
				.load("POST", ((WeatherSettings) settings).indexUrl)
				.setTimeout(12000)
				.setBodyParameters(params)
				.as(new TypeToken<AppConfig>() {}).setCallback(new FutureCallback<AppConfig>() {
			@Override
			public void onCompleted(Exception e, AppConfig result) {
				AppConfig appConfig;
				// On a network error or empty reply, Firestore is tried only when location is
				// enabled; otherwise no server config is applied.
				if(e!=null || result==null) {
					if(settings.isLocationEnabled()) {
						fetchFirestoreConfig();
					}
				}
				else if(result!=null) {
					appConfig = result;
					if (appConfig != null) {
						// A successful reply is applied and also ends the wait loop.
						applyRemoteSettings(appConfig, settings);
						active = false;
					}
				}
			}
		});
	}

	private void fetchFirestoreConfig() {
		FirebaseFirestore.getInstance().collection(WeatherSettings.appConfigurationKey).document("WEATHER_JORDAN").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
			public void onComplete(Task<DocumentSnapshot> task) {
				final AppSettings settings = (AppSettings) ServiceLocator.instance.getService(WeatherSettings.class.getName());
				if (task.isSuccessful()) {
					DocumentSnapshot document = task.getResult();
					// The document's data field holds the configuration as a JSON string, which
					// Gson maps onto AppConfig; a missing document gives null data and nothing is
					// applied.
					if(document.getData() != null) {
						String json = (String) document.getData().get("data");
						AppConfig appConfig = new Gson().fromJson(json, AppConfig.class);
						SplashActivity.this.applyRemoteSettings(appConfig, settings);
						active = false;
						Log.d("Firestore", document.getId() + " Firestore=> " + document.getData().get("data"));
					}
				}
			}
		}); 
	}
	
	public void onAdReady() {
		
	}
	
	private void openMainActivity() {
		ServiceLocator locator = ServiceLocator.instance;
    	final WeatherSettings settings = (WeatherSettings) locator.getService(WeatherSettings.class.getName());

		if (!mainStarted) {
			// Finishes the splash before starting MainActivity, and passes on the launching
			// intent's action.
			finish();
			try {
				Intent intent = new Intent(this,
						MainActivity.class);
				intent.setAction(this.getIntent().getAction());
				// Set before startActivity, so a start that throws is not attempted again.
				mainStarted = true;
				startActivity(intent);
			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
			}
		}
	}
	private void loadAds() {
		adRequested = true;
		/* Load publisher ads if needed */
		ServiceLocator locator = ServiceLocator.instance;
		final AppSettings settings = (AppSettings) locator.getService(WeatherSettings.class.getName());
		AppConfig config = settings.getAppConfig();
		// Uses the app ID from the server config when present and non-empty, otherwise the
		// built-in one.
		if(config != null && config.getAppId() != null && !"".equals(config.getAppId())) {
			MobileAds.initialize(this, config.getAppId());
		}
		else {
			MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		}

    	mInterstitialAd = new InterstitialAd(this);
    	mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = settings.buildAdRequest();

    	mInterstitialAd.setAdListener(new AdListener() {
    		@Override
    		public void onAdClosed() {
    			super.onAdClosed();
    			openMainActivity();
    		}

    		@Override
    		public void onAdLeftApplication() {
    			super.onAdLeftApplication();
    		}

    		@Override
    		public void onAdLoaded() {
    			super.onAdLoaded();
    		    ServiceLocator locator = ServiceLocator.instance;
    	    	final AppSettings settings = (AppSettings) locator.getService(WeatherSettings.class.getName());
    	    	// By operator precedence this reads as (slot 0 provider is not AdMob and ads may
    	    	// show) or location disabled; in that case the ad is not shown here, otherwise
    	    	// showInterstitial is called.
    	    	if(!MEDUtility.getAdProvider(settings.getAdUnitCode(), 0).equals(AdProvider.ADMOB) && settings.isCanShowAds() || !settings.isLocationEnabled()) {
    	    		if(settings.isCanShowAds()) {
    	    			onAdReady ();
    	    		}
    	    	}
    	    	else {
    	    		showInterstitial();
	    		}
    	    }

    	    @Override
    		public void onAdOpened() {
    	    	super.onAdOpened();
    	    }

    	    @Override
    	    public void onAdFailedToLoad(int i)
    	    {
    	        // Code to be executed when an ad request fails.
    	    	super.onAdFailedToLoad(i);
    			SplashActivity.this.adLoaded = true;
    			if(proceedOnAdLoad) {
    				openMainActivity();
	    		}
    	    }
    	});
    	// The interstitial is requested only when location is enabled.
    	if(settings.isLocationEnabled()) {
    		mInterstitialAd.loadAd(adRequest);
    	}

		// After getStepsCount seconds the main screen opens unless it already did or an ad is on
		// screen.
		TimerTask mTimerTask = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (!mainStarted) {
							if(!adShown)
								openMainActivity();
						}
					}
				});
			}
		};

		Timer mTimer = new Timer();
		mTimer.schedule(mTimerTask, settings.getStepsCount()*1000);
    	// With ads disabled and location off there is no ad to wait for, so the main screen opens
    	// at once.
    	if(!settings.isCanShowAds()) {
    		if(!settings.isLocationEnabled()) {
    		    openMainActivity();
    		}
    	}
	}
	
	public void showInterstitial() {
		if (adShown) {
			
		}
		else {
			if(!mainStarted) {
				ServiceLocator locator = ServiceLocator.instance;
				final AppSettings settings = (AppSettings) locator.getService(WeatherSettings.class.getName());
				// Shows only a fully loaded ad while the screen has not stopped; adShown then
				// keeps the timers from opening the main screen under it.
				if (mInterstitialAd != null && mInterstitialAd.isLoaded() && !stopped) {
					mInterstitialAd.show();

					adShown = true;
				}
			}
		}
	}
	
	void applyConfig(WeatherSettings settings, ConsentInformation consentInformation) {
		// The remote value is a dash-separated host list, so "a-fst-b" gives [a, fst, b]; an empty
		// value falls back to the built-in list.
		String serverList = remoteConfig.getString("WEATHER_JORDAN_SRVS");
		if(serverList!=null && !"".equals(serverList)) {
			serverHosts.clear();
			serverHosts = new ArrayList<String>(Arrays.asList(serverList.split("-")));
		}
		else {
			serverHosts.clear();
			serverHosts = new ArrayList<String>(Arrays.asList("ar.forecasthost.example-fr.forecasthost.example-fst".split("-")));
		}
		settings.setServers(serverHosts);
		
		// The "fst" marker anywhere in the list turns on ad support.
		settings.setAdsSupported(serverHosts.contains("fst"));
		String server_host = "";
		// The primary host skips a leading "fst": [fst, a, b] gives a, [a, b] gives a, [a] gives
		// a, and an empty list (as from "-") uses the first built-in host.
		if(serverHosts.size() >= 2) {
			if("fst".equals(serverHosts.get(0))) {
				server_host = serverHosts.get(1);
			}
			else {
				server_host = serverHosts.get(0);
			}
		}
		else
		if(serverHosts.size() == 1) {
			server_host = serverHosts.get(0);
		}
		else {
			server_host = "ar.forecasthost.example";
		}
		// The secondary host is the second entry, or the third when the first or second is "fst":
		// [fst, a, b] gives b, [a, fst, b] gives b, [a, b] gives b, and a list shorter than two
		// uses the second built-in host.
		String server_host3;
		if(serverHosts.size() < 2) {
			server_host3 = "fr.forecasthost.example";
		}
		else {
			server_host3 = serverHosts.get(1);
			if(serverHosts.size() < 3){
				
			}
			else {
				if("fst".equals(serverHosts.get(0))) {
					server_host3 = serverHosts.get(2);
				}
				if("fst".equals(serverHosts.get(1))) {
					server_host3 = serverHosts.get(2);
				}
			}
		}
		// Both in-memory slots get the primary host; the secondary host is only passed to
		// saveServers.
		settings.setHosts(server_host, server_host);
		settings.saveServers(MeteoMaroc.getAppContext(), server_host, server_host3);
		settings.setServers(serverHosts);
		
    	// The server config request starts only after the hosts are set.
    	fetchServerConfig();

		String[] publisherIds = { "pub-0000000000000000" };
    	
		TimerTask loadAdsTimer = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
				       	if(!adRequested) {
				       		if(consentForm != null) {
					       		if((consentForm != null && !consentForm.isShowing())) {
					       			loadAds();
					       		}
				       		}
				       		else {
				       			loadAds();
				       		}
			       		}
					}
				});
			}
		};
		Timer adsTimer = new Timer();
		// After 12 seconds loadAds runs if it has not run yet, holding back while a consent form
		// is on screen.
		adsTimer.schedule(loadAdsTimer, 12*1000);

       	loadAds();
       	Handler handler = new Handler() {
     	   @Override
     	   public void handleMessage(Message msg) {
     	       // process incoming messages here
     		   final String message = "Whaaaatt = " + msg.what;
     		   final int code = msg.what;
     		   Runnable mPopup = new Runnable(){

					@Override
					public void run() {
		       			try {
		    			if (!isFinishing()) {
		    				runOnUiThread(new Runnable() {
		    					public void run() {
		    						if (!mainStarted) {
		    							if(!adShown)
		    							openMainActivity();
		    						}
		    					}
		    				});
		    			}
		       			} catch (Exception e2) {
		       			}

					}
		    	   };
		    	runOnUiThread(mPopup);
     	   }
     	};
		// start the waiting thread
		delayThread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;

					// Counts 100 ms sleeps only while active, so the loop ends at maxWaitMillis or
					// as soon as active is cleared.
					while (active && waited < maxWaitMillis) {
						sleep(100);

						if (active)
							waited += 100;
					}
				} catch (Exception e) {
				}

			}
		};

		delayThread.start();
	}

	private void applyRemoteSettings(AppConfig appConfig, AppSettings settings) {
		settings.setCallback(appConfig);

		settings.setCachedDate(appConfig.getDate());
		// These hour fields must be numeric strings; a null or non-numeric value makes parseInt
		// throw NumberFormatException, and no later settings are applied.
		settings.setCacheMode(Integer.parseInt(appConfig.getHour()));
		settings.setMaxItems(Integer.parseInt(appConfig.getEveningHour()));
		settings.setTimeoutSec(Integer.parseInt(appConfig.getNoonHour()));
		settings.setPageOffset(Integer.parseInt(appConfig.getNightHour()));
		settings.setMinTemp(Integer.parseInt(appConfig.getMorningHour()));
		
		String adSettings = appConfig.getAd();
		// Ad field: null or "no" hides it with a one-hour interval (3600*1000 = 3,600,000 ms),
		// "infinite" shows it with the same interval, and any other value is seconds, so "45"
		// gives 45,000 ms and must be numeric.
		if (adSettings == null || adSettings.equals("no")) {
			settings.onVisibilityChanged(false);
			settings.onElapsed(3600*1000);
		}
		else {
			if (adSettings == null || !adSettings.equals("infinite")) {
				if(adSettings != null) {
					settings.onVisibilityChanged(true);
					settings.onElapsed(Integer.parseInt(adSettings)*1000);
				}
			}
			else {
				settings.onVisibilityChanged(true);
				settings.onElapsed(3600*1000);
			}
		}

		// getAdSmall, getAdBig, getAdArticles, getSeason and getFullLaunch are dereferenced
		// directly and must be non-null, unlike the "1".equals checks below, which treat null as
		// false.
		if (appConfig.getAdSmall().equals("1")) {
			settings.onReadyChanged(true);
		}
		else {
			settings.onReadyChanged(false);
		}

		if (appConfig.getAdBig().equals("1")) {
			settings.setBackPressEnabled(true);
		}
		else {
			settings.setBackPressEnabled(false);
		}

		if (appConfig.getAdArticles().equals("1")) {
			settings.setHasFavorite(true);
		}
		else {
			settings.setHasFavorite(false);
		}

		settings.setMinActions(appConfig.getActionsAdTrigger1());
		settings.setMaxActions(appConfig.getActionsAdTrigger2());

		// Any season other than WINTER, in any letter case, is stored as summer.
		if (appConfig.getSeason().equalsIgnoreCase("WINTER")) {
			settings.setSeason(Season.WINTER);
		} else {
			settings.setSeason(Season.SUMMER);
		}

		if ("1".equals(appConfig.getFanBig()))
		  settings.onConsentChanged(true);
		else
		  settings.onConsentChanged(false);
		if ("1".equals(appConfig.getAdLaunch()))
		  settings.setShowIcons(true);
		else
		  settings.setShowIcons(false);
		if (appConfig.getFullLaunch().equals("1"))
		  settings.setCanShowAds(true);
		else		  
		  settings.setCanShowAds(false);
		// A count of seconds, used by loadAds for its fallback timer.
		int stepsCount = appConfig
				.getAdLaunchTimeout();
		settings.setStepsCount(stepsCount);

		if(appConfig.getBigAdId() != null && !"".equals(appConfig.getBigAdId())) {
			settings.onMapChanged(appConfig.getBigAdId());
		}

		settings.setAdUnitCode(
				appConfig.getBigAdPriority());

		settings.setLanguage(
				appConfig.getAlertText());

    	if ("1".equals(appConfig.getGoogleMaps()))
    		settings.setOnline(true);
		else
			settings.setOnline(false);
    	if(appConfig != null && appConfig.getGoogleMapsLimits() != null) {
        	settings.setMapBounds(appConfig.getGoogleMapsLimits());
    	}
		if(appConfig != null && appConfig.getDaysNumber() != null) {
			settings.onCountChanged(appConfig.getDaysNumber());
		}
    	if ("1".equals(appConfig.getInAppMessage()))
    		settings.setLoaded(true);
    	
		if(appConfig != null && appConfig.getMapToken() != null) {
        	settings.setMapPage(appConfig.getMapToken());
		}
		
		// Parsed only when present and non-empty, and then it must be numeric.
		if(appConfig.getMaxBigAds() != null && !"".equals(appConfig.getMaxBigAds())) {
			settings.setPageIndex(Integer.parseInt(appConfig.getMaxBigAds()));
		}
	}
}
