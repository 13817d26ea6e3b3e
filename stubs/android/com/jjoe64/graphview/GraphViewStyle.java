// Stand-in for GraphView 3.x's style: colours and text size of the labels.
package com.jjoe64.graphview;

public class GraphViewStyle {
    int gridColor, horizontalLabelsColor, verticalLabelsColor;
    float textSize = 20;

    public void setGridColor(int color) { gridColor = color; }
    public void setHorizontalLabelsColor(int color) { horizontalLabelsColor = color; }
    public void setVerticalLabelsColor(int color) { verticalLabelsColor = color; }
    public void setTextSize(float size) { textSize = size; }
}
