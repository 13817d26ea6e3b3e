// Stand-in for GraphView 3.x's data series.
package com.jjoe64.graphview;

/**
 * Has no appendData or resetData, so a series keeps the points it was built with.
 */
public class GraphViewSeries {
    final String description;
    final GraphViewSeriesStyle style;
    final GraphView.GraphViewData[] values;

    public GraphViewSeries(GraphView.GraphViewData[] values) {
        this(null, null, values);
    }

    public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
        this.description = description;
        this.style = style == null ? new GraphViewSeriesStyle() : style;
        this.values = values;
    }

    public GraphViewSeriesStyle getStyle() {
        return style;
    }

    public GraphView.GraphViewData[] getValues() {
        return values;
    }

    public static class GraphViewSeriesStyle {
        public int color = 0xff0077cc;
        public int thickness = 3;

        public GraphViewSeriesStyle() {
        }

        public GraphViewSeriesStyle(int color, int thickness) {
            this.color = color;
            this.thickness = thickness;
        }
    }
}
