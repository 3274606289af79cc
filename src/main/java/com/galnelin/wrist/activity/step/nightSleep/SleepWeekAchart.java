package com.galnelin.wrist.activity.step.nightSleep;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnelin.wrist.R;
import com.galnelin.wrist.util.DayStatisticsUtil;
import com.galnelin.wrist.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws a seven-column stacked bar chart of one week of sleep time into the given layout, and
 * replaces any views the layout already held.
 */
public class SleepWeekAchart {

    public GraphicalView chart;

    private Context context;

    private String title = "Signal Strength";

    private XYSeries series;

    private XYMultipleSeriesDataset mDataset;

    private XYMultipleSeriesRenderer renderer;

    private List<DayStatisticsUtil> list;

    public SleepWeekAchart(Context context, LinearLayout layout, double maxTime, List<DayStatisticsUtil> list) {

        this.context = context;
        this.list = list;

        // The number of titles sets how many series buildBarDataset builds. So values must hold
        // two arrays, and buildBarRenderer is given two colors to match.
        String seriesTitles[] = {"", ""};

        List<double[]> values = new ArrayList<>();
        // This is the background series. It fills every column to maxTime, so each day shows a
        // full-height track with the measured time drawn over it.
        values.add(new double[]{maxTime, maxTime, maxTime, maxTime, maxTime, maxTime, maxTime});

        if (this.list != null && !this.list.isEmpty()) {
            double[] doubles = new double[]{0, 0, 0, 0, 0, 0, 0};

            // Weekday 7 goes in the first column and weekdays 1 to 6 follow, so the week starts on
            // day 7. Weekdays outside 1..7 are dropped, a day with no entry stays 0, and if a
            // weekday repeats, the last entry wins.
            for (int i = 0; i < this.list.size(); i++) {
                if (this.list.get(i).getWeekDay() == 7) {
                    doubles[0] = this.list.get(i).getTime();
                } else if (this.list.get(i).getWeekDay() == 1) {
                    doubles[1] = this.list.get(i).getTime();
                } else if (this.list.get(i).getWeekDay() == 2) {
                    doubles[2] = this.list.get(i).getTime();
                } else if (this.list.get(i).getWeekDay() == 3) {
                    doubles[3] = this.list.get(i).getTime();
                } else if (this.list.get(i).getWeekDay() == 4) {
                    doubles[4] = this.list.get(i).getTime();
                } else if (this.list.get(i).getWeekDay() == 5) {
                    doubles[5] = this.list.get(i).getTime();
                } else if (this.list.get(i).getWeekDay() == 6) {
                    doubles[6] = this.list.get(i).getTime();
                }
            }
            values.add(doubles);
        } else {
            // A null or empty list still needs a second series, so the dataset keeps two series to
            // match the two renderers.
            values.add(new double[]{0, 0, 0, 0, 0, 0, 0});
        }

        // Index 0 colors the background series and index 1 colors the measured series.
        // buildBarRenderer replaces both with the empty-data color when the list is null or empty.
        int[] colors = new int[]{context.getResources().getColor(R.color.viewNightEmptyDataStatisticsColo), context.getResources().getColor(R.color.runCircleProgress)};

        series = new XYSeries(title);
        mDataset = new XYMultipleSeriesDataset();

        mDataset.addSeries(series);

        int color = context.getResources().getColor(R.color.runCircleProgress);
        PointStyle style = PointStyle.CIRCLE;

        // this.list must be assigned before this call, because buildBarRenderer reads it to choose
        // colors.
        renderer = buildBarRenderer(colors);

        // Only the measured series prints its values. Index 1 exists because two colors were
        // passed in.
        renderer.getSeriesRendererAt(1).setDisplayChartValues(true);

        renderer.setXLabelsColor(context.getResources().getColor(R.color.rePwdFont));

        // Bars sit at x 1..7, so the range 0.5..7.5 leaves half a slot on either side. Times above
        // maxTime run past the top of the axis. The two zero colors are fully transparent ARGB,
        // which hides the axes and labels.
        setChartSettings(renderer, "", "X", "Y", 0.5, 7.5, 0, maxTime, 0, 0);

        chart = ChartFactory.getBarChartView(context, buildBarDataset(seriesTitles, values),
                renderer, BarChart.Type.STACKED);

        layout.removeAllViews();
        layout.addView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * Builds an XY multiple series renderer.
     *
     * @param color the series rendering color
     * @param style the series point style
     * @return the XY multiple series renderers
     */
    protected XYMultipleSeriesRenderer buildRenderer(int color, PointStyle style, boolean fill) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(color);
        r.setPointStyle(style);
        r.setFillPoints(fill);
        r.setLineWidth(3);
        renderer.addSeriesRenderer(r);
        return renderer;
    }

