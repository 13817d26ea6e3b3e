// Stand-in for GraphView 3.x: keeps its series and labels and draws each series as a line
// between the bounds of its points, with the labels its formatter gives.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends LinearLayout {
    private final GraphViewStyle style = new GraphViewStyle();
    private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    private CustomLabelFormatter formatter;
    private String title;
    private String[] verticalLabels;
    private Double manualMax, manualMin;
    private boolean scrollable, scalable;

    public GraphView(Context context, String title) {
        super(context);
        this.title = title;
        // Takes the space of the container it is added to, so its line and labels have room.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public static class GraphViewData {
        public final double valueX, valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    public GraphViewStyle getGraphViewStyle() { return style; }
    public void setCustomLabelFormatter(CustomLabelFormatter formatter) { this.formatter = formatter; }
    /**
     * Both flags are stored but never read, so unlike GraphView 3.x this stub neither scrolls nor
     * zooms.
     */
    public void setScrollable(boolean scrollable) { this.scrollable = scrollable; }
    public void setScalable(boolean scalable) { this.scalable = scalable; }
    public void setTitle(String title) { this.title = title; }
    public void setVerticalLabels(String[] labels) { verticalLabels = labels; }

    public void setManualYAxisBounds(double max, double min) {
        manualMax = max;
        manualMin = min;
    }

    public void addSeries(GraphViewSeries s) {
        series.add(s);
        invalidate();
    }

    public List<GraphViewSeries> getSeries() {
        return series;
    }

    /**
     * Draws only the title, one vertical label, the first horizontal label and the lines between
     * points, without the grid and further labels GraphView 3.x draws; gridColor is never read.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (GraphViewSeries s : series)
            for (GraphViewData d : s.values) {
                minX = Math.min(minX, d.valueX); maxX = Math.max(maxX, d.valueX);
                minY = Math.min(minY, d.valueY); maxY = Math.max(maxY, d.valueY);
            }
        if (manualMax != null) { maxY = manualMax; minY = manualMin; }
        if (minX > maxX) return;
        float w = getWidth(), h = getHeight();
        Paint paint = new Paint();
        paint.setTextSize(style.textSize);
        paint.setColor(style.verticalLabelsColor);
        if (title != null) canvas.drawText(title, 0, style.textSize, paint);
        // Only the first vertical label is drawn, where GraphView 3.x spreads them along the axis.
        String top = verticalLabels != null && verticalLabels.length > 0 ? verticalLabels[0] : label(maxY, false);
        canvas.drawText(top == null ? "" : top, 0, 2 * style.textSize, paint);
        paint.setColor(style.horizontalLabelsColor);
        String first = label(minX, true);
        canvas.drawText(first == null ? "" : first, 0, h, paint);
        for (GraphViewSeries s : series) {
            paint.setColor(s.style.color);
            paint.setStrokeWidth(s.style.thickness);
            for (int i = 1; i < s.values.length; i++)
                canvas.drawLine(x(s.values[i - 1], minX, maxX, w), y(s.values[i - 1], minY, maxY, h),
                        x(s.values[i], minX, maxX, w), y(s.values[i], minY, maxY, h), paint);
        }
    }

    private String label(double value, boolean isValueX) {
        String s = formatter == null ? null : formatter.formatLabel(value, isValueX);
        return s != null ? s : String.valueOf(value);
    }

    private static float x(GraphViewData d, double min, double max, float w) {
        return max == min ? 0 : (float) ((d.valueX - min) / (max - min) * w);
    }

    private static float y(GraphViewData d, double min, double max, float h) {
        return max == min ? h / 2 : (float) (h - (d.valueY - min) / (max - min) * h);
    }
}
