/*
 * Shows a four-part article fetched as a JSON array, where each part is HTML text plus an optional
 * image that can be tapped. onCreateView sets up the views and the ad, then posts a request to the
 * index URL. A good reply goes to showArticle. A failure falls back to the copy cached in
 * AppSettings or, when there is none, to a Firestore document. showArticle caches every array it
 * receives, so a later failed request can still show the last article.
 */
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

import androidx.fragment.app.Fragment;

import app.map.model.AppSettings;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import com.apps.articles.ImageActivity;
import com.google.android.gms.ads.AdView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

import java.util.Arrays;
import java.util.Map;

public class ArticleFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
  /**
   * These are kept as fields so showArticle and onSharedPreferenceChanged can update the texts
   * after onCreateView returns; they are null until onCreateView runs.
   */
  private TextView text1View;
  private TextView text2View;
  private TextView text3View;
  private TextView text4View;
  /**
   * Each URL is read when its image is tapped, not when the listener is created, so a tap opens
   * the URL most recently written by showArticle.
   */
  private String imageUrl1;
  private String imageUrl2;
  private String imageUrl3;
  private String imageUrl4;
  private AdView adView;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.technical_maps_layout, container, false);
    // Shows the activity's indeterminate progress indicator; it is hidden again in the request
    // callback on failure, or inside showArticle's loop.
    getActivity().setProgressBarIndeterminateVisibility(true);
    adView = (AdView) rootView.findViewById(R.id.adarticle);
    final AppSettings weatherPrefs = (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());

    // The banner is loaded only when a favorite is set; otherwise it is set to GONE so it takes no
    // layout space.
    if (!weatherPrefs.hasFavorite()) {
      adView.setVisibility(View.GONE);
    } else {
      adView.loadAd(weatherPrefs.buildAdRequest());
    }

    final ImageView image1 = (ImageView) rootView.findViewById(R.id.image1);
    text1View = (TextView) rootView.findViewById(R.id.text1);

    final ImageView image2 = (ImageView) rootView.findViewById(R.id.image2);
    text2View = (TextView) rootView.findViewById(R.id.text2);

    final ImageView image3 = (ImageView) rootView.findViewById(R.id.image3);
    text3View = (TextView) rootView.findViewById(R.id.text3);

    final ImageView image4 = (ImageView) rootView.findViewById(R.id.image4);
    text4View = (TextView) rootView.findViewById(R.id.text4);

    // Adds two entries, each a one-element list, to the map returned by getHeaders; the whole map
    // is then sent as the POST body parameters.
    Map headerMap = weatherPrefs.getHeaders();
    headerMap.put("id", Arrays.asList(new String[] {"WEATHER_JORDAN"}));
    headerMap.put("api", Arrays.asList(new String[] {WeatherSettings.country_technical_maps_key}));

    // The timeout is in milliseconds, so 12 * 1000 gives 12 seconds before the callback receives
    // an exception.
    Builders.Any.U request = Ion.with(MeteoMaroc.getContext()).load("POST", ((WeatherSettings) weatherPrefs).indexUrl)
        .setTimeout(12 * 1000).setBodyParameters(headerMap);

    request.asJsonArray().setCallback(new FutureCallback<JsonArray>() {
      @Override
      public void onCompleted(Exception ex, JsonArray article) {
        // A reply counts only when there is no exception and the array is non-null; showArticle
        // then takes over, including hiding the indicator, so the method returns early.
        if (ex == null && article != null) {
          showArticle(article);
          return;
        }
        // fall back to the stored copy, then to Firestore
        if (weatherPrefs.getTechnicalMapsArticle() == null)
          loadArticleFromFirestore();
        else {
          showArticle(weatherPrefs.getTechnicalMapsArticle());
        }
        // The indicator is hidden here even while the Firestore read is still pending; getActivity
        // is checked because the fragment may be detached by the time the reply arrives.
        if( getActivity() != null)
          getActivity().setProgressBarIndeterminateVisibility(false);
      }
    });
    return rootView;
  }

  /**
   * Reacts only to the font-size key: reads it with a default of 16 and applies it in scaled
   * pixels to all four text views, so a stored 20 sets each view to 20sp.
   */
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

  /**
   * Runs only when location is enabled and the tag check on the technical-maps key with "-1"
   * passes; otherwise nothing is read.
   */
  private void loadArticleFromFirestore() {

    AppSettings weatherPrefs = (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());
    if (weatherPrefs.isLocationEnabled() &&
        weatherPrefs.isTagAllowed(WeatherSettings.country_technical_maps_key, "-1"))
      FirebaseFirestore.getInstance().collection(WeatherSettings.country_technical_maps_key).document("WEATHER_JORDAN").get()
          .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
              if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();
                // The article is stored in the document's "data" field as a JSON string, which
                // Gson parses into the same array shape as the HTTP reply; a document without data
                // is ignored.
                if (document.getData() != null) {
                  String data = (String) document.getData().get("data");
                  JsonArray article = new Gson().fromJson(data, JsonArray.class);
                  showArticle(article);
                }
              } else {
                // Failures are only logged, with an empty tag, and the views are left unchanged.
                Log.w("", "Error getting documents.", task.getException());
              }
            }
          });
  }

  /**
   * Caches the array before anything else, so it is kept even when the fragment has no activity
   * and nothing can be drawn.
   */
  private void showArticle(JsonArray article) {
    AppSettings weatherPrefs = (AppSettings) ServiceLocator.get(WeatherSettings.class.getName());

    weatherPrefs.setTechnicalMapsArticle(article);
    Activity activity = getActivity();
    if (activity != null) {
      // The image views are looked up through the activity, so this depends on the fragment's
      // layout being attached to it.
      ImageView image1 = (ImageView) activity.findViewById(R.id.image1);
      ImageView image2 = (ImageView) activity.findViewById(R.id.image2);
      ImageView image3 = (ImageView) activity.findViewById(R.id.image3);
      ImageView image4 = (ImageView) activity.findViewById(R.id.image4);
      // Every element writes into the same four text and image views, so with several elements
      // only the last one stays visible; an empty array changes nothing and leaves the indicator
      // showing.
      for (int i = 0; i < article.size(); i++) {
        final JsonObject json = article.get(i).getAsJsonObject();
        text1View.setText(Html.fromHtml(json.get("text1").getAsString()));

        // An image is shown and loaded with Ion only when its string is non-empty; an empty value
        // sets the view to GONE. The same pattern repeats for images two to four.
        if (json.get("image1").getAsString() != null && !"".equals(json.get("image1").getAsString())) {
          image1.setVisibility(View.VISIBLE);
          imageUrl1 = json.get("image1").getAsString();
          Ion.with(MeteoMaroc.getContext()).load(imageUrl1).intoImageView(image1);
          // Opens ImageActivity with this image's URL and an empty caption text.
          image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(getActivity(), ImageActivity.class);
              intent.putExtra("ARTICLE_IMAGE", imageUrl1);
              intent.putExtra("ARTICLE_IMAGE_TEXT", "");
              startActivity(intent);
            }
          });
        } else {
          image1.setVisibility(View.GONE);
        }
        text2View.setText(Html.fromHtml(json.get("text2").getAsString()));

        if (json.get("image2").getAsString() != null && !"".equals(json.get("image2").getAsString())) {
          image2.setVisibility(View.VISIBLE);
          imageUrl2 = json.get("image2").getAsString();
          Ion.with(MeteoMaroc.getContext()).load(imageUrl2).intoImageView(image2);
          image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(getActivity(), ImageActivity.class);
              intent.putExtra("ARTICLE_IMAGE", imageUrl2);
              intent.putExtra("ARTICLE_IMAGE_TEXT", "");
              startActivity(intent);
            }
          });
        } else {
          image2.setVisibility(View.GONE);
        }

        text3View.setText(Html.fromHtml(json.get("text3").getAsString()));

        if (json.get("image3").getAsString() != null && !"".equals(json.get("image3").getAsString())) {
          image3.setVisibility(View.VISIBLE);
          imageUrl3 = json.get("image3").getAsString();
          Ion.with(MeteoMaroc.getContext()).load(imageUrl3).intoImageView(image3);
          image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(getActivity(), ImageActivity.class);
              intent.putExtra("ARTICLE_IMAGE", imageUrl3);
              intent.putExtra("ARTICLE_IMAGE_TEXT", "");
              startActivity(intent);
            }
          });
        } else {
          image3.setVisibility(View.GONE);
        }


        text4View.setText(Html.fromHtml(json.get("text4").getAsString()));
        if (json.get("image4").getAsString() != null && !"".equals(json.get("image4").getAsString())) {
          image4.setVisibility(View.VISIBLE);
          imageUrl4 = json.get("image4").getAsString();
          Ion.with(MeteoMaroc.getContext()).load(imageUrl4).intoImageView(image4);
          image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(getActivity(), ImageActivity.class);
              intent.putExtra("ARTICLE_IMAGE", imageUrl4);
              intent.putExtra("ARTICLE_IMAGE_TEXT", "");
              startActivity(intent);
            }
          });
        } else {
          image4.setVisibility(View.GONE);
        }
        if (getActivity() != null)
          getActivity().setProgressBarIndeterminateVisibility(false);
      }
    }

  }

}
