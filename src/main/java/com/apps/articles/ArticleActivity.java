/*
 * Shows one article: the launching Intent supplies the header image, up to four gallery image
 * URLs, country, category and a starting like count. The full article is then fetched over HTTP as
 * a JSON array and its two HTML bodies are rendered. Banner and rectangle ads load only when
 * location is enabled. The action-bar like counter needs both commentsButton, created in
 * onCreateOptionsMenu, and article, set by the network callback, so the callback refreshes it only
 * once the menu exists. Tapping any image opens ImageActivity with that URL and the shared
 * caption; changing the stored font size resizes both text views while the screen is open.
 */
package com.apps.articles;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import app.map.model.AppSettings;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;
import app.map.util.TextFormatter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

import java.util.Locale;

import uk.co.jasonfry.android.tools.ui.PageControl;
import uk.co.jasonfry.android.tools.ui.SwipeView;

/**
 * Acts as three listeners at once: preference changes resize the article text, ProgressListener
 * calls from the loaded Article turn on the progress spinner, and clicks on the action-bar like
 * button submit a like.
 */
public class ArticleActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener,ProgressListener,View.OnClickListener {
	
	/**
	 * Stays null until onCreateOptionsMenu runs; the network callback checks it before refreshing
	 * the counter, because that refresh dereferences commentsButton.
	 */
	private Menu menu;
	private Article article;
	private TextView categoryView;
	private TextView textView,textView2;
	/**
	 * Seeded from the LIKES_NUMBER extra, then overwritten by the server response and again by
	 * article.refreshCounts inside updateCommentsCount.
	 */
	private int likeCount=0;
	/**
	 * Assigned only in onCreateOptionsMenu; updateCommentsCount reads a child view from it, so
	 * that method must not run before the menu is built.
	 */
	private View commentsButton;
	/**
	 * imageText is one caption shared by every image tap; image1Url to image4Url come from the
	 * extras ARTICLE_IMAGE0 to ARTICLE_IMAGE3, and imageUrl is the header image.
	 */
	private String image1Url, image2Url, image3Url,articleId,image4Url,imageUrl,imageText;
	/**
	 * Used unscaled as the pixel size of the oval drawables and scaled by screen density for the
	 * page control, e.g. 9 on a density-2 screen gives 18.
	 */
	private int indicatorSize=9;
	private AdView bigAdView;
	private boolean bigAdLoaded = false;
	private boolean adLoaded;
	private LinearLayout rectangleBannerContainer;
	private AdView adView;
	View adViewLayout;
	private int commentCount;
	

	/**
	 * Hides the rectangle ad once bigAdLoaded is true. Only the small banner's load callback sets
	 * that flag, so the rectangle ad's own successful load leaves it visible until the banner
	 * loads too.
	 */
	private void hideBigAdIfLoaded() {
		if(bigAdLoaded){
			bigAdView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Both AdViews get a listener and the same request only when ADMOB's index is lower than
	 * FACEBOOK's; otherwise neither is loaded here. Called from onCreate only when location is
	 * enabled.
	 */
	private void loadAds() {
		AppSettings appSettings = (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());
		AdRequest request = appSettings.buildAdRequest();


		if(appSettings.adIndexFor(app.map.model.AdProvider.ADMOB) < appSettings.adIndexFor(app.map.model.AdProvider.FACEBOOK)){
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adLoaded = true;
					bigAdLoaded = true;
					hideBigAdIfLoaded();
				}

				@Override
				public void onAdFailedToLoad(int i) {
					super.onAdFailedToLoad(i);
					// A failed banner hides its whole wrapper layout, not just the AdView.
					adViewLayout.setVisibility(View.GONE);
				}
			});


			adView.loadAd(request);
		}

		if(appSettings.adIndexFor(app.map.model.AdProvider.ADMOB) < appSettings.adIndexFor(app.map.model.AdProvider.FACEBOOK)) {
			bigAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adLoaded = true;
					hideBigAdIfLoaded();
				}