    /**
     * Builds a bar multiple series dataset using the provided values.
     *
     * @param titles the series titles
     * @param values the values
     * @return the XY multiple bar dataset
     */
    protected XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
        // If values holds fewer arrays than there are titles, values.get(i) throws. toXYSeries
        // numbers points from x = 1, which lines up with the x text labels.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            CategorySeries series = new CategorySeries(titles[i]);
            double[] v = values.get(i);
            int seriesLength = v.length;
            for (int k = 0; k < seriesLength; k++) {
                series.add(v[k]);
            }
            dataset.addSeries(series.toXYSeries());
        }
        return dataset;
    }

    /**
     * Builds a bar multiple series renderer to use the provided colors.
     *
     * @param colors the series renderers colors
     * @return the bar multiple series renderer
     */
    protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setAxisTitleTextSize(16);
        renderer.setChartTitleTextSize(20);
        renderer.setLabelsTextSize(15);
        renderer.setLegendTextSize(15);
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setChartValuesTextSize(20);
            // With a null or empty list, every series is painted in the empty-data color, so only
            // the tracks show.
            if ((this.list != null && !this.list.isEmpty())) {
                r.setColor(colors[i]);
            } else {
                r.setColor(context.getResources().getColor(R.color.viewNightEmptyDataStatisticsColo));
            }
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    /**
     * Sets a few of the series renderer settings.
     *
     * @param renderer  the renderer to set the properties to
     * @param title     the chart title
     * @param xTitle    the x axis title
     * @param yTitle    the y axis title
     * @param xMin      the minimum value on the x axis
     * @param xMax      the maximum value on the x axis
     * @param yMin      the minimum value on the y axis
     * @param yMax      the maximum value on the y axis
     * @param axesColor the axes color
     * @param labelsColor the labels color
     */
    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
                                    String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
                                    int labelsColor) {

        renderer.setApplyBackgroundColor(true);
        // Alpha 0 makes the margins transparent.
        renderer.setMarginsColor(Color.argb(0, 1, 1, 1));
        renderer.setBackgroundColor(Color.TRANSPARENT);

        renderer.setXTitle(xTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        // Setting zero automatic x labels means only the weekday text labels added below appear.
        renderer.setXLabels(0);

        renderer.setXTitle("");

        // ToolUtil.weeks needs at least seven entries. The label at x = week + 1 lines up with the
        // bar columns, so weeks[0] names the column holding weekday 7.
        for (int week = 0; week < 7; week++) {
            renderer.addXTextLabel(week + 1, ToolUtil.weeks[week]);
        }

        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setYTitle(yTitle);
        renderer.setYLabels(0);

        renderer.setYTitle("");

        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setAxesColor(axesColor);
        renderer.setAxisTitleTextSize(20);
        renderer.setLabelsColor(labelsColor);
        renderer.setLabelsTextSize(20);
        renderer.setShowGrid(false);
        renderer.setGridColor(Color.GRAY);

        renderer.setPointSize(7f);
        renderer.setShowLegend(false);
        // Turning off zoom and pan keeps the fixed 0.5..7.5 and 0..maxTime ranges.
        renderer.setZoomEnabled(false, false);
        renderer.setPanEnabled(false, false);

        renderer.setFitLegend(true);
        // 设置柱形宽度
        renderer.setBarWidth(40f);
    }

    /**
     * Updates the chart.
     */
    private void updateChart() {

        // The series is detached before it is cleared. With a null or empty list it stays detached
        // and the chart is not redrawn.
        mDataset.removeSeries(series);
        series.clear();

        if (this.list != null && !this.list.isEmpty()) {
            for (DayStatisticsUtil da : this.list) {
                series.add(da.getWeekDay() - 1, da.getTime());
            }
            mDataset.addSeries(series);
            chart.invalidate();
        }

    }

}
