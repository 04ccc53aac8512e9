/*
 * Html image getter that returns an empty drawable at once and fills it later, when Ion finishes
 * loading the image. It then sets the text again so the view lays it out anew.
 */
package com.apps.articles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Loads the images of an article's HTML text; each one is fitted to the text width once it arrives.
 */
public class ArticleImageGetter implements Html.ImageGetter {
    private final Context context;
    private final TextView textView;

    public ArticleImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        // The level list stays blank until level 1 is added and selected in the callback.
        final LevelListDrawable drawable = new LevelListDrawable();
        Ion.with(context).load(source).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap bitmap) {
                // On a failed load the placeholder stays empty.
                if (e != null || bitmap == null) return;
                // Before layout the view width is 0, so the bitmap's own width is used.
                int width = textView.getWidth() > 0 ? textView.getWidth() : bitmap.getWidth();
                drawable.addLevel(1, 1, new BitmapDrawable(context.getResources(), bitmap));
                // Height keeps the aspect ratio: a 600x400 bitmap in a 900-px view gets bounds of
                // 900x600.
                drawable.setBounds(0, 0, width, bitmap.getHeight() * width / bitmap.getWidth());
                drawable.setLevel(1);
                textView.setText(textView.getText());
            }
        });
        return drawable;
    }
}
