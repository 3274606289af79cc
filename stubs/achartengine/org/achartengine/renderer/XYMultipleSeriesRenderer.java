/*
 * A small working replacement of the AChartEngine charting library (not served by any registry):
 * the series and renderer classes keep what the app sets, and GraphicalView draws the line and
 * stacked bar charts from them.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
    private String chartTitle = "";
    /**
     * Unset ranges stay 0 here, so a zero span puts every x at the plot's centre, unlike
     * AChartEngine, which fits an unset range to the data.
     */
    private double xMin, xMax, yMin, yMax;
    private int axesColor = Color.GRAY;
    private int labelsColor = Color.GRAY;
    private int xLabelsColor = Color.GRAY;
    private int gridColor = Color.GRAY;
    private int backgroundColor = Color.TRANSPARENT;
    private boolean applyBackgroundColor;
    private boolean showGrid;
    private float labelsTextSize = 10;
    private float chartTitleTextSize = 15;
    private float pointSize = 3;
    private float barWidth = -1;

    public void addSeriesRenderer(SimpleSeriesRenderer r) {
        renderers.add(r);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public void setChartTitle(String title) { chartTitle = title; }
    public String getChartTitle() { return chartTitle; }
    public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
    public float getChartTitleTextSize() { return chartTitleTextSize; }
    /**
     * Axis titles are dropped in this stub and never drawn, unlike AChartEngine, which draws them
     * beside the axes.
     */
    public void setXTitle(String title) { }
    public void setYTitle(String title) { }
    public void setAxisTitleTextSize(float size) { }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public void setLegendTextSize(float size) { }
    public void setXAxisMin(double v) { xMin = v; }
    public double getXAxisMin() { return xMin; }
    public void setXAxisMax(double v) { xMax = v; }
    public double getXAxisMax() { return xMax; }
    public void setYAxisMin(double v) { yMin = v; }
    public double getYAxisMin() { return yMin; }
    public void setYAxisMax(double v) { yMax = v; }
    public double getYAxisMax() { return yMax; }
    public void setAxesColor(int color) { axesColor = color; }
    public int getAxesColor() { return axesColor; }
    public void setLabelsColor(int color) { labelsColor = color; }
    public int getLabelsColor() { return labelsColor; }
    public void setXLabelsColor(int color) { xLabelsColor = color; }
    public int getXLabelsColor() { return xLabelsColor; }
    public void setGridColor(int color) { gridColor = color; }
    public int getGridColor() { return gridColor; }
    public void setShowGrid(boolean show) { showGrid = show; }
    public boolean isShowGrid() { return showGrid; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
    /**
     * Margin, legend, zoom and pan settings are ignored in this stub, while AChartEngine applies
     * them to the chart view.
     */
    public void setMarginsColor(int color) { }
    public void setXLabels(int count) { }
    public void setYLabels(int count) { }
    public void setYLabelsAlign(Paint.Align align) { }
    public void setZoomEnabled(boolean x, boolean y) { }
    public void setPanEnabled(boolean x, boolean y) { }
    public void setShowLegend(boolean show) { }
    public void setFitLegend(boolean fit) { }
    public void setPointSize(float size) { pointSize = size; }
    public float getPointSize() { return pointSize; }
    public void setBarWidth(float width) { barWidth = width; }
    public float getBarWidth() { return barWidth; }
}
