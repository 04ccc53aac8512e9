/*
 * Draws a horizontally scrollable line chart of hourly values, with a value label on each dot, and
 * reveals it left to right with an animation. setData stores the series and the vertical scale.
 * Once the view has a width, updatePaths turns them into point lists, paths and label rectangles,
 * and onDraw renders them under a clip whose width follows the animated percentage. onSizeChanged
 * rebuilds the geometry and the fill gradient, so data set before layout is placed when the first
 * size arrives. Points are spaced by a fixed dimension rather than by view width, so content wider
 * than the view is reached through setDrawTranslateX.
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

/**
 * All geometry is held in pixels in content coordinates, where x starts at zero for the first slot
 * before the translateX shift is applied.
 */
public class HourlyChartView extends View {
    Path fillPath = new Path();
    List<PointF> highPoints = new ArrayList<>();
    List<PointF> lowPoints = new ArrayList<>();
    Rect clipRect;

    /**
     * Main series; its length sets how many points, dots and labels are built, and highLabels must
     * have at least as many entries.
     */
    float[] temperatures;
    float[] lowValues;
    String[] highLabels;
    String[] lowLabels;
    float pointSpacing;
    float strokeWidth;
    float dotRadius;
    int dotColor;
    int lineColor;
    /**
     * Value mapped to the bottom of the line area; valueOffset + valueRange maps to the top, and
     * exact equality with either one also picks the dot to highlight.
     */
    float valueOffset;
    float valueRange;
    /**
     * Fraction of the view width left unclipped in onDraw, from 0 (nothing shown) to 1 (everything
     * shown); the animator sets it through setChartPercentage.
     */
    float percentage = 0;
    Path highPath = new Path();
    Path lowPath = new Path();
    /**
     * Horizontal shift applied after clipping, so a parent can scroll content wider than the view.
     */
    float translateX;
    Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One rectangle per point, built in updatePaths; onDraw uses only its vertical centre to place
     * the max or min caption above the dot.
     */
    List<RectF> highLabelBounds = new ArrayList<RectF>();
    List<RectF> lowLabelBounds = new ArrayList<RectF>();
    Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    TextPaint lowLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    float cornerRadius;
    Paint highLinePaint;
    int labelColor;
    boolean fillEnabled = false; //Fill chart with gradient
    boolean showMinLabel = false;
    private RectF chartBounds;
    /**
     * Pixels per dp; it is added once per step in the x spacing, so slots sit 1dp further apart
     * than pointSpacing.
     */
    float density = 0;
    /**
     * Drives the "chartPercentage" property from 0 to 1; ObjectAnimator resolves that name to
     * setChartPercentage.
     */
    ObjectAnimator animator;

