/*
 * Makes taps on links in a text view open an image viewer instead of the default link action.
 * Lifting a finger over a URL span opens ImageActivity with the span's URL as the image and the
 * span's text as its caption. One shared instance serves every caller, and it starts activities
 * from the context given in the latest getInstance call.
 */
package com.apps.articles;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ImageLinkMovementMethod extends LinkMovementMethod {

    private static ImageLinkMovementMethod instance = new ImageLinkMovementMethod();
    private static Context context;

    public static ImageLinkMovementMethod getInstance(Context c) {
        context = c;

        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point from view coordinates to layout coordinates by removing
            // padding and adding scroll, so the line and offset found below match the text under
            // the finger.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Only the first span at that offset is used. Other touch events, and lifts away from
            // a link, keep the default LinkMovementMethod handling.
            URLSpan[] words = text.getSpans(off, off, URLSpan.class);
            if(words.length != 0) {
                String linkUrl = words[0].getURL();
                Intent intent = new Intent(context, ImageActivity.class);
                intent.putExtra("ARTICLE_IMAGE", linkUrl);
                intent.putExtra("ARTICLE_IMAGE_TEXT", text.subSequence(text.getSpanStart(words[0]), text.getSpanEnd(words[0])).toString());
                context.startActivity(intent);
                return true;
            }
        }

        return super.onTouchEvent(widget, text, event);
    }
}
