package com.apps.articles;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.map.model.AppConfig;
import app.map.model.AppSettings;
import app.map.model.UiAction;
import app.map.model.WeatherSettings;
import app.map.service.ServiceLocator;

import c.c.b.c0.r;
import c.c.b.c0.s;

import com.apps.videos.CustomYouTubeActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ArticlesFragment extends b.j.a.d_2 {
    private List<Article> articles = new ArrayList<>();
    private ArticleListAdapter adapter;
    private String category = "local";
    private AdInterleavedAdapter adsAdapter;

    View rootView = null;

    public ArticlesFragment(String category) {
        this.category = category;
    }

    private String parseSnapshot(com.google.firebase.firestore.g_2 response) {

        String tmp = (String) response.b().get("data");
        c.b.f.g_2 adSlot = new c.b.f.e_2().a(tmp, c.b.f.g_2.class);
        AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherSettings.class.getName());
        if("LOCAL".equals(category)) {
            settings.setLocalArticles(adSlot);
        }else {
            settings.setWorldArticles(adSlot);
        }
        for(c.b.f.j currentAd: adSlot) {
            c.b.f.m currentAdFields = currentAd.e();
            Article article = new Article();
            article.setTitle(currentAdFields.a("title").g());
            if(currentAdFields.a("type").g().equals("IMAGE"))
                article.setType(ArticleType.IMAGE);
            else
                article.setType(ArticleType.VIDEO);

            if(currentAdFields.a("field").g().equals("ALERT"))
                article.setField(ArticleField.ALERT);
            else if(currentAdFields.a("field").g().equals("DISASTER"))
                article.setField(ArticleField.DISASTER);
            else if(currentAdFields.a("field").g().equals("NEWS"))
                article.setField(ArticleField.NEWS);
            else
                article.setField(ArticleField.FORECAST);

            article.setSmallImage(currentAdFields.a("smallimage").g());
            article.setImageText(currentAdFields.a("imagetext").g());
            article.setImage(currentAdFields.a("image").g());
            article.setShortText(currentAdFields.a("shorttext").g());
            article.setDate(currentAdFields.a("date").g());
            article.setSource(currentAdFields.a("source").g());
            article.setId(currentAdFields.a("id").c());
            article.setCountry(currentAdFields.a("country").g());
            article.setCommentsCount(currentAdFields.a("comments").c());
            article.setLikesCount(currentAdFields.a("likes").c());
            article.setSubcategory(currentAdFields.a("subcategory").g());
            article.setSecondaryImages(currentAdFields.a("secondaryimages").g().split(";"));

            articles.add(article);
        }
        return tmp;
    }

    private void addArticles(c.b.f.g_2 result) {

        AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherSettings.class.getName());
        if( "LOCAL".equals(category)) {
            settings.setLocalArticles(result);
        }else {
            settings.setWorldArticles(result);
        }
        for (int i = 0; i < result.d().size(); i++) {
            c.b.f.m currentAdFields = result.d().get(i).e();
            Article article = new Article();
            article.setTitle(currentAdFields.a("title").g());
            if(currentAdFields.a("type").g().equals("IMAGE"))
                article.setType(ArticleType.IMAGE);
            else
                article.setType(ArticleType.VIDEO);

            if(currentAdFields.a("field").g().equals("ALERT"))
                article.setField(ArticleField.ALERT);
            else if(currentAdFields.a("field").g().equals("DISASTER"))
                article.setField(ArticleField.DISASTER);
            else if(currentAdFields.a("field").g().equals("NEWS"))
                article.setField(ArticleField.NEWS);
            else
                article.setField(ArticleField.FORECAST);

            article.setSmallImage(currentAdFields.a("smallimage").g());
            article.setImageText(currentAdFields.a("imagetext").g());
            article.setImage(currentAdFields.a("image").g());
            article.setShortText(currentAdFields.a("shorttext").g());
            article.setDate(currentAdFields.a("date").g());
            article.setSource(currentAdFields.a("source").g());
            article.setId(currentAdFields.a("id").c());
            article.setCountry(currentAdFields.a("country").g());
            article.setCommentsCount(currentAdFields.a("comments").c());
            article.setLikesCount(currentAdFields.a("likes").c());
            article.setSubcategory(currentAdFields.a("subcategory").g());
            article.setSecondaryImages(currentAdFields.a("secondaryimages").g().split(";"));

            articles.add(article);
        }
    }

    private void requestArticles(final Map<String, List<String>> params, final String server, final String server1, final String server2) {

        final AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherSettings.class.getName());
        if("fst".equals(server)) {
            if(settings.isFirestoreEnabled()) {
                com.google.firebase.firestore.i_2 firestore = com.google.firebase.firestore.i_2.e();
                String api = WeatherSettings.localApi;
                if("ARABWORLD".equals(category))
                    api = WeatherSettings.arabWorldApi;
                else if("WORLD".equals(category))
                    api = WeatherSettings.worldApi;
                firestore.a(api).a("WEATHER_JORDAN").a().a(new c.b.b.c.g.d_2<com.google.firebase.firestore.g_2>(){
                    @Override
                    public void a(c.b.b.c.g.i_2<com.google.firebase.firestore.g_2> task) {
                        if (task.e()) {
                            com.google.firebase.firestore.g_2 response = task.b();
                            if (response.b() != null) {
                                String tmp = parseSnapshot(response);
                                Log.d("Firestore", response.c() + " Firestore=> " + tmp);
                            }
                            adapter.notifyDataSetChanged();
                            if(n()!=null)
                                n().setProgressBarIndeterminateVisibility(false);
                        } else {
                            // Firestore failed: fall back to the next server
                            c.c.b.c0.o request = c.c.b.j.c(MeteoMaroc.getInstance());
                            request.a("POST", "http://" + server1 + "/api/indexstore.php");
                            r builders = (r) request;
                            builders.a(12000);
                            s builders1 = (s) builders;
                            builders1.a(params);
                            ((c.c.b.c0.i_2) builders1).a().a(new c.c.a.c0.f_2<c.b.f.g_2>() {
                                @Override
                                public void a(Exception error, c.b.f.g_2 result) {
                                    if(error == null && result != null) {
                                        addArticles(result);
                                        adapter.notifyDataSetChanged();
                                        if(n()!=null)
                                            n().setProgressBarIndeterminateVisibility(false);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }else {
            c.c.b.c0.o request = c.c.b.j.c(MeteoMaroc.getInstance());
            request.a("POST", "http://" + server + "/api/indexstore.php");
            r builders = (r) request;
            builders.a(12000);
            s builders1 = (s) builders;
            builders1.a(params);
            ((c.c.b.c0.i_2) builders1).a().a(new c.c.a.c0.f_2<c.b.f.g_2>() {
                @Override
                public void a(Exception error, c.b.f.g_2 result) {
                    if(error == null && result != null) {
                        addArticles(result);
                        adapter.notifyDataSetChanged();
                        if(n()!=null)
                            n().setProgressBarIndeterminateVisibility(false);
                    }else {
                        if("fst".equals(server1)){
                            if(settings.isFirestoreEnabled()){
                                com.google.firebase.firestore.i_2 firestore = com.google.firebase.firestore.i_2.e();
                                String api = WeatherSettings.localApi;
                                if("ARABWORLD".equals(category))
                                    api = WeatherSettings.arabWorldApi;
                                else if("WORLD".equals(category))
                                    api = WeatherSettings.worldApi;
                                firestore.a(api).a("WEATHER_JORDAN").a().a(new c.b.b.c.g.d_2<com.google.firebase.firestore.g_2>(){
                                    @Override
                                    public void a(c.b.b.c.g.i_2<com.google.firebase.firestore.g_2> task) {
                                        if (task.e()) {
                                            com.google.firebase.firestore.g_2 response = task.b();
                                            if (response.b() != null) {
                                                String tmp = parseSnapshot(response);
                                                Log.d("Firestore", response.c() + " Firestore=> " + tmp);
                                            }
                                            adapter.notifyDataSetChanged();
                                            if (n() != null)
                                                n().setProgressBarIndeterminateVisibility(false);
                                        } else {
                                            Log.w("", "Error getting documents.", task.a());
                                            if (n() != null)
                                                n().setProgressBarIndeterminateVisibility(false);
                                        }
                                    }
                                });
                            }
                        }else {
                            c.c.b.c0.o request = c.c.b.j.c(MeteoMaroc.getInstance());
                            request.a("POST", "http://" + server2 + "/api/indexstore.php");
                            r builders = (r) request;
                            builders.a(12000);
                            s builders1 = (s) builders;
                            builders1.a(params);
                            ((c.c.b.c0.i_2) builders1).a().a(new c.c.a.c0.f_2<c.b.f.g_2>() {
                                @Override
                                public void a(Exception error, c.b.f.g_2 result) {
                                    if (error == null && result != null) {
                                        addArticles(result);
                                        adapter.notifyDataSetChanged();
                                        if (n() != null)
                                            n().setProgressBarIndeterminateVisibility(false);
                                    } else {
                                        if (n() != null)
                                            n().setProgressBarIndeterminateVisibility(false);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    private void loadArticles(List<String> servers) {

        MeteoMaroc.getInstance();
        AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherSettings.class.getName());
        Map<String, List<String>> params = settings.getHeaders();
        String api = WeatherSettings.localApi;
        if("ARABWORLD".equals(category))
            api = WeatherSettings.arabWorldApi;
        else if("WORLD".equals(category))
            api = WeatherSettings.worldApi;
        params.put("id", Arrays.asList("WEATHER_JORDAN"));
        params.put("api", Arrays.asList(api));
        params.put("category", Arrays.asList(category));
        if("LOCAL".equals(category)) {
            if(settings.getLocalArticles()!=null) {
                addArticles(settings.getLocalArticles());
                return;
            }
        }else {
            if(settings.getWorldArticles()!=null) {
                addArticles(settings.getWorldArticles());
                return;
            }
        }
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

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_listview, container, false);
        if(n()!=null)
            n().setProgressBarIndeterminateVisibility(true);
        AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherSettings.class.getName());
        ListView articlesListView = (ListView) rootView.findViewById(R.id.articlesList);
        articlesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent(n(), ArticleActivity.class);
                if(articles.size() > pos && articles.get(pos) != null && articles.get(pos).getType().equals(ArticleType.VIDEO))
                    intent = new Intent(n(), CustomYouTubeActivity.class);
                Article selectedArticle = null;
                int articleIndex = adsAdapter.getArticlePosition(pos);
                if(articles.size() > articleIndex) {
                    selectedArticle = articles.get(articleIndex);
                    if(selectedArticle!=null) {
                        intent.putExtra("ARTICLE_TITLE", selectedArticle.getTitle());
                        intent.putExtra("ARTICLE_ID", selectedArticle.getId());
                        intent.putExtra("ARTICLE_TEXT", selectedArticle.getText());
                        intent.putExtra("ARTICLE_SOURCE", selectedArticle.getSource());
                        intent.putExtra("ARTICLE_DATE", selectedArticle.getDate());
                        intent.putExtra("ARTICLE_IMAGE", selectedArticle.getImage());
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
                settings.handleAction(UiAction.ARTCILE_SELECTION, intent, null);
            }
        });

        List<String> articlesServers = new ArrayList<String>();
        String url = ((WeatherSettings) settings).articlesUrl + "&cat=" + category + "&count=Jordan&phonelang="+ Locale.getDefault().getDisplayLanguage() +"&lang=AR";

        adsAdapter = new AdInterleavedAdapter(n());
        adsAdapter.setAdSize(com.google.android.gms.ads.f_2.k);
        AppConfig jsonObject = settings.getAppConfig();
        if(jsonObject == null || jsonObject.getArticleListRectangle() == null || "".equals(jsonObject.getArticleListRectangle())) {
            adsAdapter.setAdUnitId(c(R.string.ad_articles_list_rectangle_bloc_id_admob));
        }else{
            adsAdapter.setAdUnitId(jsonObject.getArticleListRectangle());
        }
        adapter = new ArticleListAdapter(n(), articles);
        adsAdapter.setContentAdapter(adapter);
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

        loadArticles(settings.getArticlesServers());

        return rootView;
    }
}
