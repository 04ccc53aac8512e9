/*
 * Sends a like for one article, as a background task, to the like URL in the shared weather
 * settings, then tells the article once the request has completed. The form carries the article id
 * and the user id. The response status line becomes the task result, and onPostExecute uses it
 * only as a signal that a response arrived.
 */
package com.apps.articles;

import android.os.AsyncTask;

import app.map.model.AppSettings;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ArticleSubmitTask extends AsyncTask<String, String, String> {

    /**
     * The article whose id is posted and which is told through onLikeSent; set once by the
     * constructor.
     */
    private Article article;
    private String result;

    public ArticleSubmitTask(Article article) {
        this.article = article;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {

        publishProgress("");

        try {

            HttpClient httpClient = new DefaultHttpClient();
            AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherSettings.class.getName());
            HttpPost httpPost = new HttpPost(((WeatherSettings) settings).likeUrl);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("articleid", String.valueOf(article.getId())));
            nameValuePairs.add(new BasicNameValuePair("userid", settings.getUserId()));
            // Both pairs are form-encoded as UTF-8, so ids with non-ASCII characters arrive
            // percent-encoded.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpResponse response = httpClient.execute(httpPost);
            // The status line text is non-null for any response, error codes included, so
            // onPostExecute treats any answered request as sent.
            result = response.getStatusLine().toString();
            httpClient.getConnectionManager().shutdown();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays null when any step above throws, which makes onPostExecute skip the callback.
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) return;
        article.onLikeSent();
    }

    @Override
    protected void onProgressUpdate(String... text) {
    }
}
