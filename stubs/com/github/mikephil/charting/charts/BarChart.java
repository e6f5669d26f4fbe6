// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (not served here): a View
// that draws the bars of its data sets in their colours, their legend, the enabled axes and its
// description, and grows the bars from the floor in animateY.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Only draws; unlike MPAndroidChart it takes no touch, so there is no tap highlight, drag or zoom.
 */
public class BarChart extends View {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private Description description = new Description();
    private float phase = 1f;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(update -> {
            phase = (float) update.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = paint.getTextSize();
        float left = getPaddingLeft();
        float top = getPaddingTop() + textSize;
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom() - 2 * textSize;
        float textY = getHeight() - getPaddingBottom() - textSize / 2;
        // With no data nothing but the axes and description is drawn, where MPAndroidChart shows
        // its no-data text.
        if (data != null) {
            drawBars(canvas, left, top, right, bottom);
            float x = left;
            for (BarDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor());
                canvas.drawRect(x, textY - textSize, x + textSize, textY, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(set.getLabel(), x + 1.5f * textSize, textY, paint);
                x += 2.5f * textSize + paint.measureText(set.getLabel());
            }
        }
        paint.setColor(Color.DKGRAY);
        // Each enabled axis is drawn as a bare line, with none of the labels or grid lines
        // MPAndroidChart draws by default.
        if (axisLeft.isEnabled()) {
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (axisRight.isEnabled()) {
            canvas.drawLine(right, top, right, bottom, paint);
        }
        if (xAxis.isEnabled()) {
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.getText(), right, textY, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawBars(Canvas canvas, float left, float top, float right, float bottom) {
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = 0;
        float maxY = 0;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        float floor = Float.isNaN(axisLeft.getAxisMinimum()) ? minY : axisLeft.getAxisMinimum();
        float baseValue = Math.max(floor, 0);
        float scaleX = (right - left) / (maxX - minX + 1);
        float scaleY = (bottom - top) / (maxY > floor ? maxY - floor : 1);
        float base = bottom - (baseValue - floor) * scaleY;
        float halfWidth = data.getBarWidth() * scaleX / 2;
        for (BarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (BarEntry entry : set.getEntries()) {
                float center = left + (entry.getX() - minX + 0.5f) * scaleX;
                float end = base - (entry.getY() - baseValue) * phase * scaleY;
                canvas.drawRect(center - halfWidth, Math.min(end, base), center + halfWidth, Math.max(end, base), paint);
            }
        }
    }
}
