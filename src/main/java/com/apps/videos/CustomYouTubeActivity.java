/*
 * Shows one article with an embedded YouTube player. onCreate reads the article id, video id,
 * country and subcategory from the starting Intent, sets fonts, optionally loads two banner ads,
 * and requests the article details from the server as a JSON array through Ion. The request
 * callback builds an Article from each JSON object, renders its HTML text with inline images,
 * colors the subcategory label by field, and stores the article and its counts in fields. The
 * options menu can be created before or after that callback, so both paths refresh the count label
 * from the stored state. The menu button submits a like, and a shared-preference listener resizes
 * the text.
 */
package com.apps.videos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import app.map.model.AdProvider;
import app.map.model.AppSettings;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;
import app.map.util.TextFormatter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.Ion;

import com.apps.articles.Article;
import com.apps.articles.ArticleField;
import com.apps.articles.ArticleImageGetter;
import com.apps.articles.ArticleSubmitTask;
import com.apps.articles.ArticleType;
import com.apps.articles.ImageLinkMovementMethod;
import com.apps.articles.ProgressListener;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

import java.util.Locale;

public class CustomYouTubeActivity extends AppCompatActivity
        implements YouTubePlayer.OnInitializedListener, ProgressListener,
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
    private String videoId = "";
    private TextView textView;
    private AdView adView;
    private AdView bigAdView;
    private boolean adLoaded;
    private TextView subcategoryView;
    private String articleId;
    View adLayout;
    /**
     * Null until the request callback runs, which is why onClick and updateCommentsCount check it
     * first.
     */
    private Article article;
    private int commentsCount;
    /**
     * Seeded from the LIKES_NUMBER extra, then replaced by the server's "likes" value, so the menu
     * label has a number before the request completes.
     */
    private int likesCount = 0;
    /**
     * Non-null only after onCreateOptionsMenu; the request callback uses it to tell whether
     * commentsButton exists yet.
     */
    private Menu menu;
    private View commentsButton;

    /**
     * Builds one AdRequest for both banners. Each banner loads only when AdMob's index is lower
     * than Facebook's. For example, indices 0 and 1 load both banners, while 1 and 0 load neither
     * and leave the views as laid out.
     */
    private void initAds() {
        AppSettings settings = (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());
        AdRequest adRequest = settings.buildAdRequest();
        // AdMob ads are loaded only when AdMob ranks before Facebook
        if (settings.adIndexFor(AdProvider.ADMOB) < settings.adIndexFor(AdProvider.FACEBOOK)) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed small banner hides its whole container, while a failed large banner
                    // hides only its own view.
                    adLayout.setVisibility(View.GONE);
                }
            });
            adView.loadAd(adRequest);
        }

        if (settings.adIndexFor(AdProvider.ADMOB) < settings.adIndexFor(AdProvider.FACEBOOK)) {
            bigAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    bigAdView.setVisibility(View.GONE);
                }
            });
            bigAdView.loadAd(adRequest);
        }
    }

    /**
     * Requires commentsButton, so it is called only from onCreateOptionsMenu, or from the callback
     * once menu is non-null. The label shows the loaded article's like count, or the count from
     * the Intent before then.
     */
    private void updateCommentsCount() {
        TextView cv = (TextView) commentsButton.findViewById(R.id.comments_count);
        if (article != null) {
            article.getCommentsCount();
            likesCount = article.getLikesCount();
        }
        cv.setText(String.valueOf(likesCount));
        cv.setVisibility(View.VISIBLE);
    }

    /**
     * This is the ProgressListener hook handed to each Article; it turns on the indeterminate
     * spinner requested as a window feature in onCreate.
     */
    @Override
    public void showProgress() {
        setProgressBarIndeterminateVisibility(true);
    }


    /**
     * Does nothing until the article has loaded. After that it either starts an ArticleSubmitTask
     * for the article or shows the not-allowed toast.
     */
    @Override
    public void onClick(View v) {
        if (v == commentsButton) {
            if (article != null) {
                // like the article if it is allowed
                if (article.isLikeAllowed()) {
                    new ArticleSubmitTask(article).execute();
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.not_allowed_like), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if content has
        // already been added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.fragments_demo);
        setProgressBarIndeterminateVisibility(true);

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.mybackactionbar));

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The framework FragmentManager is used because YouTubePlayerFragment is a framework
        // fragment. The initialization result comes back to this activity through
        // onInitializationSuccess or onInitializationFailure.
        YouTubePlayerFragment tubePlayerFragment = (YouTubePlayerFragment) getFragmentManager()
                .findFragmentById(R.id.youtube_fragment);

        tubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);

        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Paired with the unregister call in onDestroy, so font-size changes apply only while the
        // activity is alive.
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);

        // show the loading progress
        setProgressBarIndeterminateVisibility(true);

        // The object registered under WeatherSettings' name is cast to AppSettings here and to
        // WeatherSettings further down for articleDetailUrl, so it must be both.
        AppSettings settings = (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());

        bigAdView = (AdView) findViewById(R.id.adbig);
        adView = (AdView) findViewById(R.id.ad);
        adLayout = (RelativeLayout) findViewById(R.id.adviewLayout);
        adLayout.setBackground(null);

        // listen to settings changes
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);

        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        LinearLayout rectangleBannerContainer = (LinearLayout) findViewById(R.id.rectangle_banner_container);
        // With ads off, only the small banner's container is hidden and no ad request is made.
        if (!settings.isAdsEnabled()) {
            adLayout.setVisibility(View.GONE);
        } else {
            initAds();
        }

        // get the article item data
        Intent i = getIntent();
        // A missing ARTICLE_ID gives "0", and that value is still sent in the request URL.
        articleId = String.valueOf(i.getIntExtra("ARTICLE_ID", 0));
        i.getIntExtra("COMMENTS_NUMBER", 0);
        // Seeds the count the menu shows until the server answers.
        this.likesCount = i.getIntExtra("LIKES_NUMBER", 0);
        // set the int data to the page elements
        textView = (TextView) findViewById(R.id.text);

        // Create a typeface from the Midan.ttf asset.
        Typeface tf = Typeface.createFromAsset(getAssets(), "Midan.ttf");
        // Assign the typeface to the views
        textView.setTypeface(tf);

        // set the video data
        videoId = i.getStringExtra("ARTICLE_VIDEO");

        // set font family
        tf = Typeface.createFromAsset(getAssets(),
                "KHALAAD_AL-ARABEH_2.TTF");

        TextView v;
        v = (TextView) findViewById(R.id.artcile_country);
        v.setTypeface(tf);
        v.setText(i.getStringExtra("ARTICLE_COUNTRY"));
        subcategoryView = (TextView) findViewById(R.id.artcile_category);
        subcategoryView.setText(i.getStringExtra("ARTICLE_SUBCATEGORY"));

        subcategoryView.setTypeface(tf);

        // get the user id
        String userId = sharedPrefs.getString(
                "libyaweatherusrid", "libyaweatherusrid");
        // load the articles remote data using ION lib
        String articleUrl = ((WeatherSettings) settings).articleDetailUrl + "&articleid="
                + articleId + "&usrid=" + userId
                + "&phonelang=" + Locale.getDefault().getDisplayLanguage() + "&lang=AR";

        // set the request
        Builders.Any.B request = Ion.with(MeteoMaroc.getAppContext()).load(articleUrl);
        // The timeout is in milliseconds, 12 seconds here. A timeout reaches the callback as a
        // non-null exception and shows the problem message.
        request.setTimeout(12000);

        request.asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                // On an error or a null result, only the message text and the spinner change;
                // article, counts and label stay as they were.
                if (e != null || result == null) {
                    textView.setText(getResources().getString(
                            R.string.problem_with_article));
                    setProgressBarIndeterminateVisibility(false);
                    return;
                }
                // proceed with the parsing
                for (int i = 0; i < result.size(); i++) {
                    // Each array element must be a JSON object. Every key read below must also be
                    // present, because JsonObject.get returns null for a missing key and the
                    // chained getAs call then throws.
                    JsonObject jobj = result.get(i).getAsJsonObject();

                    // create the article object
                    Article article = new Article();

                    article.setTitle(jobj.get("title")
                            .getAsString());

                    // Any type other than exactly "IMAGE" becomes VIDEO, including a lowercase
                    // "image".
                    if (jobj.get("type").getAsString().equals("IMAGE")) {
                        article.setType(ArticleType.IMAGE);
                    } else {
                        // its video
                        article.setType(ArticleType.VIDEO);
                    }

                    // The comparison is exact, and any other value, such as "WEATHER", falls back
                    // to FORECAST.
                    if (jobj.get("field").getAsString().equals("ALERT")) {
                        article.setField(ArticleField.ALERT);

                    } else if (jobj.get("field").getAsString().equals("DISASTER")) {
                        article.setField(ArticleField.DISASTER);
                    } else if (jobj.get("field").getAsString().equals("NEWS")) {
                        article.setField(ArticleField.NEWS);

                    } else {
                        article.setField(ArticleField.FORECAST);

                    }

                    article.setSmallImage(jobj.get("smallimage").getAsString());

                    article.setImageText(jobj.get("imagetext").getAsString());
                    article.setImage(jobj.get("image").getAsString());
                    article.setShortText(jobj.get("shorttext").getAsString());

                    article.setDate(jobj.get("date").getAsString());
                    article.setSource(jobj.get("source").getAsString());
                    article.setId(jobj.get("id").getAsInt());
                    article.setCountry(jobj.get("country").getAsString());
                    article.setCommentsCount(jobj.get("comments").getAsInt());
                    article.setLikesCount(jobj.get("likes").getAsInt());
                    article.setSubcategory(jobj.get("subcategory").getAsString());

                    // Splits on semicolons. For example, "a.jpg;b.jpg" gives two entries, and an
                    // empty string gives one empty entry.
                    article.setSecondaryImages(jobj.get("secondaryimages").getAsString().split(";"));
                    // A positive flag calls the setter with false; zero or a negative value leaves
                    // the Article's default in place.
                    if (jobj.get("commentallowed").getAsInt() > 0) {
                        article.setCommentAllowed(false);
                    }

                    if (jobj.get("likeallowed").getAsInt() > 0) {
                        article.setLikeAllowed(false);
                    }
                    article.setLikesCount(jobj.get("likes").getAsInt());
                    article.setProgressListener(CustomYouTubeActivity.this);

                    // Every array element overwrites the stored article and counts, so with
                    // several elements the last one's data and text are what remain shown.
                    CustomYouTubeActivity.this.article = article;
                    CustomYouTubeActivity.this.commentsCount = jobj.get("comments").getAsInt();
                    CustomYouTubeActivity.this.likesCount = jobj.get("likes").getAsInt();

                    // ImageLinkMovementMethod handles taps inside the text, and ArticleImageGetter
                    // supplies the HTML's image sources into the same view.
                    textView.setMovementMethod(ImageLinkMovementMethod.getInstance(CustomYouTubeActivity.this));
                    textView.setText(Html.fromHtml(jobj.get("text").getAsString(),
                            new ArticleImageGetter(CustomYouTubeActivity.this, textView), null));

                    // The background follows the same field mapping as the article above.
                    ArticleField field = ArticleField.FORECAST;
                    if (jobj.get("field").getAsString().equals("ALERT")) {
                        field = ArticleField.ALERT;
                    } else if (jobj.get("field").getAsString().equals("DISASTER")) {
                        field = ArticleField.DISASTER;
                    } else if (jobj.get("field").getAsString().equals("NEWS")) {
                        field = ArticleField.NEWS;
                    }

                    // getFieldBackground maps the field to a drawable resource for the subcategory
                    // label.
                    subcategoryView.setBackgroundResource(TextFormatter.getFieldBackground(field));
                    article.setLikesCount(jobj.get("likes").getAsInt());
                    article.setProgressListener(CustomYouTubeActivity.this);
                    // set the article data
                    CustomYouTubeActivity.this.article = article;
                    CustomYouTubeActivity.this.commentsCount = jobj.get("comments").getAsInt();
                    CustomYouTubeActivity.this.likesCount = jobj.get("likes").getAsInt();
                    // The text is set again with the same image getter, so inline images are kept.
                    textView.setText(Html.fromHtml(jobj.get("text").getAsString(),
                            new ArticleImageGetter(CustomYouTubeActivity.this, textView), null));

                    // When the menu does not exist yet, the later onCreateOptionsMenu call shows
                    // the stored count instead.
                    if (menu != null) updateCommentsCount();
                }
                // Runs after the loop, so an empty array stops the spinner but leaves the text
                // view as laid out.
                setProgressBarIndeterminateVisibility(false);
            }
        });
    }

    /**
     * The comments button lives inside the action view of the com_actions item, so it exists only
     * after this inflation. It is then wired to onClick and shown with the current count.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.article_activity_actions, menu);
        this.menu = menu;
        commentsButton = MenuItemCompat
                .getActionView(menu.findItem(R.id.com_actions))
                .findViewById(R.id.comments_button);
        commentsButton.setVisibility(View.VISIBLE);
        commentsButton.setOnClickListener(this);
        updateCommentsCount();
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.change_text_size:
                AppSettings settings = (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());
                // The same settings object supplies the text-size dialog; the text itself resizes
                // only through the preference listener.
                settings.getTextSizeDialog().show(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reacts to the font-size key alone. The default of 16 sp applies when the preference holds no
     * value.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs,
                                          String key) {
        // react to the changes in the shared preferences
        if (key.equals("moobilesoftarticlefontsize")) {
            int fontSize = prefs.getInt("moobilesoftarticlefontsize", 16);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters first, so no preference callback reaches the text view after destruction.
        // Both AdViews are destroyed even when ads were disabled and never requested.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        adView.destroy();
        bigAdView.destroy();
        super.onDestroy();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                  YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its current video, so cueVideo runs only on a fresh start. It
        // loads the video without starting playback.
        if (!wasRestored) {
            player.cueVideo(videoId);
        }
    }


    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                  YouTubeInitializationResult errorReason) {
    }

}
