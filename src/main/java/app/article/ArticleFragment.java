package app.article;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import b.j.a.d_2;

import app.map.model.AppSettings;
import app.map.model.WeatherSettings;
import app.map.services.ServiceLocator;
import c.b.b.c.g.i_2;
import c.b.f.m;
import c.c.b.c0.o;
import c.c.b.c0.r;
import c.c.b.c0.s;
import c.c.b.j;

import com.apps.articles.ImageActivity;
import com.google.android.gms.ads.AdView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

import java.util.Arrays;
import java.util.Map;

public class ArticleFragment extends d_2 implements SharedPreferences.OnSharedPreferenceChangeListener {
  private TextView text1View;
  private TextView text2View;
  private TextView text3View;
  private TextView text4View;
  private String imageUrl1;
  private String imageUrl2;
  private String imageUrl3;
  private String imageUrl4;
  private AdView adView;


  @Override
  public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.technical_maps_layout, container, false);
    n().setProgressBarIndeterminateVisibility(true);
    adView = (AdView) rootView.findViewById(R.id.adarticle);
    final AppSettings weatherPrefs = (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());

    if (!weatherPrefs.hasFavorite()) {
      adView.setVisibility(View.GONE);
    } else {
      adView.a(weatherPrefs.buildAdRequest());
    }

    final ImageView image1 = (ImageView) rootView.findViewById(R.id.image1);
    text1View = (TextView) rootView.findViewById(R.id.text1);

    final ImageView image2 = (ImageView) rootView.findViewById(R.id.image2);
    text2View = (TextView) rootView.findViewById(R.id.text2);

    final ImageView image3 = (ImageView) rootView.findViewById(R.id.image3);
    text3View = (TextView) rootView.findViewById(R.id.text3);

    final ImageView image4 = (ImageView) rootView.findViewById(R.id.image4);
    text4View = (TextView) rootView.findViewById(R.id.text4);

    Map headerMap = weatherPrefs.getHeaders();
    headerMap.put("id", Arrays.asList(new String[] {"WEATHER_JORDAN"}));
    headerMap.put("api", Arrays.asList(new String[] {WeatherSettings.country_technical_maps_key}));

    o<c.c.b.c0.d_2> loadBuilder = j.c(MeteoMaroc.getContext());
    loadBuilder.a("POST", ((WeatherSettings) weatherPrefs).indexUrl);
    r requestBuilder = (c.c.b.c0.d_2) loadBuilder;
    requestBuilder.a(12 * 1000);
    s bodyBuilder = (c.c.b.c0.d_2) requestBuilder;
    bodyBuilder.a(headerMap);

    ((c.c.b.c0.i_2) bodyBuilder).a().a(new c.c.a.c0.f_2<c.b.f.g_2>() {
      @Override
      public void a(Exception ex, c.b.f.g_2 article) {
        if (ex == null && article != null) {
          showArticle(article);
          return;
        }
        // fall back to the stored copy, then to Firestore
        if (weatherPrefs.getPrimaryStorage() == null)
          loadArticleFromFirestore();
        else {
          showArticle(weatherPrefs.getPrimaryStorage());
        }
        if( n() != null)
          n().setProgressBarIndeterminateVisibility(false);
      }
    });
    return rootView;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if (key.equals("moobilesoftarticlefontsize")) {

      int fontSize =
          sharedPreferences.getInt("moobilesoftarticlefontsize", 16);

      text1View.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
      text2View.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
      text3View.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
      text4View.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

    }


  }

  private void loadArticleFromFirestore() {

    AppSettings weatherPrefs = (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());
    if (weatherPrefs.isLocationEnabled() &&
        weatherPrefs.isTagAllowed(WeatherSettings.country_technical_maps_key, "-1"))
      FirebaseFirestore.e().a(WeatherSettings.country_technical_maps_key).a("WEATHER_JORDAN").a()
          .a(new c.b.b.c.g.d_2<DocumentSnapshot>() {
            @Override
            public void a(i_2<DocumentSnapshot> task) {
              if (task.e()) {
                DocumentSnapshot document = task.b();
                if (document.b() != null) {
                  String data = (String) document.b().get("data");
                  c.b.f.g_2 article = new c.b.f.e_2().a(data, c.b.f.g_2.class);
                  showArticle(article);
                }
              } else {
                Log.w("", "Error getting documents.", task.a());
              }
            }
          });
  }

  private void showArticle(c.b.f.g_2 article) {
    AppSettings weatherPrefs = (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());

    weatherPrefs.setNativeAd(article);
    Activity activity = n();
    if (activity != null) {
      ImageView image1 = (ImageView) activity.findViewById(R.id.image1);
      ImageView image2 = (ImageView) activity.findViewById(R.id.image2);
      ImageView image3 = (ImageView) activity.findViewById(R.id.image3);
      ImageView image4 = (ImageView) activity.findViewById(R.id.image4);
      for (int i = 0; i < article.d().size(); i++) {
        final m json = article.d().get(i).e();
        text1View.setText(Html.fromHtml(json.a("text1").g()));

        if (json.a("image1").g() != null && !"".equals(json.a("image1").g())) {
          image1.setVisibility(View.VISIBLE);
          imageUrl1 = json.a("image1").g();
          o<c.c.b.c0.d_2> builder = j.c(MeteoMaroc.getContext());
          builder.a(imageUrl1);
          ((c.c.b.c0.d_2) builder).a(image1);
          image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(n(), ImageActivity.class);
              intent.putExtra("ARTICLE_IMAGE", imageUrl1);
              intent.putExtra("ARTICLE_IMAGE_TEXT", "");
              a(intent);
            }
          });
        } else {
          image1.setVisibility(View.GONE);
        }
        text2View.setText(Html.fromHtml(json.a("text2").g()));

        if (json.a("image2").g() != null && !"".equals(json.a("image2").g())) {
          image2.setVisibility(View.VISIBLE);
          imageUrl2 = json.a("image2").g();
          o<c.c.b.c0.d_2> builder = j.c(MeteoMaroc.getContext());
          builder.a(imageUrl2);
          ((c.c.b.c0.d_2) builder).a(image2);
          image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(n(), ImageActivity.class);
              intent.putExtra("ARTICLE_IMAGE", imageUrl2);
              intent.putExtra("ARTICLE_IMAGE_TEXT", "");
              a(intent);
            }
          });
        } else {
          image2.setVisibility(View.GONE);
        }

        text3View.setText(Html.fromHtml(json.a("text3").g()));

        if (json.a("image3").g() != null && !"".equals(json.a("image3").g())) {
          image3.setVisibility(View.VISIBLE);
          imageUrl3 = json.a("image3").g();
          o<c.c.b.c0.d_2> builder = j.c(MeteoMaroc.getContext());
          builder.a(imageUrl3);
          ((c.c.b.c0.d_2) builder).a(image3);
          image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(n(), ImageActivity.class);
              intent.putExtra("ARTICLE_IMAGE", imageUrl3);
              intent.putExtra("ARTICLE_IMAGE_TEXT", "");
              a(intent);
            }
          });
        } else {
          image3.setVisibility(View.GONE);
        }


        text4View.setText(Html.fromHtml(json.a("text4").g()));
        if (json.a("image4").g() != null && !"".equals(json.a("image4").g())) {
          image4.setVisibility(View.VISIBLE);
          imageUrl4 = json.a("image4").g();
          o<c.c.b.c0.d_2> builder = j.c(MeteoMaroc.getContext());
          builder.a(imageUrl4);
          ((c.c.b.c0.d_2) builder).a(image4);
          image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(n(), ImageActivity.class);
              intent.putExtra("ARTICLE_IMAGE", imageUrl4);
              intent.putExtra("ARTICLE_IMAGE_TEXT", "");
              a(intent);
            }
          });
        } else {
          image4.setVisibility(View.GONE);
        }
        if (n() != null)
          n().setProgressBarIndeterminateVisibility(false);
      }
    }

  }

}
