/*
 * Shows up to three local articles as pages of an image slider. onCreateView inflates the slider
 * and passes the server list from settings to loadArticles. If settings already hold a stored
 * article array, that array is drawn at once; otherwise fetchArticles tries the first two servers
 * in order. A server named "fst" means a Firestore document, read only when location is enabled,
 * and any other name means a POST to that host's /api/indexstore.php. Firestore data goes through
 * parseArticles, which also stores the array in settings for later loads; HTTP replies go through
 * addArticles. Both turn each entry into an Article and a slider page.
 */
package com.apps.mainpage.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import app.map.model.AppSettings;
import app.map.model.WeatherSettings;
import app.map.model.UiAction;
import app.map.util.ServiceLocator;

import com.apps.articles.Article;
import com.apps.articles.ArticleField;
import com.apps.articles.ArticleType;
import com.apps.mainpage.BaseWidgetFragment;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class NewsFragment extends BaseWidgetFragment implements BaseSliderView.OnSliderClickListener {

    /**
     * Set in onCreateView; onStop uses it, so it must exist before the fragment stops.
     */
    private SliderLayout slider;
    private View rootView;
    /**
     * Every parsed article is added here; the shown code never clears the list, so repeated loads
     * keep adding to it.
     */
    private List<Article> articles = new ArrayList<>();

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Stops the slider's automatic page cycling while the fragment is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        slider.stopAutoCycle();
    }

    /**
     * The news widget shows no subtitle.
     */
    @Override
    public String getSubtitle() {
        return "";
    }


    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    /**
     * When the animation ends, sets the shared UI action to MAP_MODE_SELECTION and asks the main
     * activity to open the screen titled with the local-news drawer title, with no extra argument.
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        AppSettings settings = ServiceLocator.getService(WeatherSettings.class.getName());



        settings.setUiAction(UiAction.MAP_MODE_SELECTION);
        MainActivity activity = settings.getMainActivity();
        activity.openFragmentForTitle(activity.getString(R.string.drawer_news_local_title), null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Reads no more than the first three elements: a five-item array yields three pages, a
     * two-item array two, and an empty array none. Each element must be an object holding every
     * key read below; JsonObject.get returns null for a missing key, so the next getAsString or
     * getAsInt throws.
     */
    private void addArticles(JsonArray articleArray) {
        for (int i = 0; i < Math.min(3, articleArray.size()); i++) {
            JsonObject json = articleArray.get(i).getAsJsonObject();

            Article article = new Article();
            article.setTitle(json.get("title").getAsString());
            // Any type other than "IMAGE" is treated as VIDEO.
            if (json.get("type").getAsString().equals("IMAGE")) {
                article.setType(ArticleType.IMAGE);
            } else {
                article.setType(ArticleType.VIDEO);
            }

            // ALERT, DISASTER and NEWS map to their own values, and any other field string falls
            // back to FORECAST.
            if (json.get("field").getAsString().equals("ALERT")) {
                article.setField(ArticleField.ALERT);
            } else if (json.get("field").getAsString().equals("DISASTER")) {
                article.setField(ArticleField.DISASTER);
            } else if (json.get("field").getAsString().equals("NEWS")) {
                article.setField(ArticleField.NEWS);
            } else {
                article.setField(ArticleField.FORECAST);
            }
            article.setSmallImage(json.get("smallimage").getAsString());
            article.setImageText(json.get("imagetext").getAsString());
            article.setImage(json.get("image").getAsString());
            article.setShortText(json.get("shorttext").getAsString());
            article.setDate(json.get("date").getAsString());
            article.setSource(json.get("source").getAsString());
            article.setId(json.get("id").getAsInt());
            article.setCountry(json.get("country").getAsString());
            article.setCommentsCount(json.get("comments").getAsInt());
            article.setLikesCount(json.get("likes").getAsInt());
            article.setSubcategory(json.get("subcategory").getAsString());
            // Splits on ';', so "a.jpg;b.jpg" gives two entries and an empty string gives one
            // empty entry.
            article.setSecondaryImages(json.get("secondaryimages").getAsString().split(";"));
            articles.add(article);

            // Each article gets one slide with its image URL and its title as the caption, scaled
            // to fit. The image URL is also stored in the slide bundle under "extra", and the
            // fragment handles clicks.
            BaseSliderView textSliderView = new TextSliderView(MeteoMaroc.getInstance());
            textSliderView.image(article.getImage());
            textSliderView.description(article.getTitle());
            textSliderView.setOnSliderClickListener(NewsFragment.this);
            textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putString("extra", article.getImage());

            slider.addSlider(textSliderView);
        }

    }

    /**
     * Each string in cityi is a host name tried in order. Up to three are read, and a missing
     * second or third becomes "". With a null or empty list and no stored articles, nothing is
     * loaded.
     */
    private void loadArticles(List<String> cityi) {
        MeteoMaroc application = MeteoMaroc.getInstance();
        AppSettings serviceSettings = ServiceLocator.getService(WeatherSettings.class.getName());

        // Request body sent to any HTTP host: a fixed id, the local API key and the LOCAL
        // category, written into the map returned by settings.
        Map<String, List<String>> headers = serviceSettings.getHeaders();
        String api = WeatherSettings.localApi;
        headers.put("id", Arrays.asList("WEATHER_JORDAN"));
        headers.put("api", Arrays.asList(api));
        headers.put("category", Arrays.asList("LOCAL"));

        // Stored articles take priority, so after one successful Firestore read later loads skip
        // the network.
        if (serviceSettings.getLocalArticles() != null) {
              addArticles(serviceSettings.getLocalArticles());
        } else {

            if (cityi != null && cityi.size() >= 1) {
                String key = cityi.get(0);
                String key1 = cityi.size() >= 2 ? cityi.get(1) : "";
                String key2 = cityi.size() >= 3 ? cityi.get(2) : "";
                fetchArticles(headers, key, key1, key2);
            }
        }
    }

    /**
     * When firstHost is "fst": if location is enabled, reads the Firestore document; if the read
     * fails, it POSTs to secondHost instead; if location is disabled, it does nothing. For any
     * other firstHost it POSTs there first. If that fails, it reads Firestore when secondHost is
     * "fst" and location is enabled, or POSTs to secondHost otherwise.
     */
    private void fetchArticles(Map<String, List<String>> headers, String firstHost, String secondHost, String thirdHost) {

        AppSettings serviceSettings = ServiceLocator.getService(WeatherSettings.class.getName());

        if ("fst".equals(firstHost)) {
            if (serviceSettings.isLocationEnabled()) {
                FirebaseFirestore.getInstance().collection(WeatherSettings.localApi).document("WEATHER_JORDAN").get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            // getData() is null when the document does not exist; in that case no
                            // slides are added and no fallback is tried.
                            if (document.getData() != null) {
                                // Builds the slides and stores the array in settings; the returned
                                // raw string is only logged.
                                java.lang.String data = parseArticles(document);
                                Log.d("Firestore", document.getId() + " Firestore=> " + data);
                            }
                        } else {
                            // Firestore failed, so the second host is tried over HTTP with the
                            // same body and timeout.
                            Ion.with(MeteoMaroc.getInstance())
                                    .load("POST", "http://" + secondHost + "/api/indexstore.php")
                                    .setTimeout(12000)
                                    .setBodyParameters(headers)
                                    .asJsonArray()
                                    .setCallback(new FutureCallback<JsonArray>() {
                                        @Override
                                        public void onCompleted(Exception e, JsonArray adSlot) {
                                            // A failure here is the last attempt on this path, and
                                            // it is dropped without any message.
                                            if (e == null && adSlot != null) {
                                                addArticles(adSlot);

                                            }
                                        }
                                    });
                        }
                    }
                });
            }
        } else {
            Ion.with(MeteoMaroc.getInstance())
                    .load("POST", "http://" + firstHost + "/api/indexstore.php")
                    .setTimeout(12000)
                    .setBodyParameters(headers)
                    .asJsonArray().setCallback(new FutureCallback<JsonArray>() {
                @Override
                public void onCompleted(Exception e, JsonArray adSlot) {
                    // A successful reply from the first host ends the chain.
                    if (e == null && adSlot != null) {

                        addArticles(adSlot);
                    } else {
                        if ("fst".equals(secondHost)) {
                            if (serviceSettings.isLocationEnabled()) {
                                FirebaseFirestore db = FirebaseFirestore.getInstance();
                                String indexKey = WeatherSettings.localApi;
                                if ("ARABWORLD".equals("LOCAL")) {
                                    indexKey = WeatherSettings.arabWorldApi;
                                } else if ("ARABWORLD".equals("LOCAL")) {
                                    indexKey = WeatherSettings.worldApi;
                                }
                                db.collection(indexKey).document("WEATHER_JORDAN").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(Task<DocumentSnapshot> task) {
                                        // Same handling as the Firestore read above: slides are
                                        // built and the array is stored in settings.
                                        if (task.isSuccessful()) {
                                            DocumentSnapshot document = task.getResult();
                                            if (document.getData() != null) {
                                                java.lang.String data = parseArticles(document);
                                                Log.d("Firestore", document.getId() + " Firestore=> " + data);
                                            }
                                        } else {
                                            // Logs the Firestore failure with an empty tag; no
                                            // further host is tried.
                                            Log.w("", "Error getting documents.", task.getException());
                                        }
                                    }
                                });
                            }

                        } else {

                            // Second HTTP attempt after the first host failed; its errors are
                            // dropped.
                            Ion.with(MeteoMaroc.getInstance())
                                    .load("POST", "http://" + secondHost + "/api/indexstore.php")
                                    .setTimeout(12000)
                                    .setBodyParameters(headers)
                                    .asJsonArray()
                                    .setCallback(new FutureCallback<JsonArray>() {
                                        @Override
                                        public void onCompleted(Exception e, JsonArray adSlot) {
                                            if (e == null && adSlot != null) {
                                                addArticles(adSlot);

                                            }
                                        }
                                    });
                        }
                    }
                }
            });

        }


    }

    /**
     * Reads the document's "data" field as a JSON string; the cast throws if the field holds
     * another type. It returns null when the field is absent. Otherwise it parses the string into
     * an array and saves it in settings, then builds up to three articles and slides exactly as
     * addArticles does. It returns the raw string for logging.
     */
    private java.lang.String parseArticles(DocumentSnapshot document) {
        String data = (String) document.getData().get("data");
        if (data == null)
            return null;
        Gson gson = new Gson();
        JsonArray articleArray = gson.fromJson(data, JsonArray.class);

        AppSettings serviceSettings = ServiceLocator.getService(WeatherSettings.class.getName());
        // Saving the array here is what lets loadArticles skip the network on later calls.
        serviceSettings.setLocalArticles(articleArray);

        for (int i = 0; i < Math.min(3, articleArray.size()); i++) {
            JsonObject json = articleArray.get(i).getAsJsonObject();

            Article article = new Article();
            article.setTitle(json.get("title").getAsString());
            if (json.get("type").getAsString().equals("IMAGE")) {
                article.setType(ArticleType.IMAGE);
            } else {
                article.setType(ArticleType.VIDEO);
            }

            if (json.get("field").getAsString().equals("ALERT")) {
                article.setField(ArticleField.ALERT);
            } else if (json.get("field").getAsString().equals("DISASTER")) {
                article.setField(ArticleField.DISASTER);
            } else if (json.get("field").getAsString().equals("NEWS")) {
                article.setField(ArticleField.NEWS);
            } else {
                article.setField(ArticleField.FORECAST);
            }
            article.setSmallImage(json.get("smallimage").getAsString());
            article.setImageText(json.get("imagetext").getAsString());
            article.setImage(json.get("image").getAsString());
            article.setShortText(json.get("shorttext").getAsString());
            article.setDate(json.get("date").getAsString());
            article.setSource(json.get("source").getAsString());
            article.setId(json.get("id").getAsInt());
            article.setCountry(json.get("country").getAsString());
            article.setCommentsCount(json.get("comments").getAsInt());
            article.setLikesCount(json.get("likes").getAsInt());
            article.setSubcategory(json.get("subcategory").getAsString());
            article.setSecondaryImages(json.get("secondaryimages").getAsString().split(";"));
            articles.add(article);


            BaseSliderView textSliderView = new TextSliderView(MeteoMaroc.getInstance());
            textSliderView.image(article.getImage());
            textSliderView.description(article.getTitle());
            textSliderView.setOnSliderClickListener(NewsFragment.this);
            textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putString("extra", article.getImage());

            slider.addSlider(textSliderView);
        }
        return data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragmenttilearticles, container, false);
        slider =  rootView.findViewById(R.id.slider);

        AppSettings serviceSettings = ServiceLocator.getService(WeatherSettings.class.getName());
        // The server list supplies the host names that fetchArticles tries in order.
        List<String> favouriteCities = serviceSettings.getServers();
            loadArticles(favouriteCities);

        return rootView;
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Any slide tap is handed to the base fragment's click handling with the root view, so
        // which article was tapped is not passed on.
        super.onClick(rootView);
    }
}