    public HourlyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each constructor sets density and clipRect before configure, because later layout and
        // drawing rely on both.
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        clipRect = new Rect();
        configure(context, attrs);
    }

    public HourlyChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clipRect = new Rect();
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        configure(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HourlyChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        clipRect = new Rect();
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        configure(context, attrs);
    }

    public HourlyChartView(Context context) {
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
        // Dot size follows the line thickness: a 3px stroke gives dots of radius 22.5px.
        dotRadius = strokeWidth * 7.5f;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        cornerRadius = getResources().getDimension(R.dimen.mdp28);
        dotColor = ContextCompat.getColor(getContext(),R.color.line_chart_low_line);
        lineColor = ContextCompat.getColor(getContext(),R.color.line_chart_low_line);
        labelColor = ContextCompat.getColor(getContext(),R.color.white);
        dotPaint.setColor(dotColor);
        linePaint.setColor(lineColor);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(getResources().getDimension(R.dimen.msp22));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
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
        // Rounds the joins of the polyline so it reads as a curve; only linePaint gets this
        // effect, not the fill.
        CornerPathEffect pe = new CornerPathEffect(getResources().getDimension(R.dimen.mdp28));
        linePaint.setPathEffect(pe);

        // Renders the whole view in a software layer that is composited with outlinePaint's
        // settings.
        setLayerType(View.LAYER_TYPE_SOFTWARE, outlinePaint);
    }

    /**
     * Calls made while a run is in progress are ignored, so repeated triggers do not restart the
     * reveal; each run animates percentage from 0 to 1 over 3 seconds, slow at both ends.
     */
    public void startAnimation() {
        if (!animator.isRunning()) {
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(3000);
            animator.start();
        }
    }


    /**
     * The new colours apply on the next draw; labelColor goes to labelPaint, which draws the dot
     * labels, while lowLabelPaint keeps its colour.
     */
    public void setColors(int lineColor, int dotColor, int labelColor) {
        this.lineColor = lineColor;
        this.dotColor = dotColor;
        this.labelColor = labelColor;
        dotPaint.setColor(dotColor);
        linePaint.setColor(lineColor);
        labelPaint.setColor(labelColor);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ending rather than cancelling jumps percentage to its end value 1, so a reattached view
        // shows the full chart.
        if(animator.isRunning())
            animator.end();
        super.onDetachedFromWindow();
    }

    /**
     * range and offset set the vertical scale: y is the line area bottom minus (value - offset) /
     * range times its height, so with offset 10 and range 20 a value of 20 sits halfway up.
     */
    public void setData(float[] temperatures, float[] lowTemperatures, String[] highLabels, String[] lowLabels,
                        float range, float offset, boolean fillEnabled, boolean showMinLabel) {
        this.highLabels = highLabels;
        this.temperatures = temperatures;
        this.lowLabels = lowLabels;
        this.lowValues = lowTemperatures;
        this.valueRange = range;
        this.valueOffset = offset;
        this.fillEnabled = fillEnabled;
        this.showMinLabel = showMinLabel;

        // Before measurement the layout rectangles would be empty; onSizeChanged calls updatePaths
        // once the view has a size.
        if (getWidth() > 0)
            updatePaths();

    }


    void updatePaths() {
        // Returns before building geometry until data has been set; lowValues and lowLabels are
        // read further on, and both series need at least one value so their sorted copies can be
        // indexed.
        if(temperatures == null || highLabels == null) return;
        if(temperatures.length != temperatures.length) return;

        float saveOffset = 0;

        float[] sortedTem = temperatures.clone();
        Arrays.sort(sortedTem);

        float minValue = sortedTem[0];
        float maxValue = sortedTem[sortedTem.length - 1];

        // Label geometry comes from the font: spacing (1.3 line heights) lifts labels above their
        // points, and bottomPadding is the distance from a text's vertical centre to its baseline,
        // e.g. ascent -20 and descent 5 give 25/2 - 5 = 7.5.
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;
        float topPadding = textHeight  / 2f;
        float spacing = textHeight * 1.3f;
        float bottomPadding = (labelPaint.getFontMetrics().descent - labelPaint.getFontMetrics().ascent)/2f - labelPaint.getFontMetrics().descent;

        chartBounds = new RectF(getPaddingLeft() + 0, getPaddingTop() + 0,
                getWidth() - getPaddingRight() - 0, getHeight() - getPaddingBottom() - 0);

        // Shrinks by dotRadius in each dimension and recentres, leaving dotRadius/2 on every side
        // so dots at the edges are not cut off.
        RectF dataBounds = new RectF(0, 0, chartBounds.width() - dotRadius,
                chartBounds.height() - dotRadius);
        dataBounds.offset(chartBounds.centerX() - dataBounds.centerX(), chartBounds.centerY() - dataBounds.centerY());

        // Top is pushed down by spacing + topPadding to keep room for captions above the highest
        // point; bottom is lifted by another half dot radius.
        RectF lineBounds = new RectF(dataBounds.left, dataBounds.top + spacing + topPadding,
                dataBounds.right, dataBounds.bottom - dotRadius / 2f);
        highPath.rewind();
        int numPoints = temperatures.length;
        highLabelBounds.clear();
        highPoints.clear();
        for (int i = 0; i < numPoints; i++) {
            // x does not depend on view width: with pointSpacing 100 and density 2, points land at
            // 50, 152 and 254, each centred in its slot.
            float pX = pointSpacing * i + pointSpacing / 2f + i * density;
            // Values outside offset..offset+range land above or below the line area, since nothing
            // clamps them.
            float pY = lineBounds.bottom -  (temperatures[i] - valueOffset) / valueRange * lineBounds.height();
            highPoints.add(new PointF(pX, pY));
            if (i == 0) {
                highPath.moveTo(pX, pY + saveOffset);
            } else {
                highPath.lineTo(pX, pY + saveOffset);
            }

            float labelY, labelX, labelPadding;
            labelX = pX;
            labelPadding = -0;
            // The caption baseline sits spacing above the point, shifted by bottomPadding.
            labelY = pY + bottomPadding - spacing;

            float w = labelPaint.measureText(highLabels[i]) / 2;
            // Built centred on labelX with half width w, then moved right by w so its left edge
            // starts at the point's x.
            RectF labelBounds = new RectF(labelX - labelPadding - w, labelY  - topPadding / 4f, labelX + labelPadding  + w, labelY + topPadding);
            labelBounds.offset(w, 0);

            highLabelBounds.add(labelBounds);

        }
        //LOW INDEX PATHS

        float[] sortedLoTem = lowValues.clone();
        Arrays.sort(sortedTem);

        float lowMinValue = sortedLoTem[0];
        float lowMaxValue = sortedLoTem[sortedLoTem.length - 1];

        chartBounds = new RectF(getPaddingLeft() + 0, getPaddingTop() + 0,
                getWidth() - getPaddingRight() - 0, getHeight() - getPaddingBottom() - 0);

        dataBounds = new RectF(0, 0, chartBounds.width() - dotRadius,
                chartBounds.height() - dotRadius);
        dataBounds.offset(chartBounds.centerX() - dataBounds.centerX(), chartBounds.centerY() - dataBounds.centerY());

        lineBounds = new RectF(dataBounds.left, dataBounds.top + spacing + topPadding,
                dataBounds.right, dataBounds.bottom - dotRadius / 2f);

        lowPath.rewind();
        numPoints = lowValues.length;
        lowLabelBounds.clear();
        lowPoints.clear();
        for (int i = 0; i < numPoints; i++) {
            float pX = pointSpacing * i + pointSpacing / 2f + i * density;

            // Uses the same offset and range as the main series, so both lines share one vertical
            // scale.
            float pY = lineBounds.bottom -  (lowValues[i] - valueOffset) / valueRange * lineBounds.height();
            lowPoints.add(new PointF(pX, pY));
            if (i == 0) {
                lowPath.moveTo(pX, pY + saveOffset);
            } else {
                lowPath.lineTo(pX, pY + saveOffset);
            }

            float labelY, labelX, labelPadding;
            labelX = pX;
            labelPadding = -0;
            labelY = pY + bottomPadding - spacing;

            float w = lowLabelPaint.measureText(lowLabels[i]) / 2;
            RectF labelBounds = new RectF(labelX - labelPadding - w, labelY - topPadding / 4f, labelX + labelPadding  + w, labelY + topPadding);
            labelBounds.offset(w, 0);
            lowLabelBounds.add(labelBounds);
        }

        // The fill starts as a copy of the main line; with fill on, it walks back along the low
        // points from last to first, so closing it encloses the band between the two lines.
        fillPath.rewind();
        fillPath.addPath(highPath);
        getHeight();
        if (fillEnabled) {
            for (int i = lowPoints.size() - 1; i >= 0; i--) {
                fillPath.lineTo(lowPoints.get(i).x, lowPoints.get(i).y);
            }
        }
        // Without fill, the close joins the last main point straight back to the first.
        fillPath.close();
        invalidate();
    }

    boolean hasItems(List list) {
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
        // Both checks fail until setData and a sized updatePaths have run, so an unlaid-out or
        // empty view draws nothing.
        if(!hasValues(temperatures) || !hasItems(highLabelBounds)) return;

        // The clip is set in view coordinates before the translate, so the reveal sweeps across
        // the visible view: percentage 0.5 on a 400px view shows x 0 to 200 whatever the scroll.
        clipRect.set(0,0,(int)(getWidth()* percentage), getHeight());
        canvas.clipRect(clipRect);
        canvas.save();
        // Everything after this is drawn in the content coordinates built by updatePaths.
        canvas.translate(translateX, 0);

        for (int i = 1; i < highPoints.size() - 1; i++) {
            PointF point = highPoints.get(i);
        }

        if (fillEnabled)
            canvas.drawPath(fillPath, fillPaint);
        // The stroked line follows the main series; the low series shows only as the lower edge of
        // the fill when fill is on.
        canvas.drawPath(highPath, linePaint);

        for (int i = 0; i < temperatures.length; i++) {
            PointF point = highPoints.get(i);

            // Full opacity is restored for each dot because the highlight below lowers dotPaint's
            // alpha.
            dotPaint.setAlpha(255);
            canvas.drawCircle(point.x, point.y, dotRadius, dotPaint);

            //Highlight max or min
            if ((temperatures[i] == valueOffset + valueRange && !showMinLabel) ||  (showMinLabel && temperatures[i] == valueOffset )) {
                // Reached when the value exactly equals the top of the scale, or its bottom when
                // showMinLabel is set, so callers must pass the data extreme itself as offset or
                // offset + range; a translucent circle 1.3 times the dot radius is drawn over the
                // dot.
                dotPaint.setAlpha(150);
                canvas.drawCircle(point.x, point.y, (float) (dotRadius *1.3), dotPaint);
            }

            //Draw High Label
            RectF highLabelBounds = this.highLabelBounds.get(i);

            Rect textBounds = new Rect();
            // Measures only the label's own characters, not the degree sign, and uses half that
            // height to drop the baseline so the text sits centred on the dot.
            labelPaint.getTextBounds(highLabels[i] + "°", 0, highLabels[i].length(), textBounds);
            int textHalfHeight =  textBounds.height()  / 2;

            canvas.drawText(highLabels[i] + "°", point.x,  point.y + textHalfHeight, labelPaint);

            // The max caption goes above the dot, at the vertical centre of its label rectangle,
            // whether or not showMinLabel is set.
            if (temperatures[i] == valueOffset + valueRange) {
                canvas.drawText(getResources().getString(R.string.max_temperature_string), point.x,  highLabelBounds.centerY(), labelPaint);
            }

            // The min caption uses the same spot, and only when showMinLabel is set.
            if (temperatures[i] == valueOffset && showMinLabel) {
                canvas.drawText(getResources().getString(R.string.min_temperature_string), point.x,  highLabelBounds.centerY(), labelPaint);
            }
        }

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the geometry for the new size, since every y position depends on the height.
        updatePaths();
        // Vertical gradient running from the top padding to the view bottom, placed at half the
        // new width in view coordinates.
        Shader shader = new LinearGradient(w/2f, getPaddingTop() , w/2f, getHeight(), ContextCompat.getColor(getContext(),R.color.alert_color_3), ContextCompat.getColor(getContext(),R.color.blue_color), Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);
        // Alpha is set again after the shader so the fill stays translucent.
        fillPaint.setAlpha(150);
    }

    /**
     * Setter target for the animator; each frame redraws with a wider clip.
     */
    public void setChartPercentage(float percentage) {
        this.percentage = percentage;
        invalidate();
    }
}
