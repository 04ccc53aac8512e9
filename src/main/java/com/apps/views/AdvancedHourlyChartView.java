package com.apps.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

/**
 * Hourly chart drawn under a list that has a sunrise and a sunset row among its hours: each point
 * moves right past the rows at the sun indexes, so it stays under its hour.
 */
public class AdvancedHourlyChartView extends HourlyChartView {
    private int sunsetIndex, sunriseIndex;

    public AdvancedHourlyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(float[] temperatures, float[] lowTemperatures, String[] highLabels, String[] lowLabels,
                        float range, float offset, boolean fillEnabled, boolean showMinLabel, int sunsetIndex, int sunriseIndex) {
        this.sunsetIndex = sunsetIndex;
        this.sunriseIndex = sunriseIndex;
        setData(temperatures, lowTemperatures, highLabels, lowLabels, range, offset, fillEnabled, showMinLabel);
    }

    /** Reveals the chart; setData has laid it out. */
    public void refresh() {
        startAnimation();
    }

    /** Shift of point i for the sun rows before it (the list's positions, as its adapter counts them). */
    private float shift(int i) {
        int slot = i;
        // Example: sunrise 3 and sunset 8. Point 5 moves one slot, and point 7 moves two, since 7
        // becomes 8 and then 9.
        if (slot >= Math.min(sunriseIndex, sunsetIndex)) slot++;
        if (slot >= Math.max(sunriseIndex, sunsetIndex)) slot++;
        // Each slot is pointSpacing plus density, about one dp more.
        return (slot - i) * (pointSpacing + density);
    }

    @Override
    void updatePaths() {
        // Without data, nothing is rebuilt.
        if (temperatures == null || highLabels == null) return;
        super.updatePaths();
        // The high line is rebuilt from the shifted points; the parent built it unshifted.
        highPath.rewind();
        for (int i = 0; i < highPoints.size(); i++) {
            PointF point = highPoints.get(i);
            point.x += shift(i);
            highLabelBounds.get(i).offset(shift(i), 0);
            if (i == 0) highPath.moveTo(point.x, point.y);
            else highPath.lineTo(point.x, point.y);
        }
        fillPath.rewind();
        // The fill follows the shifted high line, then runs back along the low points with the
        // same shifts, closing a band.
        fillPath.addPath(highPath);
        if (fillEnabled)
            for (int i = lowPoints.size() - 1; i >= 0; i--)
                fillPath.lineTo(lowPoints.get(i).x + shift(i), lowPoints.get(i).y);
        // With fill off, closing joins the high line's last point back to its first.
        fillPath.close();
    }
}
