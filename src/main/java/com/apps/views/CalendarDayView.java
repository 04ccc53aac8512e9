package com.apps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.map.model.ForecastDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Calendar leaf of a map page: the weekday, the day of the month and the hour of the map, for the
 * page's day counted from the map's date ("yyyy-MM-dd").
 */
public class CalendarDayView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ForecastDay day = ForecastDay.DAY_ONE;
    private boolean inWidget = true;
    private String date;
    private int hour;

    public CalendarDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setInWidget(boolean inWidget) {
        this.inWidget = inWidget;
        invalidate();
    }

    public void setDay(ForecastDay day) {
        this.day = day;
        invalidate();
    }

    public void setDate(String date, int hour) {
        this.date = date;
        this.hour = hour;
        invalidate();
    }

    /** A small leaf (72 x 80 dp) in its corner of the map, unless the layout gives it a size. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (72 * density), widthMeasureSpec), resolveSize((int) (80 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (date == null) return;
        Calendar calendar = Calendar.getInstance();
        try {
            // Parsed with an English locale, so digits read the same on every device.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            // An unparseable date draws nothing, as a null date does.
            return;
        }
        // Days ordered before NONE add their ordinal in days. NONE and any later value show the
        // map's own date.
        if (day.compareTo(ForecastDay.NONE) < 0) calendar.add(Calendar.DAY_OF_MONTH, day.ordinal());
        float w = getWidth(), h = getHeight();
        // a widget lays it on its own dark background, a map page on a white leaf
        if (!inWidget) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, w, h, paint);
        }
        paint.setColor(inWidget ? Color.WHITE : Color.BLACK);
        // Text follows the height: at h = 200 px the sizes are 40, 66 and 33 px, at 1/4, 0.65 and
        // 0.92 of h.
        paint.setTextSize(h / 5);
        // The weekday is always named in Arabic, whatever the device locale.
        canvas.drawText(new SimpleDateFormat("EEEE", new Locale("ar")).format(calendar.getTime()), w / 2, h / 4, paint);
        paint.setTextSize(h / 3);
        canvas.drawText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), w / 2, h * 0.65f, paint);
        paint.setTextSize(h / 6);
        // Two English digits, so hour 6 shows "06:00".
        canvas.drawText(String.format(Locale.ENGLISH, "%02d:00", hour), w / 2, h * 0.92f, paint);
    }
}
