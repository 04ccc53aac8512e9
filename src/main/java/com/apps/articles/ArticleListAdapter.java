/*
 * Adapter that builds each list row in code: an image on the left, and bold title-and-date text
 * filling the rest. Recycled rows are reused, and only their text and image are bound again. All
 * row sizes derive from 80 dp.
 */
package com.apps.articles;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.koushikdutta.ion.Ion;

import java.util.List;

/**
 * One row per article: its small image, title and date.
 */
public class ArticleListAdapter extends BaseAdapter {
    private final FragmentActivity activity;
    private final List<Article> articles;

    public ArticleListAdapter(FragmentActivity activity, List<Article> articles) {
        this.activity = activity;
        this.articles = articles;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return articles.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast and the child indexes below rely on recycled rows having been built in the
        // block that follows.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            // 80 dp in pixels; at density 3 that is 240, giving 24-px padding.
            int size = (int) (80 * activity.getResources().getDisplayMetrics().density);
            row = new LinearLayout(activity);
            row.setPadding(size / 10, size / 10, size / 10, size / 10);
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(image, new LinearLayout.LayoutParams(size, size));
            TextView title = new TextView(activity);
            title.setPadding(size / 10, 0, size / 10, 0);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            // Zero width with weight 1 gives the text all the width left after the image.
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        Article article = articles.get(position);
        ((TextView) row.getChildAt(1)).setText(article.getTitle() + "\n" + article.getDate());
        // The image is loaded again on every bind, so a reused row gets this article's image.
        Ion.with(activity).load(article.getSmallImage()).intoImageView((ImageView) row.getChildAt(0));
        return row;
    }
}
