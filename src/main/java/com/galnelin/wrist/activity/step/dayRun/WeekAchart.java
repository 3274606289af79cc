/*
 * Builds a seven-day stacked bar chart of step counts and places it in a given LinearLayout,
 * replacing anything already there. The constructor turns the DayStatisticsUtil list into two rows
 * of values. One row holds maxY for every day as a full-height background track, and the other
 * holds the steps for each weekday. The helper methods then build the renderers, axis settings and
 * dataset before the chart view is created. The list field must be set before buildBarRenderer
 * runs, because that method reads it to choose between real colors and the empty-data color.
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

public class WeekAchart {
	private Context context;
	private List<DayStatisticsUtil> list;

	public GraphicalView chart;
	private XYMultipleSeriesDataset mDataset;

	private XYSeries series;
	private String title = "Signal Strength";

	private XYMultipleSeriesRenderer renderer;

	/**
	 * maxY is both the top of the Y axis and the height of every background bar, so those bars
	 * fill the whole plot height.
	 */
	public WeekAchart(Context context, LinearLayout chartSerialing, double maxY,
			List<DayStatisticsUtil> list) {
		this.context = context;
		this.list = list;

		// Two titles make buildBarDataset create two series, matching the two rows added to values
		// below.
		String[] titles = new String[] { "", "" };
		List<double[]> values = new ArrayList<double[]>();
		values.add(new double[] { maxY, maxY, maxY, maxY, maxY, maxY, maxY });

		if (list == null || list.isEmpty()) {
			values.add(new double[] { 0, 0, 0, 0, 0, 0, 0 });
		} else {
			// Weekday 7 goes to slot 0 and weekdays 1 to 6 go to slots 1 to 6. For example, an
			// entry with getWeekDay() 7 and 5000 steps becomes the first bar. A repeated weekday
			// keeps the last entry, and a value outside 1 to 7 is skipped, so its slot stays 0.
			double[] steps = { 0, 0, 0, 0, 0, 0, 0 };

			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getWeekDay() == 7) {
					steps[0] = list.get(i).getStep();
				} else if (list.get(i).getWeekDay() == 1) {
					steps[1] = list.get(i).getStep();
				} else if (list.get(i).getWeekDay() == 2) {
					steps[2] = list.get(i).getStep();
				} else if (list.get(i).getWeekDay() == 3) {
					steps[3] = list.get(i).getStep();
				} else if (list.get(i).getWeekDay() == 4) {
					steps[4] = list.get(i).getStep();
				} else if (list.get(i).getWeekDay() == 5) {
					steps[5] = list.get(i).getStep();
				} else if (list.get(i).getWeekDay() == 6) {
					steps[6] = list.get(i).getStep();
				}
			}
			values.add(steps);
		}

		// Index 0 colors the background row and index 1 colors the step row, in the same order as
		// values.
		int colors[] = {
				context.getResources().getColor(
						R.color.viewNightEmptyDataStatisticsColo),
				context.getResources().getColor(
						R.color.runStepStatisticsSelete) };

		series = new XYSeries(title);
		mDataset = new XYMultipleSeriesDataset();
		mDataset.addSeries(series);

		int color = context.getResources().getColor(
				R.color.runStepStatisticsSelete);
		PointStyle style = PointStyle.CIRCLE;

		renderer = WeekAchart.this.buildBarRenderer(colors);

		// Only the step series, at index 1, prints its values on the bars.
		renderer.getSeriesRendererAt(1).setDisplayChartValues(true);

		renderer.setXLabelsColor(context.getResources().getColor(
				R.color.rePwdFont));

		// X runs from 0.5 to 7.5, so the bars at x 1 to 7 get half a unit of space at each edge.
		// Passing 0 for the axis and label colors makes them fully transparent.
		WeekAchart.this.setChartSettings(renderer, "", "X", "Y", 0.5, 7.5, 0,
				maxY, 0, 0);

		// 柱形图
		chart = ChartFactory.getBarChartView(context, buildBarDataset(titles, values),
				renderer, BarChart.Type.STACKED);

		// Clearing the container first keeps a rebuilt chart from being added beside an earlier
		// one.
		chartSerialing.removeAllViews();
		chartSerialing.addView(chart, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Creates a renderer holding one line series with width 3, the given color and point style,
	 * and filled points when fill is true.
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int color, PointStyle style,
			boolean fill) {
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
			// With no data both series get the empty-data color, so the chart shows only
			// background tracks in a single color.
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
		int length = titles.length;
		// values needs at least as many rows as titles, or get(i) throws. toXYSeries gives the
		// k-th value the x position k+1, so seven values land on x 1 to 7, under the text labels
		// added in setChartSettings.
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

	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title,
			String xTitle, String yTitle, double xMin, double xMax, double yMin,
			double yMax, int axesColor, int labelsColor) {

		renderer.setChartTitle(title);
		renderer.setApplyBackgroundColor(true);
		// An alpha of 0 makes the margin area transparent, matching the transparent background.
		renderer.setMarginsColor(Color.argb(0, 1, 1, 1));		
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setXTitle(xTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		// Zero automatic X labels leaves only the seven text labels added below. ToolUtil.weeks
		// needs at least seven entries, and index 0 is placed at x 1.
		renderer.setXLabels(0);
		renderer.setXTitle("");
		
		for(int i=0; i<7; i++){
			renderer.addXTextLabel(i + 1, ToolUtil.weeks[i]);
		}
		
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setYTitle(yTitle);
		// Zero Y labels hides the step scale entirely.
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
		// Zoom and pan are turned off on both axes, so the fixed 0.5 to 7.5 range stays in view.
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		renderer.setFitLegend(true);
		renderer.setBarWidth(40f);

	}
}
