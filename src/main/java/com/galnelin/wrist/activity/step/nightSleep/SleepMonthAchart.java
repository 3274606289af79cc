/*
 * Draws a month of sleep as a six-bar achartengine chart inside a given LinearLayout. The
 * constructor adds each DayStatisticsUtil time to one of six day-of-month buckets. It pairs those
 * sums with a full-height series of maxTime values and passes both through buildBarRenderer,
 * setChartSettings and buildBarDataset before adding the resulting GraphicalView. The list and
 * context fields are set first because buildBarRenderer reads them to choose bar colours.
 * updateChart repeats the same bucketing as integer sums against the series and mDataset fields.
 */
package com.galnelin.wrist.activity.step.nightSleep;

import android.annotation.SuppressLint;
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

public class SleepMonthAchart {
    private XYMultipleSeriesRenderer renderer;
    public GraphicalView chart;
    private XYSeries series;
    private XYMultipleSeriesDataset mDataset;
    private String title = "Signal Strength";
    private List<DayStatisticsUtil> list;
    private Context context;

    /**
     * maxTime sets both the height of every background bar and the top of the y axis, so a bucket
     * sum above maxTime runs past the visible range. li may be null or empty, in which case the
     * data row is all zeros.
     */
    public SleepMonthAchart(Context cnt, LinearLayout layout, double maxTime, List<DayStatisticsUtil> li) {
        this.context = cnt;
        this.list = li;
        String[] titles = new String[]{"", ""};
        List<double[]> lists = new ArrayList<double[]>();
        // Row 0 is the background series: one maxTime bar per bucket.
        lists.add(new double[]{maxTime, maxTime, maxTime, maxTime, maxTime, maxTime});

        if (null != list && !list.isEmpty()) {
            double[] time = new double[]{0, 0, 0, 0, 0, 0};
            for (DayStatisticsUtil du : list) {
                int monthDay = du.getMonthDay();
                // Buckets are days 1-5, 6-10, 11-15, 16-20, 21-25 and 26-31, and any other
                // monthDay is skipped. For example, entries for day 3 (2.5), day 5 (1.0) and day
                // 28 (4.0) give time = {3.5, 0, 0, 0, 0, 4.0}.
                if (monthDay > 0 && monthDay < 6) {
                    time[0] += du.getTime();
                } else if (monthDay > 5 && monthDay < 11) {
                    time[1] += du.getTime();
                } else if (monthDay > 10 && monthDay < 16) {
                    time[2] += du.getTime();
                } else if (monthDay > 15 && monthDay < 21) {
                    time[3] += du.getTime();
                } else if (monthDay > 20 && monthDay < 26) {
                    time[4] += du.getTime();
                } else if (monthDay > 25 && monthDay < 32) {
                    time[5] += du.getTime();
                }
            }
            lists.add(time);
        } else {
            lists.add(new double[]{0, 0, 0, 0, 0, 0});
        }

        // Index order matches lists: colour 0 is for the background row and colour 1 is for the
        // data row.
        int[] colors = new int[]{cnt.getResources().getColor(R.color.viewNightEmptyDataStatisticsColo),
                cnt.getResources().getColor(R.color.runCircleProgress)};

        // series and mDataset are read only by updateChart, while the chart below is built from
        // its own dataset returned by buildBarDataset.
        series = new XYSeries(title);
        mDataset = new XYMultipleSeriesDataset();
        mDataset.addSeries(series);
        int color = cnt.getResources().getColor(R.color.runCircleProgress);
        PointStyle style = PointStyle.CIRCLE;
        renderer = buildBarRenderer(colors);
        // Only the data series shows numeric values above its bars.
        renderer.getSeriesRendererAt(1).setDisplayChartValues(true);
        renderer.setXLabelsColor(cnt.getResources().getColor(R.color.rePwdFont));
        // x runs from 0.5 to 6.5 so the six bars at x = 1..6 each get half a unit of margin. The
        // axes and labels colours are passed as 0, which is a fully transparent colour.
        setChartSettings(renderer, "", "",
                "", 0.5, 6.5, 0, maxTime,
                0, 0);
        // With the STACKED type both series are drawn at the same x positions, so each data bar
        // sits over its full-height background bar. Existing children of layout are removed before
        // the chart is added to fill it.
        chart = ChartFactory.getBarChartView(context, buildBarDataset(titles, lists), renderer, BarChart.Type.STACKED);
        layout.removeAllViews();
        layout.addView(chart, new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @SuppressLint("NewApi")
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
	/* 设置柱状统计图样式 */

    protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
        // Creates one SimpleSeriesRenderer per colour, and achartengine pairs renderer i with
        // dataset series i.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setAxisTitleTextSize(16);
        renderer.setChartTitleTextSize(20);
        renderer.setLabelsTextSize(15);
        renderer.setLegendTextSize(15);
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setChartValuesTextSize(20);
            // With no data, every series uses the empty-data colour, including the data row, so
            // the chart shows six identical bars.
            if (null != list && !list.isEmpty()) {
                r.setColor(colors[i]);
            } else {
                r.setColor(context.getResources().getColor(R.color.viewNightEmptyDataStatisticsColo));
            }

            renderer.addSeriesRenderer(r);
        }

        return renderer;
    }
	/* 展示统计表数据 */

