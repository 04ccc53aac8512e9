/*
 * Shows one category of articles in a list with ads interleaved, and opens the chosen article on a
 * tap. Articles come from a JSON array cached in the shared settings when one exists for the
 * category. Otherwise they come from a chain of up to three sources, where the name "fst" selects
 * a Firestore document and any other name is a host that receives an HTTP POST. Every source's
 * JSON is turned into Article objects appended to the one list the list adapter shows, and the raw
 * array is stored back into settings. Each callback then refreshes the adapter and hides the
 * activity's progress indicator.
 */
package com.apps.articles;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import androidx.fragment.app.Fragment;

import app.map.model.AppConfig;
import app.map.model.AppSettings;
import app.map.model.UiAction;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import com.apps.videos.CustomYouTubeActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ArticlesFragment extends Fragment {
    /**
     * The list handed to ArticleListAdapter; it is cleared at the start of each load and filled by
     * parseSnapshot or addArticles.
     */
    private List<Article> articles = new ArrayList<>();
    private ArticleListAdapter adapter;
    /**
     * Compared case-sensitively against "LOCAL", "ARABWORLD" and "WORLD" to choose the settings
     * cache and the Firestore collection. Any other value uses the world cache and the local
     * collection.
     */
    private String category = "local";
    /**
     * Wraps the article adapter and inserts ad rows, so its list positions differ from indexes
     * into articles.
     */
    private AdInterleavedAdapter adsAdapter;

    View rootView = null;

    public ArticlesFragment() {
    }

    /**
     * The category is also stored in the arguments bundle, so onCreateView reads it back when the
     * framework re-creates the fragment through the empty constructor.
     */
    public ArticlesFragment(String category) {
        this.category = category;
        Bundle arguments = new Bundle();
        arguments.putString("category", category);
        setArguments(arguments);
    }

    /**
     * Reads the document's "data" field, which holds a JSON array as a string. It caches the array
     * in settings under the current category and appends one Article per element. It returns the
     * raw string for logging, or null when the field is absent. The caller checks that getData is
     * non-null first.
     */
    private String parseSnapshot(DocumentSnapshot response) {

        String tmp = (String) response.getData().get("data");
        if (tmp == null)
            return null;
        // Every field below except "video" is required: a missing key makes get return null, and
        // the following getAs call then throws, so the array is parsed only up to that element.
        JsonArray articlesJson = new Gson().fromJson(tmp, JsonArray.class);
        AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherSettings.class.getName());
        if("LOCAL".equals(category)) {
            settings.setLocalArticles(articlesJson);
        }else if("ARABWORLD".equals(category)) {
            settings.setArabWorldArticles(articlesJson);
        }else {
            settings.setWorldArticles(articlesJson);
        }
        // Same per-element mapping as addArticles.
        for(JsonElement element: articlesJson) {
            JsonObject articleJson = element.getAsJsonObject();
            Article article = new Article();
            article.setTitle(articleJson.get("title").getAsString());
            // Any type other than exactly "IMAGE" becomes VIDEO, and any field not matched below
            // becomes FORECAST.
            if(articleJson.get("type").getAsString().equals("IMAGE"))
                article.setType(ArticleType.IMAGE);
            else
                article.setType(ArticleType.VIDEO);

            if(articleJson.get("field").getAsString().equals("ALERT"))
                article.setField(ArticleField.ALERT);
            else if(articleJson.get("field").getAsString().equals("DISASTER"))
                article.setField(ArticleField.DISASTER);
            else if(articleJson.get("field").getAsString().equals("NEWS"))
                article.setField(ArticleField.NEWS);
            else
                article.setField(ArticleField.FORECAST);

            article.setSmallImage(articleJson.get("smallimage").getAsString());
            article.setImageText(articleJson.get("imagetext").getAsString());
            article.setImage(articleJson.get("image").getAsString());
            article.setShortText(articleJson.get("shorttext").getAsString());
            article.setDate(articleJson.get("date").getAsString());
            article.setSource(articleJson.get("source").getAsString());
            article.setId(articleJson.get("id").getAsInt());
            article.setCountry(articleJson.get("country").getAsString());
            article.setCommentsCount(articleJson.get("comments").getAsInt());
            article.setLikesCount(articleJson.get("likes").getAsInt());
            article.setSubcategory(articleJson.get("subcategory").getAsString());
            // The list is separated by semicolons, so "a.jpg;b.jpg" gives two secondary images.
            article.setSecondaryImages(articleJson.get("secondaryimages").getAsString().split(";"));
            if (articleJson.has("video")) article.setVideo(articleJson.get("video").getAsString());

            articles.add(article);
        }
        return tmp;
    }

    /**
     * Caches the array in settings under the current category, then maps each element to an
     * Article and appends it to articles. It throws partway through on any element missing a
     * required key, as parseSnapshot does.
     */
    private void addArticles(JsonArray result) {

        AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherSettings.class.getName());
        if( "LOCAL".equals(category)) {
            settings.setLocalArticles(result);
        }else if("ARABWORLD".equals(category)) {
            settings.setArabWorldArticles(result);
        }else {
            settings.setWorldArticles(result);
        }
        for (int i = 0; i < result.size(); i++) {
            JsonObject articleJson = result.get(i).getAsJsonObject();
            Article article = new Article();
            article.setTitle(articleJson.get("title").getAsString());
            if(articleJson.get("type").getAsString().equals("IMAGE"))
                article.setType(ArticleType.IMAGE);
            else
                article.setType(ArticleType.VIDEO);

            if(articleJson.get("field").getAsString().equals("ALERT"))
                article.setField(ArticleField.ALERT);
            else if(articleJson.get("field").getAsString().equals("DISASTER"))
                article.setField(ArticleField.DISASTER);
            else if(articleJson.get("field").getAsString().equals("NEWS"))
                article.setField(ArticleField.NEWS);
            else
                article.setField(ArticleField.FORECAST);

            article.setSmallImage(articleJson.get("smallimage").getAsString());
            article.setImageText(articleJson.get("imagetext").getAsString());
            article.setImage(articleJson.get("image").getAsString());
            article.setShortText(articleJson.get("shorttext").getAsString());
            article.setDate(articleJson.get("date").getAsString());
            article.setSource(articleJson.get("source").getAsString());
            article.setId(articleJson.get("id").getAsInt());
            article.setCountry(articleJson.get("country").getAsString());
            article.setCommentsCount(articleJson.get("comments").getAsInt());
            article.setLikesCount(articleJson.get("likes").getAsInt());
            article.setSubcategory(articleJson.get("subcategory").getAsString());
            article.setSecondaryImages(articleJson.get("secondaryimages").getAsString().split(";"));
            if (articleJson.has("video")) article.setVideo(articleJson.get("video").getAsString());

            articles.add(article);
        }
    }

    /**
     * Tries server first, then server1 and server2 as fallbacks, whichever of them are Firestore
     * ("fst") or HTTP hosts. Every result arrives asynchronously in a callback, which appends to
     * articles and refreshes the adapter. The params map becomes the POST body for HTTP hosts.
     */
    private void requestArticles(final Map<String, List<String>> params, final String server, final String server1, final String server2) {

        final AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherSettings.class.getName());
        if("fst".equals(server)) {
            // With location disabled, no request is made from this branch and the progress
            // indicator is left as it is.
            if(settings.isLocationEnabled()) {
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                String api = WeatherSettings.localApi;
                // The category chooses the collection; the document id is the same for all three.
                if("ARABWORLD".equals(category))
                    api = WeatherSettings.arabWorldApi;
                else if("WORLD".equals(category))
                    api = WeatherSettings.worldApi;
                firestore.collection(api).document("WEATHER_JORDAN").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>(){
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot response = task.getResult();
                            if (response.getData() != null) {
                                String tmp = parseSnapshot(response);
                                Log.d("Firestore", response.getId() + " Firestore=> " + tmp);
                            }
                            // Runs even when the document has no data, so the list refreshes and
                            // the indicator is hidden after any successful read.
                            adapter.notifyDataSetChanged();
                            // Callbacks can arrive after the fragment has left its activity, so
                            // each one checks getActivity before touching it.
                            if(getActivity()!=null)
                                getActivity().setProgressBarIndeterminateVisibility(false);
                        } else {
                            // Firestore failed: fall back to the next server
                            Ion.with(MeteoMaroc.getInstance()).load("POST", "http://" + server1 + "/api/indexstore.php")
                                    .setTimeout(12000).setBodyParameters(params).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
                                @Override
                                public void onCompleted(Exception error, JsonArray result) {
                                    if(error == null && result != null) {
                                        addArticles(result);
                                        adapter.notifyDataSetChanged();
                                        if(getActivity()!=null)
                                            getActivity().setProgressBarIndeterminateVisibility(false);
                                    }else {
                                        // Retries with server2 as the primary source and no
                                        // further fallbacks.
                                        requestArticles(params, server2, "", "");
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }else {
            // POSTs the params as form fields to the host's indexstore endpoint with a 12000 ms
            // (12 s) timeout and expects a JSON array back. An error or a null array moves on to
            // server1.
            Ion.with(MeteoMaroc.getInstance()).load("POST", "http://" + server + "/api/indexstore.php")
                    .setTimeout(12000).setBodyParameters(params).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
                @Override
                public void onCompleted(Exception error, JsonArray result) {
                    if(error == null && result != null) {
                        addArticles(result);
                        adapter.notifyDataSetChanged();
                        if(getActivity()!=null)
                            getActivity().setProgressBarIndeterminateVisibility(false);
                    }else {
                        // If the first fallback is Firestore it is the last source tried.
                        // Otherwise server2 is the last HTTP host.
                        if("fst".equals(server1)){
                            if(settings.isLocationEnabled()){
                                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                                String api = WeatherSettings.localApi;
                                if("ARABWORLD".equals(category))
                                    api = WeatherSettings.arabWorldApi;
                                else if("WORLD".equals(category))
                                    api = WeatherSettings.worldApi;
                                firestore.collection(api).document("WEATHER_JORDAN").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>(){
                                    @Override
                                    public void onComplete(Task<DocumentSnapshot> task) {
                                        if (task.isSuccessful()) {
                                            DocumentSnapshot response = task.getResult();
                                            if (response.getData() != null) {
                                                String tmp = parseSnapshot(response);
                                                Log.d("Firestore", response.getId() + " Firestore=> " + tmp);
                                            }
                                            adapter.notifyDataSetChanged();
                                            if (getActivity() != null)
                                                getActivity().setProgressBarIndeterminateVisibility(false);
                                        } else {
                                            // All sources have failed at this point, so only the
                                            // indicator is hidden and the list stays as it was.
                                            Log.w("", "Error getting documents.", task.getException());
                                            if (getActivity() != null)
                                                getActivity().setProgressBarIndeterminateVisibility(false);
                                        }
                                    }
                                });
                            }
                        }else {
                            Ion.with(MeteoMaroc.getInstance()).load("POST", "http://" + server2 + "/api/indexstore.php")
                                    .setTimeout(12000).setBodyParameters(params).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
                                @Override
                                public void onCompleted(Exception error, JsonArray result) {
                                    if (error == null && result != null) {
                                        addArticles(result);
                                        adapter.notifyDataSetChanged();
                                        if (getActivity() != null)
                                            getActivity().setProgressBarIndeterminateVisibility(false);
                                    } else {
                                        // Last source in this chain has failed; the indicator is
                                        // hidden and the list is left unchanged.
                                        if (getActivity() != null)
                                            getActivity().setProgressBarIndeterminateVisibility(false);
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
     * Empties the list, then serves the category from the settings cache when present and returns
     * without any network call. Otherwise it passes up to three server names to requestArticles,
     * padding the missing ones with "". For example, servers ["fst", "s1"] give
     * requestArticles(params, "fst", "s1", "").
     */
    private void loadArticles(List<String> servers) {

        MeteoMaroc.getInstance();
        articles.clear();
        AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherSettings.class.getName());
        Map<String, List<String>> params = settings.getHeaders();
        String api = WeatherSettings.localApi;
        if("ARABWORLD".equals(category))
            api = WeatherSettings.arabWorldApi;
        else if("WORLD".equals(category))
            api = WeatherSettings.worldApi;
        // These three entries are added to the map returned by getHeaders and are sent as POST
        // fields by any HTTP request.
        params.put("id", Arrays.asList("WEATHER_JORDAN"));
        params.put("api", Arrays.asList(api));
        params.put("category", Arrays.asList(category));
        // Once any source has stored a category's array in settings, later loads of that category
        // take this branch.
        if("LOCAL".equals(category)) {
            if(settings.getLocalArticles()!=null) {
                addArticles(settings.getLocalArticles());
                return;
            }
        }else if("ARABWORLD".equals(category)) {
            if(settings.getArabWorldArticles()!=null) {
                addArticles(settings.getArabWorldArticles());
                return;
            }
        }else {
            if(settings.getWorldArticles()!=null) {
                addArticles(settings.getWorldArticles());
                return;
            }
        }
        // A null or empty server list with no cache leaves the list empty.
        if (servers != null && servers.size() >= 1) {
            String server1 = servers.get(0);
            String server2 = "";
            if(servers.size()>=2)
                server2 = servers.get(1);
            String server3 = "";
            if(servers.size()>=3)
                server3 = servers.get(2);
            requestArticles(params, server1, server2, server3);
        }
    }

    /**
     * Inflates the list, restores the category from the arguments, shows the progress indicator
     * and wires tap handling. It sets up the ad-interleaving adapter around the article adapter
     * and then starts loading. The indicator is hidden later by the request callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_listview, container, false);
        if(getArguments()!=null)
            category = getArguments().getString("category", category);
        if(getActivity()!=null)
            getActivity().setProgressBarIndeterminateVisibility(true);
        AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherSettings.class.getName());
        ListView articlesListView = (ListView) rootView.findViewById(R.id.articlesList);
        articlesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Maps the tapped row, which may be shifted by ad rows, to an index into articles.
                int articleIndex = adsAdapter.getArticlePosition(pos);
                Intent intent = new Intent(getActivity(), ArticleActivity.class);
                // Video articles open CustomYouTubeActivity and all others open ArticleActivity.
                if(articles.size() > articleIndex && articles.get(articleIndex) != null && articles.get(articleIndex).getType().equals(ArticleType.VIDEO))
                    intent = new Intent(getActivity(), CustomYouTubeActivity.class);
                Article selectedArticle = null;
                // If the index is out of range, the intent carries no extras but is still passed
                // on below.
                if(articles.size() > articleIndex) {
                    selectedArticle = articles.get(articleIndex);
                    if(selectedArticle!=null) {
                        intent.putExtra("ARTICLE_TITLE", selectedArticle.getTitle());
                        intent.putExtra("ARTICLE_ID", selectedArticle.getId());
                        intent.putExtra("ARTICLE_TEXT", selectedArticle.getText());
                        intent.putExtra("ARTICLE_SOURCE", selectedArticle.getSource());
                        intent.putExtra("ARTICLE_DATE", selectedArticle.getDate());
                        intent.putExtra("ARTICLE_IMAGE", selectedArticle.getImage());
                        // Secondary images go into numbered extras, ARTICLE_IMAGE0, ARTICLE_IMAGE1
                        // and so on, one per entry from the semicolon split.
                        for (int i = 0; i < articles.get(articleIndex).getSecondaryImages().length; i++)
                            intent.putExtra("ARTICLE_IMAGE" + i, selectedArticle.getSecondaryImages()[i]);
                        intent.putExtra("ARTICLE_IMAGE_TEXT", selectedArticle.getImageText());
                        intent.putExtra("ARTICLE_VIDEO", selectedArticle.getVideo());
                        intent.putExtra("ARTICLE_SUBCATEGORY", selectedArticle.getSubcategory());
                        intent.putExtra("ARTICLE_COUNTRY", selectedArticle.getCountry());
                        intent.putExtra("COMMENTS_NUMBER", selectedArticle.getCommentsCount());
                        intent.putExtra("LIKES_NUMBER", selectedArticle.getLikesCount());
                    }
                }
                AppSettings settings = (AppSettings) ServiceLocator.instance.getService(WeatherSettings.class.getName());
                // The intent is handed to the settings' action handler rather than started here.
                settings.handleAction(UiAction.ARTCILE_SELECTION, intent, null);
            }
        });

        List<String> articlesServers = new ArrayList<String>();
        String url = ((WeatherSettings) settings).articlesUrl + "&cat=" + category + "&count=Jordan&phonelang="+ Locale.getDefault().getDisplayLanguage() +"&lang=AR";

        adsAdapter = new AdInterleavedAdapter(getActivity());
        adsAdapter.setAdSize(AdSize.MEDIUM_RECTANGLE);
        AppConfig appConfig = settings.getAppConfig();
        // The ad unit id from the app config is used only when it is non-null and non-empty;
        // otherwise the id from the string resources is used.
        if(appConfig == null || appConfig.getArticleListRectangle() == null || "".equals(appConfig.getArticleListRectangle())) {
            adsAdapter.setAdUnitId(getString(R.string.ad_articles_list_rectangle_bloc_id_admob));
        }else{
            adsAdapter.setAdUnitId(appConfig.getArticleListRectangle());
        }
        adapter = new ArticleListAdapter(getActivity(), articles);
        adsAdapter.setContentAdapter(adapter);
        // At most 3 ads, separated by 5 content rows, with the first at index 1.
        adsAdapter.setMaxAds(3);
        adsAdapter.setItemsBetweenAds(5);
        adsAdapter.setFirstAdIndex(1);
        articlesListView.setAdapter(adsAdapter);
        Map<String, List<String>> params = settings.getHeaders();
        String api = WeatherSettings.localApi;
        if("ARABWORLD".equals(category))
            api = WeatherSettings.arabWorldApi;
        else if("WORLD".equals(category))
            api = WeatherSettings.worldApi;
        params.put("id", Arrays.asList("WEATHER_JORDAN"));
        params.put("api", Arrays.asList(api));
        params.put("category", Arrays.asList(category));

        // Starts loading after the adapters are attached, so results from the cache or callbacks
        // fill the list the adapter already holds.
        loadArticles(settings.getServers());

        return rootView;
    }
}
