/*
 * Draws a city mark for the map: a red dot at the view's centre with a black temperature label
 * above it. The label is built once in the constructor from the forecast for the given day and
 * period.
 */
package com.apps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import app.map.model.DayPeriod;
import app.map.model.Forecast2;
import app.map.model.ForecastDay;
import app.map.model.WeatherData;

/**
 * A city's mark on the map: a dot at its place with the temperature of the day and period above.
 */
public class CityIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final String label;

    public CityIconView(Context context, boolean hasHeader, WeatherData data, ForecastDay day, DayPeriod period) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(13 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Missing data, or no matching forecast, leaves the label empty, so only the dot shows.
        Forecast2 forecast = data == null ? null : data.getForecastFor(day, period);
        // getWindSpeed holds the temperature (Cd.tp)
        label = forecast == null ? "" : forecast.getWindSpeed() + "\u00B0";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size ignores the parent's specs: the label width plus 8 dp, by a fixed 36 dp height.
        setMeasuredDimension((int) (paint.measureText(label) + 8 * density), (int) (36 * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f, y = getHeight() / 2f;
        paint.setColor(Color.RED);
        canvas.drawCircle(x, y, 3 * density, paint);
        paint.setColor(Color.BLACK);
        // The text baseline sits 6 dp above the dot's centre.
        canvas.drawText(label, x, y - 6 * density, paint);
    }
}
