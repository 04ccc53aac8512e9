/*
 * Draws a horizontally scrollable bar chart of hourly precipitation or humidity values with text
 * labels, revealed left to right by an animation. setData stores the series and the scale. Once
 * the view has a width, updatePaths places one point per precipitation value, and onDraw draws a
 * bar from each point down to the padded area's height, clipped to the animated fraction of the
 * width. Bars are drawn only when showBars is set, and showHighLabel switches between a percent
 * layout and a millimetre layout. onSizeChanged rebuilds the geometry, so data given before layout
 * appears after the first measure.
 */
package com.apps.views;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.seltevex.weather.jordan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HumidityChartView extends View {
    Paint clearPaint = new Paint();
    Path fillPath = new Path();
    List<PointF> points = new ArrayList<>();
    Rect clipRect;

    /**
     * In the percent layout, decides per index whether a bar sits in the left half of its slot or
     * is centred; updatePaths also requires it to be non-null and non-empty.
     */
    float[] humidities;
    /**
     * Sets the number of points and their heights; labels must have at least as many entries.
     */
    float[] precipitation;
    String[] labels;
    float pointSpacing;
    float strokeWidth;
    float dotRadius;
    int lowColor;
    int lineColor;
    /**
     * Value mapped to the bottom of the bar area; heights are divided by maxValue itself, so with
     * min 0 and max 10 a value of 5 reaches halfway up.
     */
    float minValue;
    float maxValue;
    float percentage = 0;
    Path highPath = new Path();
    Path lowPath = new Path();
    float translateX;
    Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    List<RectF> highLabelBounds = new ArrayList<RectF>();
    List<RectF> lowLabelBounds = new ArrayList<RectF>();
    Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint highBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    TextPaint lowLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    float cornerRadius;
    Paint highLinePaint;
    int labelColor;
    private RectF chartBounds;
    float density = 0;
    boolean showHighLabel = false;
    ObjectAnimator animator;
    /**
     * When false, onDraw only clips and translates and draws no bars or labels.
     */
    boolean showBars;



    public HumidityChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        clipRect = new Rect();
        configure(context, attrs);
    }

    public HumidityChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clipRect = new Rect();
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        configure(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HumidityChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        clipRect = new Rect();
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        configure(context, attrs);
    }

    public HumidityChartView(Context context) {
        super(context);
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        clipRect = new Rect();
        configure(context, null);
    }

    void configure (Context context, AttributeSet attrs)
    {
        pointSpacing = getResources().getDimension(R.dimen.mdp100);
        strokeWidth = getResources().getDimension(R.dimen.mdp3);
        getResources().getDimension(R.dimen.mdp3);
        animator = ObjectAnimator.ofFloat(this, "chartPercentage", 0 ,1);
        ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.mipmap.hourly_temperature_frame)).getBitmap();
        // Dot size follows the line thickness, at 7.5 times the stroke width.
        dotRadius = strokeWidth * 7.5f;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        // Configured to erase pixels, since the CLEAR mode zeroes whatever it covers.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        cornerRadius = getResources().getDimension(R.dimen.mdp28);
        lowColor = ContextCompat.getColor(getContext(),R.color.line_chart_low_line);
        lineColor = ContextCompat.getColor(getContext(),R.color.line_chart_low_line);
        labelColor = ContextCompat.getColor(getContext(),R.color.white);
        // The percent layout fills bars with barPaint; the millimetre layout uses highBarPaint.
        barPaint.setColor(lowColor);
        linePaint.setColor(lineColor);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(getResources().getDimension(R.dimen.msp22));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        highBarPaint.setColor(ContextCompat.getColor(getContext(),R.color.line_chart_high_line));
        lowLabelPaint.setColor(labelColor);
        lowLabelPaint.setTextSize(getResources().getDimension(R.dimen.msp22));
        lowLabelPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setAlpha(150);
        fillPaint.setStyle(Paint.Style.FILL);
        highLinePaint = new Paint();
        highLinePaint.setStyle(Paint.Style.STROKE);
        highLinePaint.setColor(ContextCompat.getColor(getContext(),R.color.line_chart_high_line));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        CornerPathEffect pe = new CornerPathEffect(getResources().getDimension(R.dimen.mdp28));
        linePaint.setPathEffect(pe);

        // Renders the whole view in a software layer that is composited with outlinePaint's
        // settings.
        setLayerType(View.LAYER_TYPE_SOFTWARE, outlinePaint);
    }

    /**
     * Ignored while a run is in progress; each run animates percentage from 0 to 1 over 3 seconds,
     * slow at both ends.
     */
    public void startAnimation() {
        if (!animator.isRunning()) {
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(3000);
            animator.start();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Ending jumps percentage to 1, so a reattached view shows the full chart.
        if(animator.isRunning())
            animator.end();
        super.onDetachedFromWindow();
    }

    /**
     * Note the argument order: maxValue comes before minValue, and each point's height is (value -
     * minValue) / maxValue of the bar area.
     */
    public void setData(float[] precipitation, float[] humidities, String[] dataLabels, String[] lowLabels,
                        float maxValue, float minValue, boolean showBars, boolean showHighLabel) {
        this.labels = dataLabels;
        this.precipitation = precipitation;
        this.humidities = humidities;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.showBars = showBars;
        this.showHighLabel = showHighLabel;

        // Before measurement the rectangles would be empty; onSizeChanged calls updatePaths once
        // the view has a size.
        if (getWidth() > 0)
            updatePaths();
    }


    void updatePaths() {
        // Returns until data has been set; precipitation and humidities must each hold at least
        // one value so their sorted copies can be indexed.
        if(precipitation == null || labels == null) return;
        if(precipitation.length != precipitation.length) return;

        float saveOffset = 0;

        float[] sortedTem = precipitation.clone();
        Arrays.sort(sortedTem);

        float minTempL = sortedTem[0];
        float maxTempL = sortedTem[sortedTem.length - 1];

        // spacing lifts label rectangles above points, and bottomPadding is the distance from a
        // text's vertical centre to its baseline.
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;
        float topPadding = textHeight  / 2f;
        float spacing = textHeight * 1.3f;
        float bottomPadding = (labelPaint.getFontMetrics().descent - labelPaint.getFontMetrics().ascent)/2f - labelPaint.getFontMetrics().descent;

        chartBounds = new RectF(getPaddingLeft() + 0, getPaddingTop() + 0,
                getWidth() - getPaddingRight() - 0, getHeight() - getPaddingBottom() - 0);

        // Insets the padded area by dotRadius/2 on every side and keeps it centred.
        RectF dataBounds = new RectF(0, 0, chartBounds.width() - dotRadius,
                chartBounds.height() - dotRadius);
        dataBounds.offset(chartBounds.centerX() - dataBounds.centerX(), chartBounds.centerY() - dataBounds.centerY());

        // Top leaves room for labels above the tallest bar, and bottom is lifted by half a dot
        // radius.
        RectF lineBounds = new RectF(dataBounds.left, dataBounds.top + spacing + topPadding, dataBounds.right, dataBounds.bottom - dotRadius / 2f);
        highPath.rewind();
        int numPoints = precipitation.length;
        highLabelBounds.clear();
        points.clear();

        for (int i = 0; i < numPoints; i++) {
            // With pointSpacing 100 and density 2, points sit at 50, 152 and 254, so bar slots are
            // laid out independently of view width.
            float pX = pointSpacing * i + pointSpacing / 2f + i * density;
            float pY = lineBounds.bottom -  (precipitation[i] - minValue) / maxValue * lineBounds.height();
            points.add(new PointF(pX, pY));
            if (i == 0) {
                highPath.moveTo(pX, pY + saveOffset);
            } else {
                highPath.lineTo(pX, pY + saveOffset);
            }

            float labelX = pX;
            float labelY = pY + bottomPadding - spacing;

            // Centred on the point with half width w, then shifted right by w so it starts at the
            // point's x.
            float w = labelPaint.measureText(labels[i]) / 2;
            RectF labelBounds = new RectF(labelX - 0 - w, labelY  - topPadding / 4f, labelX + 0  + w, labelY + topPadding);
            labelBounds.offset(w, 0);

            highLabelBounds.add(labelBounds);

        }
        //LOW INDEX PATHS

        float[] sortedLoTem = humidities.clone();
        Arrays.sort(sortedTem);

        float minHumLoc = sortedLoTem[0];
        float maxHumLoc = sortedLoTem[sortedLoTem.length - 1];


        chartBounds = new RectF(getPaddingLeft() + 0, getPaddingTop() + 0,
                getWidth() - getPaddingRight() - 0, getHeight() - getPaddingBottom() - 0);

        dataBounds = new RectF(0, 0, chartBounds.width() - dotRadius,
                chartBounds.height() - dotRadius);
        dataBounds.offset(chartBounds.centerX() - dataBounds.centerX(), chartBounds.centerY() - dataBounds.centerY());

        RectF topBarPosition = new RectF(dataBounds.left, dataBounds.top + spacing + topPadding, dataBounds.right, dataBounds.bottom - dotRadius / 2f);

        lowPath.rewind();
        numPoints = humidities.length;
        lowLabelBounds.clear();

        // Outlines the area under the line: it follows the points, drops to the view bottom at the
        // last x, returns along the bottom to the first x, and closes.
        fillPath.rewind();
        fillPath.addPath(highPath);
        getHeight();


        fillPath.lineTo(points.get(points.size() - 1).x, getHeight());
        fillPath.lineTo(points.get(0).x, getHeight());


        fillPath.close();
        invalidate();
    }

    boolean hasItems(List list) {
        // True only for a non-null list with at least one element.
        return list != null && list.size() > 0;
    }

    boolean hasValues(float[] array) {
        return array != null && array.length > 0;
    }

    /**
     * Stores the scroll offset for onDraw; positive values move the chart right.
     */
    public void setDrawTranslateX(float translateX) {
        this.translateX = translateX;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setData and a sized updatePaths have filled the point list.
        if(!hasValues(precipitation) || !hasItems(highLabelBounds)) return;

        // Clipped in view coordinates before translating, so the reveal covers a fixed fraction of
        // the visible width whatever the scroll.
        clipRect.set(0,0,(int)(getWidth()* percentage), getHeight());
        canvas.clipRect(clipRect);
        canvas.save();
        canvas.translate(translateX, 0);


        if (showBars) {

            for (int i = 0; i < precipitation.length; i++) {
                PointF point = points.get(i);
                //Fill Bars
                barPaint.setAlpha(255);

                Rect textBounds = new Rect();
                // Measures the label without the suffix; the half sizes centre or offset the text
                // relative to its bar.
                labelPaint.getTextBounds(labels[i] + "°", 0, labels[i].length(), textBounds);

                int textHalfHeight =  textBounds.height()  / 2;
                int textHalfWidth =  textBounds.width()  / 2;

                if (showHighLabel) {
                    if (humidities[i] > 0f) {
                        // Bar in the left half of the slot with a tenth-slot inset on each side:
                        // with spacing 100 and x 50 it spans 10 to 40, and its label moves left by
                        // a quarter slot.
                        canvas.drawRect(point.x - pointSpacing/2 + pointSpacing/10f, point.y, point.x -  pointSpacing/10f , chartBounds.height(), barPaint);
                        canvas.drawText(labels[i] + "%", point.x - pointSpacing/4f - textHalfWidth/2, point.y - textHalfHeight, labelPaint);
                    }

                    else {
                        // Centred bar used when the humidity is zero or less: with spacing 100 and
                        // x 50 it spans about 26.7 to 73.3, with the label centred above it.
                        canvas.drawRect(point.x - pointSpacing/3 + pointSpacing/10f, point.y, point.x + pointSpacing/3 -  pointSpacing/10f , chartBounds.height(), barPaint);
                        canvas.drawText(labels[i] + "%", point.x, point.y - textHalfHeight, labelPaint);
                    }
                }

                else {
                    // Zero precipitation draws nothing; any other value draws a bar in the right
                    // half of the slot (x 50 gives 60 to 90) with a label and the millimetre unit,
                    // shifted right by a quarter slot.
                    if (precipitation[i] != 0f) {
                        //Use different bar drawing
                        canvas.drawRect(pointSpacing/10f + point.x, point.y, point.x + pointSpacing/2 -  pointSpacing/10f , chartBounds.height(), highBarPaint);
                        canvas.drawText(labels[i] + " " + getResources().getString(R.string.milimiter_string), point.x + pointSpacing/4f - textHalfWidth, point.y - textHalfHeight, labelPaint);
                    }
                }

                //Highlight max or min
                if ((precipitation[i] == (minValue + maxValue) && !showHighLabel) ||  (showHighLabel && precipitation[i] == minValue )) {
                    barPaint.setAlpha(150);
                }

                RectF highLabelBounds = this.highLabelBounds.get(i);

            }

        }

        // Restores only the translate; the clip was set before the save.
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds point positions for the new size, since every height depends on the view
        // height.
        updatePaths();
        // Vertical gradient from the top padding to the view bottom, placed in view coordinates.
        Shader shader = new LinearGradient(w/2f, getPaddingTop() , w/2f, getHeight(), ContextCompat.getColor(getContext(),R.color.alert_color_3), ContextCompat.getColor(getContext(),R.color.blue_color), Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);
        fillPaint.setAlpha(150);
    }

    /**
     * Setter target for the animator's "chartPercentage" property; each frame redraws with a wider
     * clip.
     */
    public void setChartPercentage(float percentage) {
        this.percentage = percentage;
        invalidate();
    }
}
