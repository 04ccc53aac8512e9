/*
 * Wraps a content ListAdapter together with an AdPlacer. The placer decides which list positions
 * are ads and maps the other positions back to content indexes. This adapter serves content rows
 * from the wrapped adapter and banner AdViews for the ad positions. The setters configure the
 * placer and the ad size and unit before the list is shown.
 */
package com.apps.articles;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import androidx.fragment.app.FragmentActivity;

import app.map.model.AppSettings;
import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Shows a content adapter's rows with ad views placed among them as AdPlacer says.
 */
public class AdInterleavedAdapter extends BaseAdapter {
    private final FragmentActivity activity;
    private ListAdapter content;
    private AdSize adSize;
    private String adUnitId;
    /**
     * The lambda reads content on each call, so the placer always sees the current row count,
     * which is 0 before a content adapter is set.
     */
    private final AdPlacer placer = new AdPlacer(() -> content == null ? 0 : content.getCount());

    public AdInterleavedAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public void setMaxAds(int maxAds) { placer.setMaxAds(maxAds); }
    public void setItemsBetweenAds(int items) { placer.setInterval(items); }
    public void setFirstAdIndex(int index) { placer.setStartOffset(index); }

    public void setContentAdapter(ListAdapter content) {
        this.content = content;
        // Only onChanged is forwarded, so a content change makes the list recount both rows and
        // ads.
        content.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /** Index in the content adapter of the row shown at this list position. */
    public int getArticlePosition(int position) {
        return placer.getContentPosition(position);
    }

    @Override
    public int getCount() {
        // Reads content directly, so setContentAdapter must run before the list asks for its size.
        return content.getCount() + placer.getAdCount();
    }

    @Override
    public Object getItem(int position) {
        return placer.isAdPosition(position) ? null : content.getItem(getArticlePosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Ad rows are disabled so they cannot be clicked or selected, which is why
        // areAllItemsEnabled returns false.
        return !placer.isAdPosition(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!placer.isAdPosition(position))
            return content.getView(getArticlePosition(position), convertView instanceof AdView ? null : convertView, parent);
        // A recycled AdView is returned as is and keeps its loaded ad. Only a new view loads a
        // request from the settings, and it needs the ad size and unit id to be set first.
        if (convertView instanceof AdView) return convertView;
        AdView adView = new AdView(activity);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        adView.loadAd(((AppSettings) ServiceLocator.get(WeatherSettings.class.getName())).buildAdRequest());
        return adView;
    }
}