				// On failure the rectangle ad is swapped for rectangleBannerContainer; onCreate
				// looks that container up before calling loadAds, so the field is set by the time
				// this runs.
				@Override
				public void onAdFailedToLoad(int i) {
					super.onAdFailedToLoad(i);
					bigAdView.setVisibility(View.GONE);
					rectangleBannerContainer.setVisibility(View.VISIBLE);
				}
			});

			bigAdView.loadAd(request);
		}
	}

	
    /**
     * ProgressListener callback; the activity registers itself on the parsed Article, and each
     * call also refreshes the like counter.
     */
    @Override
	public void showProgress() {
		setProgressBarIndeterminateVisibility(true);
		updateCommentsCount();
	}
    
    /**
     * Shows the like count, not comments. When an article has loaded, refreshCounts runs first and
     * its likes count replaces likeCount; before that the LIKES_NUMBER extra is shown.
     */
    private void updateCommentsCount() {
        TextView countView = (TextView) commentsButton.findViewById(R.id.comments_count);
        String count="";
        
        if(article!=null){
        	article.refreshCounts();
        	
        	
        	likeCount=article.getLikesCount();
        	
        	
        }
        
        count = String.valueOf(likeCount);
        countView.setText(count);
        countView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Only the like button is handled. A like is sent in a background ArticleSubmitTask when the
     * loaded article allows it, otherwise a short toast says it is not allowed; before the article
     * loads, a tap does nothing.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onClick(View v) {
    	 if (v == commentsButton) {
             if(this.article!=null){
            	 if(this.article.isLikeAllowed()){
            		 
            		 ArticleSubmitTask articleSubmitTask=new ArticleSubmitTask(this.article);
            		 articleSubmitTask.execute();
            	 }
            	 else {
             		Toast.makeText(this.getBaseContext(),this.getResources().getString(R.string.not_allowed_like) , Toast.LENGTH_SHORT).show();
            	 }
            	 
            	 
            	 
            	 }
             
            
         }
    	
    }
    
   
    
	@SuppressWarnings({ "deprecation" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		
		super.onCreate(savedInstanceState);
		// The progress window feature must be requested before setContentView, or the platform
		// rejects it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setContentView(R.layout.article_layout);
		this.setProgressBarIndeterminateVisibility(true);
		
		
		
		
		
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setTitle("");
		bigAdView = (AdView) findViewById(R.id.adbig);
		adView = (AdView) findViewById(R.id.ad);
		adViewLayout = (LinearLayout) findViewById(R.id.adviewLayout);

		adViewLayout.setBackground(null);

		 // Registered here and unregistered in onDestroy, so font-size changes reach this screen
		 // only while it exists.
		 SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(this);
		 prefs.registerOnSharedPreferenceChangeListener(this);

		AppSettings appSettings = (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());
		LinearLayout bannerContiner = (LinearLayout) findViewById(R.id.banner_container);
		rectangleBannerContainer = (LinearLayout) findViewById(R.id.rectangle_banner_container);

		// With location disabled the banner wrapper is hidden and loadAds is skipped, so neither
		// AdView is loaded.
		if (!appSettings.isLocationEnabled()) {
			adViewLayout.setVisibility(View.GONE);
		} else {
			loadAds();
		}


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		
	    ImageView imageView = (ImageView) findViewById(R.id.articleimage);
	    
	   
		
		
        Intent intent = getIntent();
        imageUrl= intent.getStringExtra("ARTICLE_IMAGE");
        imageText= intent.getStringExtra("ARTICLE_IMAGE_TEXT");
        // The header image is shown only for a non-null, non-empty URL; otherwise its view is
        // removed from layout.
        if(imageUrl!=null && !"".equals(imageUrl)){
        	imageView.setVisibility(View.VISIBLE);
        	Ion.with(MeteoMaroc.getAppContext()).load(imageUrl).intoImageView(imageView);
        }
        else{
        	
        	imageView.setVisibility(View.GONE);
        	
        }
        PageControl pc = (PageControl) findViewById(R.id.page_control);
        SwipeView sv = (SwipeView) findViewById(R.id.real_view_switcher);
        
        
        // Two ovals of indicatorSize pixels: orange marks the active gallery page, dark blue the
        // inactive ones; they are attached to the page control after the page trimming below.
        Shape s1 = new OvalShape();
        s1.resize(indicatorSize, indicatorSize);
        Shape s2 = new OvalShape();
        s2.resize(indicatorSize, indicatorSize);
        ShapeDrawable sd1 = new ShapeDrawable(s1);
        ShapeDrawable sd2 = new ShapeDrawable(s2);
        
        sd1.setBounds(0, 0, indicatorSize, indicatorSize);
        sd2.setBounds(0, 0, indicatorSize, indicatorSize);
        
        sd1.setShape(s1);
        sd2.setShape(s2);
        
        sd1.getPaint().setColor(Color.rgb(255, 141, 0));
        sd2.getPaint().setColor(Color.rgb(11, 36, 97));
        
        
		DisplayMetrics metrics = ArticleActivity.this.getResources().getDisplayMetrics();
		
		pc.setIndicatorSize((int) (indicatorSize * metrics.density));
		
		
		
        image1Url= intent.getStringExtra("ARTICLE_IMAGE0");
       
        // When the first gallery image is missing, pages 1 to 4 are removed, keeping only page 0,
        // and the page control is hidden; the later branches then find too few pages and skip
        // their removals.
        if(image1Url!=null && !"".equals(image1Url)){
        	
        	        	
        	ImageView imageView1 = (ImageView) findViewById(R.id.articleimage1);
        	
        	imageView1.setVisibility(View.VISIBLE);
        	Ion.with(MeteoMaroc.getAppContext()).load(image1Url).intoImageView(imageView1);
    		
    		// Looks up the same view as imageView1 again to attach the tap listener.
    		final ImageView atcleImge = (ImageView) findViewById(R.id.articleimage1);
    		atcleImge.setOnClickListener(new View.OnClickListener() {
    			
    			
    			
    			@Override
    			public void onClick(View v) {
    				
    				 Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);
    				 intent.putExtra("ARTICLE_IMAGE", image1Url);
    				 intent.putExtra("ARTICLE_IMAGE_TEXT", imageText);
    		         startActivity(intent);
    				
    			}
    		});
        }
        
        else {
        	
        	 ImageView imageView1 = (ImageView) findViewById(R.id.articleimage1);
        	 imageView1.setVisibility(View.GONE);
        	 
        	 sv.getChildContainer().removeViews(1, 4);
        	 pc.setVisibility(View.GONE);
        	 
        }
        
        image2Url= intent.getStringExtra("ARTICLE_IMAGE1");
        
        
        if(image2Url!=null && !"".equals(image2Url)){
        	ImageView imageView2 = (ImageView) findViewById(R.id.articleimage2);
        	imageView2.setVisibility(View.VISIBLE);
        	Ion.with(MeteoMaroc.getAppContext()).load(image2Url).intoImageView(imageView2);
    		
    		final ImageView atcleImge = (ImageView) findViewById(R.id.articleimage2);
    		atcleImge.setOnClickListener(new View.OnClickListener() {
    			
    			
    			
    			@Override
    			public void onClick(View v) {
    				
    				 Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);
    		         intent.putExtra("ARTICLE_IMAGE", image2Url);
    		         intent.putExtra("ARTICLE_IMAGE_TEXT", imageText);
    		         startActivity(intent);
    				
    			}
    		});
        }
        else {
        	// Each later branch removes from its own index to the end (2+3, 3+2, 4+1 = 5 pages),
        	// but only if those pages are still there, not after an earlier branch has trimmed them.
        	if (sv.getPageCount() > 2) sv.getChildContainer().removeViews(2, 3);
        }
        
		image3Url= intent.getStringExtra("ARTICLE_IMAGE2");
        
        
        if(image3Url!=null && !"".equals(image3Url)){
        	ImageView imageView3 = (ImageView) findViewById(R.id.articleimage3);
        	imageView3.setVisibility(View.VISIBLE);
        	Ion.with(MeteoMaroc.getAppContext()).load(image3Url).intoImageView(imageView3);
    		
    		final ImageView atcleImge = (ImageView) findViewById(R.id.articleimage3);
    		atcleImge.setOnClickListener(new View.OnClickListener() {
    			
    			
    			
    			@Override
    			public void onClick(View v) {
    				
    				 Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);
    		         intent.putExtra("ARTICLE_IMAGE", image3Url);
    		         intent.putExtra("ARTICLE_IMAGE_TEXT", imageText);
    		         
    		         startActivity(intent);
    				
    			}
    		});
        }
        
 else {
        	// Example: with ARTICLE_IMAGE0 and ARTICLE_IMAGE1 set and the other two missing, this
        	// removes pages 3 and 4 of five, leaving three; the next branch then sees 3 pages, not
        	// more than 4, and removes nothing.
        	if (sv.getPageCount() > 3) sv.getChildContainer().removeViews(3, 2);
        }
		image4Url= intent.getStringExtra("ARTICLE_IMAGE3");
        
        
        if(image4Url!=null && !"".equals(image4Url)){
        	ImageView imageView4 = (ImageView) findViewById(R.id.articleimage4);
        	imageView4.setVisibility(View.VISIBLE);
        	Ion.with(MeteoMaroc.getAppContext()).load(image4Url).intoImageView(imageView4);
    		
    		final ImageView atcleImge = (ImageView) findViewById(R.id.articleimage4);
    		atcleImge.setOnClickListener(new View.OnClickListener() {
    			
    			
    			
    			@Override
    			public void onClick(View v) {
    				
    				 Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);
    		         intent.putExtra("ARTICLE_IMAGE", image4Url);
    		         intent.putExtra("ARTICLE_IMAGE_TEXT", imageText);
    		         startActivity(intent);
    				
    			}
    		});
        }
        
       else {
        	if (sv.getPageCount() > 4) sv.getChildContainer().removeViews(4, 1);
        }
   	
		// The page control is linked only after every removal above, and its two drawables are set
		// right after.
		sv.setPageControl(pc);
		pc.setActiveDrawable(sd1);
		pc.setInactiveDrawable(sd2);
		 // The header image opens ImageActivity with imageUrl and the caption; the listener is set
		 // even when the view is hidden.
		 imageView.setOnClickListener(new View.OnClickListener() {
    			
    			
    			
    			@Override
    			public void onClick(View v) {
    				
    				 Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);
    		         intent.putExtra("ARTICLE_IMAGE", imageUrl);
    		         intent.putExtra("ARTICLE_IMAGE_TEXT", imageText);
    		         
    		         startActivity(intent);
    				
    			}
    		});
        
		Typeface typeFace=Typeface.createFromAsset( getAssets(),"KHALAAD_AL-ARABEH_2.TTF");   
        TextView countryView  = (TextView) findViewById(R.id.artcile_country);
        countryView.setTypeface(typeFace);
        countryView.setText(intent.getStringExtra("ARTICLE_COUNTRY"));
        
        categoryView = (TextView) findViewById(R.id.artcile_category);
        categoryView.setText(intent.getStringExtra("ARTICLE_SUBCATEGORY"));
        categoryView.setTypeface(typeFace);
        
        intent.getIntExtra("COMMENTS_NUMBER", 0);
        // Starting value for the counter until the server response arrives.
        likeCount=intent.getIntExtra("LIKES_NUMBER", 0);
        

       
        
         textView = (TextView) findViewById(R.id.text);
        Typeface articleTypeFace=Typeface.createFromAsset( getAssets(),"Midan.ttf");
        // Read from the same key that onSharedPreferenceChanged watches, defaulting to 16 sp; both
        // text views get this size.
        int articleFontSize=prefs.getInt("moobilesoftarticlefontsize",16);
    
        textView.setTypeface(articleTypeFace);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,articleFontSize);
        
        Typeface articleTypeFace1=Typeface.createFromAsset( getAssets(),"Midan.ttf");
        textView2 = (TextView) findViewById(R.id.text2);
        textView2.setTypeface(articleTypeFace1);
        int articleFontSize1=prefs.getInt("moobilesoftarticlefontsize",16);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP,articleFontSize1);
        
        
        intent.getIntExtra("ARTICLE_ID",0);
        // Defaults to "0" when the extra is absent. The user id falls back to the key string
        // itself when nothing is stored. The URL appends articleid, usrid, the default locale's
        // display language (e.g. "English") and lang=AR to articleDetailUrl.
        articleId=String.valueOf(getIntent().getIntExtra("ARTICLE_ID",0));
        String usrId=prefs.getString("libyaweatherusrid","libyaweatherusrid");
        String url=((WeatherSettings)appSettings).articleDetailUrl + "&articleid="+articleId+"&usrid="+usrId+"&phonelang=" +
				Locale.getDefault().getDisplayLanguage()+"&lang=AR";
        Builders.Any.B request = Ion.with(MeteoMaroc.getAppContext()).load(url);

		// After 12 seconds without a reply the request fails; any error or null array puts
		// problem_with_article into the first text view and stops the spinner.
		request.setTimeout(12000);
		request.asJsonArray().setCallback(new FutureCallback<JsonArray>() {
			@Override
			public void onCompleted(Exception e, JsonArray result) {

				if (e != null || result == null) {
					textView.setText(getResources().getString(
							R.string.problem_with_article));
					setProgressBarIndeterminateVisibility(false);

				} else {

				
				

					if (result!=null) {
						// Each element that is a JSON object with a title is parsed, and each one
						// replaces this.article and the text views, so with several entries the
						// last one wins.
						for (int i = 0; i < result.size(); i++) {
							if (result!=null &&
									result.get(i)!=null &&
									result.get(i) instanceof JsonObject) {
								JsonObject obj = result.get(i).getAsJsonObject();
								Article article = new Article();
								
								if(obj!=null && obj.get("title")!=null)
								{
									
									
									String title = obj.get("title").getAsString();
									
									
									article.setTitle(title);
									
									// Any type other than IMAGE is treated as VIDEO; any field
									// other than ALERT, DISASTER or NEWS becomes FORECAST.
									if(obj.get("type").getAsString().equals("IMAGE")){
										article.setType(ArticleType.IMAGE);
									}
									else {
										article.setType(ArticleType.VIDEO);
									}
									
									if(obj.get("field").getAsString().equals("ALERT")){
										article.setField(ArticleField.ALERT);
									    }
									else if(obj.get("field").getAsString().equals("DISASTER")){
											article.setField(ArticleField.DISASTER);
										   }
									
									else if(obj.get("field").getAsString().equals("NEWS")){
											article.setField(ArticleField.NEWS);
										   }
									else {
										
										article.setField(ArticleField.FORECAST);
										  
										
										
									}
									
									
									// These keys are read with getAsString/getAsInt without null
									// checks, so each one must be present in every titled object.
									String smallimage = obj.get("smallimage").getAsString();
									article.setSmallImage(smallimage);
									
									String imageText=obj.get("imagetext").getAsString();
									article.setImageText(imageText);
									
									String image = obj.get("image").getAsString();
									article.setImage(image);
									
									
									
									String shortText = obj.get("shorttext").getAsString();
									article.setShortText(shortText);
									
									
									String date = obj.get("date").getAsString();
									article.setDate(date);
									
									
									String source = obj.get("source").getAsString();
									article.setSource(source);
									
									int id = obj.get("id").getAsInt();
									article.setId(id);
									
								
									
									
									String country = obj.get("country").getAsString();
									article.setCountry(country);
									
									
									int comments = obj.get("comments").getAsInt();
									article.setCommentsCount(comments);
									
									int likes = obj.get("likes").getAsInt();
									
									
									article.setLikesCount(likes);
									String subCategory=obj.get("subcategory").getAsString();
									article.setSubcategory(subCategory);
									
									
									
									
									String secondaryImages=obj.get("secondaryimages").getAsString();
									// Secondary images arrive as one string separated by
									// semicolons, e.g. "a.jpg;b.jpg" becomes two entries.
									article.setSecondaryImages(secondaryImages.split(";"));
									
									
									if(obj.get("commentallowed").getAsInt()>0){
										article.setCommentAllowed(false);
									}
									
									if(obj.get("likeallowed").getAsInt()>0){
										article.setLikeAllowed(false);
									}
									
									
									article.setLikesCount(obj.get("likes").getAsInt());
									// Registering the activity here is what lets the article call
									// showProgress later.
									article.setProgressListener(ArticleActivity.this);
									
									
									ArticleActivity.this.article=article;
									
									
									ArticleActivity.this.commentCount=obj.get("comments").getAsInt();
									ArticleActivity.this.likeCount=obj.get("likes").getAsInt();
									
									
							        // Both HTML bodies load inline images through
							        // ArticleImageGetter for their own TextView, and taps inside
							        // them are routed through ImageLinkMovementMethod.
							        textView.setMovementMethod(ImageLinkMovementMethod.getInstance(ArticleActivity.this));
									String text = obj.get("text").getAsString();
									textView.setText(Html.fromHtml(text, new ArticleImageGetter(ArticleActivity.this, textView), null));
									
									
							        textView2.setMovementMethod(ImageLinkMovementMethod.getInstance(ArticleActivity.this));
									String text_2 = obj.get("text2").getAsString();
									textView2.setText(Html.fromHtml(text_2, new ArticleImageGetter(ArticleActivity.this, textView2), null));
									
									
									
									// The category colour is worked out again here with the same
									// field mapping as above.
									ArticleField articleField=ArticleField.FORECAST;
									
									if(obj.get("field").getAsString().equals("ALERT")){
										articleField=ArticleField.ALERT;
									    }
									else if(obj.get("field").getAsString().equals("DISASTER")){
										articleField=ArticleField.DISASTER;
										   }
									else if(obj.get("field").getAsString().equals("NEWS")){
										articleField=ArticleField.NEWS;
										   }
									
									// The category label's background follows the article field,
									// using the same mapping as above.
									categoryView.setBackgroundResource(TextFormatter.getFieldBackground(articleField));
									
									 // The counter is refreshed here only when the menu already
									 // exists; otherwise onCreateOptionsMenu refreshes it once it
									 // runs.
									 if (menu != null) {
								            updateCommentsCount();
								        }
									

								}

							}

						}
					}

				
				// Runs after the loop whether or not any object was parsed.
				setProgressBarIndeterminateVisibility(false);
			}
			}
		});

	}
	
	

	/**
	 * Builds the action bar, takes the like button from the action view, and shows the current
	 * count at once: the intent value, or the loaded article's count if the response came first.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 getMenuInflater().inflate(R.menu.article_activity_actions, menu);
		 this.menu=menu;
		 
		 MenuItem comItem = menu.findItem(R.id.com_actions);
		commentsButton = MenuItemCompat.getActionView(comItem).findViewById(R.id.comments_button);
					 commentsButton.setVisibility(View.VISIBLE);
		
		 commentsButton.setOnClickListener(this);
		 updateCommentsCount();
		
		
		 
		    return true;
	}

	
		
		
		/**
		 * Stops listening for font-size changes and releases both AdViews before the activity is
		 * torn down.
		 */
		@Override
	    protected void onDestroy() {
	        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	        if (adView != null) {
	            adView.destroy();
	        }
	        if (bigAdView != null) {
	            bigAdView.destroy();
	        }
	        super.onDestroy();
	    }
		
		 
		
		
		/**
		 * The home arrow goes back like the system back key; change_text_size opens the text-size
		 * dialog from the shared settings.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    
			switch (item.getItemId()) {
			
		       
		       
		        case R.id.change_text_size:
		        	AppSettings appSettings = (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());
		    		appSettings.getTextSizeDialog().show(this);

		        	return true;
		        case android.R.id.home:
		        	onBackPressed();
		        	return true;
		        	
		        default:
		            return super.onOptionsItemSelected(item);
		    }
		}
		
		

		/**
		 * Only the font-size key matters; both article text views take the new size in sp,
		 * defaulting to 16.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			if (key.equals("moobilesoftarticlefontsize")) {
				
				int articleFontSize=sharedPreferences.getInt("moobilesoftarticlefontsize",16);
				this.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,articleFontSize);
				this.textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP,articleFontSize);
		      
		    }
			
			
			
			
			
		}

}