    protected XYMultipleSeriesDataset buildBarDataset(String[] titles,
                                                      List<double[]> values) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // Loops over titles, so values needs at least titles.length rows and any extra rows are
        // ignored. CategorySeries.toXYSeries places the k-th value at x = k + 1, which is why the
        // x text labels are added at 1..6.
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
	/* 设置统计图表数据提示 */

    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
                                    String yTitle, double xMin, double xMax, double yMin, double yMax,
                                    int axesColor, int labelsColor) {

        renderer.setApplyBackgroundColor(true);
        renderer.setMarginsColor(Color.argb(0, 0x01, 0x01, 0x01));
        renderer.setBackgroundColor(Color.TRANSPARENT);

        renderer.setXTitle(xTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        // Zero automatic x labels leaves only the text labels added below, and ToolUtil.days needs
        // at least six entries.
        renderer.setXLabels(0);
        renderer.setXTitle("");
        for (int j = 0; j < 6; j++) {
            renderer.addXTextLabel(j + 1, ToolUtil.days[j]);
        }
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setYTitle(yTitle);
        // No y labels are drawn, so maxTime is never shown as a number.
        renderer.setYLabels(0);
        renderer.setYTitle("");
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setAxesColor(axesColor);
        renderer.setAxisTitleTextSize(20);
        renderer.setLabelsColor(labelsColor);
        renderer.setLabelsTextSize(20);
        renderer.setShowGrid(false);
        renderer.setGridColor(Color.GRAY);
        renderer.setPointSize(7);
        renderer.setShowLegend(false);
        // Turning zoom and pan off keeps the fixed window of 0.5-6.5 by 0-maxTime.
        renderer.setZoomEnabled(false, false);
        renderer.setPanEnabled(false, false);
        renderer.setFitLegend(true);
        renderer.setBarWidth(40);
    }

    @SuppressLint("NewApi")
    private void updateChart() {
        // series is removed and cleared first, and it is re-added only when list has data, so an
        // empty list leaves mDataset without it. The buckets match the constructor's, and
        // invalidate asks the chart view to redraw.
        mDataset.removeSeries(series);
        series.clear();
        if (null != list && !list.isEmpty()) {
            int time1 = 0;
            int time2 = 0;
            int time3 = 0;
            int time4 = 0;
            int time5 = 0;
            int time6 = 0;
            for (DayStatisticsUtil du : list) {
                int monthDay = du.getMonthDay();
                if (monthDay > 0 && monthDay < 6) {
                    time1 += du.getTime();
                } else if (monthDay > 5 && monthDay < 11) {
                    time2 += du.getTime();
                } else if (monthDay > 10 && monthDay < 16) {
                    time3 += du.getTime();
                } else if (monthDay > 15 && monthDay < 21) {
                    time4 += du.getTime();
                } else if (monthDay > 20 && monthDay < 26) {
                    time5 += du.getTime();
                } else if (monthDay > 25 && monthDay < 32) {
                    time6 += du.getTime();
                }
            }
            series.add(0, time1);
            series.add(1, time2);
            series.add(2, time3);
            series.add(3, time4);
            series.add(4, time5);
            series.add(5, time6);
            mDataset.addSeries(series);
            chart.invalidate();
        }
    }
}
