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
 * Wind of one day at noon: an arrow blowing the way the wind goes, moving a step on each draw,
 * and the speed below it.
 */
public class WindAnimationView extends View {
    private ForecastDay day;
    private WeatherData model;
    /**
     * Counts draws; the arrow's offset repeats every four steps.
     */
    private int step = 0;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WindAnimationView(Context context, ForecastDay day) {
        super(context);
        this.day = day;
        // All sizes below are in dp and are multiplied by density to get pixels.
        density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * density);
        paint.setTextSize(14 * density);
    }

    public void setDay(ForecastDay day) {
        this.day = day;
    }

    public void setModel(WeatherData model) {
        this.model = model;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn, and the step does not advance, until a model with a noon forecast for
        // the day is set.
        Forecast2 forecast = model == null ? null : model.getForecastFor(day, DayPeriod.NOON);
        if (forecast == null) return;
        // shift cycles 0, 2d, 4d, 6d and back to 0; at density 2 that is 0, 4, 8 and 12 px.
        float d = density, shift = (step++ % 4) * 2 * d;
        // getPrecipitationChance holds the wind speed (Cd.sp)
        canvas.drawText(String.valueOf(forecast.getPrecipitationChance()), -6 * d, 28 * d, paint);
        canvas.save();
        // unturned, the arrow points down: the wind from the north (0 degrees)
        canvas.rotate(forecast.getWindDegrees());
        // The shaft runs from -12d to 8d along the turned y axis, around the canvas origin.
        canvas.drawLine(0, shift - 12 * d, 0, shift + 8 * d, paint);
        // Both head strokes meet the shaft's lower end, so before rotation the arrow points down.
        canvas.drawLine(0, shift + 8 * d, -5 * d, shift + 2 * d, paint);
        canvas.drawLine(0, shift + 8 * d, 5 * d, shift + 2 * d, paint);
        canvas.restore();
    }
}
