/*
 * Draws a month's step totals as six stacked bars in an AChartEngine chart placed in the given
 * layout. The constructor adds each entry's steps to a bucket chosen by day of month and pairs
 * those sums with a constant series of maxY values. Both series go to buildBarDataset and
 * buildBarRenderer, and setChartSettings then fixes the axes and labels each bar from
 * ToolUtil.days. The first series, in the empty-data color, reaches full height at every position,
 * while the second carries the bucket totals with their values printed.
 */
package com.galnelin.wrist.activity.step.dayRun;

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

public class MonthAchart {
	public GraphicalView chart;
	private String title = "Signal Strength";
	private XYSeries series;
	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer renderer;
	private Context context;
	private List<DayStatisticsUtil> list;

	public MonthAchart(Context context, LinearLayout layout, double maxY,
			List<DayStatisticsUtil> list) {

		this.context = context;
		this.list = list;
		// Two titles make buildBarDataset read exactly two arrays from values: the maxY row first,
		// then the bucket sums.
		String[] strs = new String[] { "", "" };
		List<double[]> values = new ArrayList<double[]>();
		double[] max = new double[] { maxY, maxY, maxY, maxY, maxY, maxY };
		values.add(max);
		if (list != null && !list.isEmpty()) {
			// Sum the steps into six five-day buckets of the month
			double[] value = new double[] { 0, 0, 0, 0, 0, 0 };
			for (DayStatisticsUtil set : list) {
				// Buckets are days 1–5, 6–10, 11–15, 16–20, 21–25 and 26–31, and a day of 0 or
				// above 31 matches none, so its steps are dropped. Example: day 12 with 800 steps
				// adds 800 to value[2].
				int day = set.getMonthDay();
				if (day > 0 && day < 6) {
					value[0] += set.getStep();
				} else if (day > 5 && day < 11) {
					value[1] += set.getStep();
				} else if (day > 10 && day < 16) {
					value[2] += set.getStep();
				} else if (day > 15 && day < 21) {
					value[3] += set.getStep();
				} else if (day > 20 && day < 26) {
					value[4] += set.getStep();
				} else if (day > 25 && day < 32) {
					value[5] += set.getStep();

				}
			}
			values.add(value);
		} else {
			// With no data the second series is all zeros, so only the maxY bars have height.
			double[] value = new double[] { 0, 0, 0, 0, 0, 0 };
			values.add(value);
		}
		int[] ints = new int[] {
				context.getResources().getColor(
						R.color.viewNightEmptyDataStatisticsColo),
				context.getResources().getColor(R.color.runStepStatisticsSelete) };
		series = new XYSeries(title);
		mDataset = new XYMultipleSeriesDataset();
		mDataset.addSeries(series);
		int color = context.getResources().getColor(
				R.color.runStepStatisticsSelete);
		PointStyle style = PointStyle.CIRCLE;
		// buildBarRenderer reads the list field, so that field must be set before this call, as it
		// is above.
		renderer = buildBarRenderer(ints);
		// Index 1 is the bucket-sum series, and only its values are printed on the bars; this
		// needs ints to hold two colors so two renderers exist.
		renderer.getSeriesRendererAt(1).setDisplayChartValues(true);
		renderer.setXLabelsColor(context.getResources().getColor(
				R.color.rePwdFont));
		// The x range 0.5–6.5 centers the six bars on positions 1 to 6, the same positions the
		// text labels use.
		setChartSettings(renderer, "", "", "", 0.5, 6.5, 0.0, maxY, 0, 0);
		chart = ChartFactory.getBarChartView(context,
				buildBarDataset(strs, values), renderer, BarChart.Type.STACKED);
		layout.removeAllViews();
		layout.addView(chart, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	protected XYMultipleSeriesRenderer buildRenderer(int color,
			PointStyle style, boolean fill) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(color);
		r.setPointStyle(style);
		r.setFillPoints(fill);
		r.setLineWidth(3);
		renderer.addSeriesRenderer(r);
		return renderer;
	}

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
			// With no data every series uses the empty-data color, so the chart shows only neutral
			// bars.
			if (list != null && !list.isEmpty()) {
				r.setColor(colors[i]);
			} else {
				r.setColor(context.getResources().getColor(
						R.color.viewNightEmptyDataStatisticsColo));
			}
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}


	protected XYMultipleSeriesDataset buildBarDataset(String[] titles,
			List<double[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// The loop count comes from titles, so values needs at least as many arrays as there are
		// titles.
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			CategorySeries series = new CategorySeries(titles[i]);
			double[] v = values.get(i);
			int seriesLength = v.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(v[k]);
			}
			// toXYSeries numbers values from 1, which puts array index k at x = k + 1 and lines
			// the bars up with the labels.
			dataset.addSeries(series.toXYSeries());
		}
		return dataset;

	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {

		renderer.setChartTitle(this.title);
		renderer.setApplyBackgroundColor(true);
		renderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		renderer.setBackgroundColor(Color.TRANSPARENT);

		renderer.setXTitle(xTitle);

		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setXLabels(0);
		renderer.setXTitle("");
		// Exactly six labels are read, so ToolUtil.days needs at least six entries; label i + 1
		// sits under bar i + 1.
		for (int i = 0; i < 6; i++) {
			renderer.addXTextLabel(i + 1, ToolUtil.days[i]);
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
		renderer.setPointSize(7);
		renderer.setShowLegend(false);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		renderer.setFitLegend(true);
		// A positive bar width replaces the width AChartEngine would otherwise compute from the
		// bar spacing.
		renderer.setBarWidth(40);
	}



}
