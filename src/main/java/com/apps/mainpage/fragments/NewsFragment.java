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
import core.app.util.ServiceLocator;

import com.apps.articles.Article;
import com.apps.articles.ArticleField;
import com.apps.articles.ArticleType;
import com.apps.mainpage.BaseWidgetFragment;
import com.daimajia.slider.library.SliderLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class NewsFragment extends BaseWidgetFragment implements com.daimajia.slider.library.g.a.e_2 {

    private SliderLayout slider;
    private View rootView;
    private List<Article> articles = new ArrayList<>();

    @Override
    public void a0()
    {
        super.a0();
    }

    @Override
    public void b0()
    {
        super.b0();
    }

    @Override
    public void d0() {
        super.d0();
        slider.b();
    }

    @Override
    public String getSubtitle() {
        return "";
    }


    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        AppSettings settings = ServiceLocator.getService(WeatherSettings.class.getName());



        settings.dispatchAction(UiAction.MAP_MODE_SELECTION);
        MainActivity activity = settings.getActivity();
        activity.openFragmentForTitle(activity.getString(R.string.drawer_news_local_title), null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private void addArticles(c.b.f.g_2 adSlot) {
        for (int i = 0; i < 3; i++) {
            c.b.f.m json = adSlot.d().get(i).e();

            Article article = new Article();
            article.setTitle(json.a("title").g());
            if (json.a("type").g().equals("IMAGE")) {
                article.setType(ArticleType.IMAGE);
            } else {
                article.setType(ArticleType.VIDEO);
            }

            if (json.a("field").g().equals("ALERT")) {
                article.setField(ArticleField.ALERT);
            } else if (json.a("field").g().equals("DISASTER")) {
                article.setField(ArticleField.DISASTER);
            } else if (json.a("field").g().equals("NEWS")) {
                article.setField(ArticleField.NEWS);
            } else {
                article.setField(ArticleField.FORECAST);
            }
            article.setSmallImage(json.a("smallimage").g());
            article.setImageText(json.a("imagetext").g());
            article.setImage(json.a("image").g());
            article.setShortText(json.a("shorttext").g());
            article.setDate(json.a("date").g());
            article.setSource(json.a("source").g());
            article.setId(json.a("id").c());
            article.setCountry(json.a("country").g());
            article.setComments(json.a("comments").c());
            article.setLikes(json.a("likes").c());
            article.setSubcategory(json.a("subcategory").g());
            article.setSecondaryImages(json.a("secondaryimages").g().split(";"));
            articles.add(article);

            com.daimajia.slider.library.g.a textSliderView = new com.daimajia.slider.library.g.b_2(MeteoMaroc.getInstance());
            textSliderView.a(article.getImage());
            textSliderView.b(article.getTitle());
            textSliderView.a(NewsFragment.this);
            textSliderView.a(com.daimajia.slider.library.g.a.f_2.Fit);
            textSliderView.a(new Bundle());
            textSliderView.a().putString("extra", article.getImage());

            slider.a(textSliderView);
        }

    }

    private void loadArticles(List<String> cityi) {
        MeteoMaroc application = MeteoMaroc.getInstance();
        AppSettings serviceSettings = ServiceLocator.getService(WeatherSettings.class.getName());

        Map<String, List<String>> headers = serviceSettings.getHeaders();
        java.lang.String api = WeatherSettings.countryLocalArticlesKey;
        headers.put("id", Arrays.asList("WEATHER_JORDAN"));
        headers.put("api", Arrays.asList(api));
        headers.put("category", Arrays.asList("LOCAL"));

        if (serviceSettings.getArticleKeys() != null) {
              addArticles(serviceSettings.getArticleKeys());
        } else {

            if (cityi != null && cityi.size() >= 1) {
                String key = cityi.get(0);
                String key1 = cityi.size() >= 2 ? cityi.get(1) : "";
                String key2 = cityi.size() >= 3 ? cityi.get(2) : "";
                fetchArticles(headers, key, key1, key2);
            }
        }
    }

    private void fetchArticles(Map<String, List<String>> headers, String key, String host, String api) {

        AppSettings serviceSettings = ServiceLocator.getService(WeatherSettings.class.getName());

        if ("fst".equals(key)) {
            if (serviceSettings.isLocationEnabled()) {
                FirebaseFirestore.e().a(WeatherSettings.countryLocalArticlesKey).a("WEATHER_JORDAN").a()
                        .a(new c.b.b.c.g.d_2<DocumentSnapshot>() {
                    @Override
                    public void a(c.b.b.c.g.i_2<DocumentSnapshot> task) {
                        if (task.e()) {
                            DocumentSnapshot document = task.b();
                            if (document.b() != null) {
                                java.lang.String data = parseArticles(document);
                                Log.d("Firestore", document.c() + " Firestore=> " + data);
                            }
                        } else {
                            c.c.b.j.c(MeteoMaroc.getInstance())
                                    .a("POST", "http://" + host + "/api/indexstore.php")
                                    .a(12000)
                                    .a(headers)
                                    .a()
                                    .a(new c.c.a.c0.f_2<c.b.f.g_2>() {
                                        @Override
                                        public void a(Exception e, c.b.f.g_2 adSlot) {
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
            c.c.b.j.c(MeteoMaroc.getInstance())
                    .a("POST", "http://" + key + "/api/indexstore.php")
                    .a(12000)
                    .a(headers)
                    .a().a(new c.c.a.c0.f_2<c.b.f.g_2>() {
                @Override
                public void a(Exception e, c.b.f.g_2 adSlot) {
                    if (e == null && adSlot != null) {

                        addArticles(adSlot);
                    } else {
                        if ("fst".equals(host)) {
                            if (serviceSettings.isLocationEnabled()) {
                                FirebaseFirestore db1 = FirebaseFirestore.e();
                                String indexKey = WeatherSettings.countryLocalArticlesKey;
                                if ("ARABWORLD".equals("LOCAL")) {
                                    indexKey = WeatherSettings.countryRegionArticlesKey;
                                } else if ("ARABWORLD".equals("LOCAL")) {
                                    indexKey = WeatherSettings.countryWorldArticlesKey;
                                }
                                db1.a(indexKey).a("WEATHER_JORDAN").a().a(new c.b.b.c.g.d_2<DocumentSnapshot>() {
                                    @Override
                                    public void a(c.b.b.c.g.i_2<DocumentSnapshot> task) {
                                        if (task.e()) {
                                            DocumentSnapshot document = task.b();
                                            if (document.b() != null) {
                                                java.lang.String data = parseArticles(document);
                                                Log.d("Firestore", document.c() + " Firestore=> " + data);
                                            }
                                        } else {
                                            Log.w("", "Error getting documents.", task.a());
                                        }
                                    }
                                });
                            }

                        } else {

                            c.c.b.j.c(MeteoMaroc.getInstance())
                                    .a("POST", "http://" + host + "/api/indexstore.php")
                                    .a(12000)
                                    .a(headers)
                                    .a()
                                    .a(new c.c.a.c0.f_2<c.b.f.g_2>() {
                                        @Override
                                        public void a(Exception e, c.b.f.g_2 adSlot) {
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

    private java.lang.String parseArticles(DocumentSnapshot document) {
        java.lang.String data = (java.lang.String) document.b().get("data");
        c.b.f.e_2 gson = new c.b.f.e_2();
        c.b.f.g_2 adSlot = gson.a(data, c.b.f.g_2.class);

        AppSettings serviceSettings = ServiceLocator.getService(WeatherSettings.class.getName());
        serviceSettings.cacheSlot(adSlot);

        for (int i = 0; i < 3; i++) {
            c.b.f.m json = adSlot.d().get(i).e();

            Article article = new Article();
            article.setTitle(json.a("title").g());
            if (json.a("type").g().equals("IMAGE")) {
                article.setType(ArticleType.IMAGE);
            } else {
                article.setType(ArticleType.VIDEO);
            }

            if (json.a("field").g().equals("ALERT")) {
                article.setField(ArticleField.ALERT);
            } else if (json.a("field").g().equals("DISASTER")) {
                article.setField(ArticleField.DISASTER);
            } else if (json.a("field").g().equals("NEWS")) {
                article.setField(ArticleField.NEWS);
            } else {
                article.setField(ArticleField.FORECAST);
            }
            article.setSmallImage(json.a("smallimage").g());
            article.setImageText(json.a("imagetext").g());
            article.setImage(json.a("image").g());
            article.setShortText(json.a("shorttext").g());
            article.setDate(json.a("date").g());
            article.setSource(json.a("source").g());
            article.setId(json.a("id").c());
            article.setCountry(json.a("country").g());
            article.setComments(json.a("comments").c());
            article.setLikes(json.a("likes").c());
            article.setSubcategory(json.a("subcategory").g());
            article.setSecondaryImages(json.a("secondaryimages").g().split(";"));
            articles.add(article);


            com.daimajia.slider.library.g.a textSliderView = new com.daimajia.slider.library.g.b_2(MeteoMaroc.getInstance());
            textSliderView.a(article.getImage());
            textSliderView.b(article.getTitle());
            textSliderView.a(NewsFragment.this);
            textSliderView.a(com.daimajia.slider.library.g.a.f_2.Fit);
            textSliderView.a(new Bundle());
            textSliderView.a().putString("extra", article.getImage());

            slider.a(textSliderView);
        }
        return data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragmenttilearticles, container, false);
        slider =  rootView.findViewById(R.id.slider);

        AppSettings serviceSettings = ServiceLocator.getService(WeatherSettings.class.getName());
        List<String> favouriteCities = serviceSettings.getFavoriteCities();
            loadArticles(favouriteCities);

        return rootView;
    }

    @Override
    public void a(com.daimajia.slider.library.g.a slider) {
        super.onClick(rootView);
    }
}
