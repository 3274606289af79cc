/*
 * Builds a single-series AChartEngine line chart of steps across a day's hours and places it in
 * the given layout, replacing any views the layout held. The constructor sets up the dataset and
 * renderer and fixes the axes at 0–23 on x and 0–maxY on y. It then creates the GraphicalView and
 * only after that calls updateChart to fill the series from the list, since updateChart
 * invalidates the chart view.
 */
package com.galnelin.wrist.activity.step.dayRun;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnelin.wrist.R;
import com.galnelin.wrist.util.DayStatisticsUtil;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class DayAchart {
	/**
	 * Public so callers can reach the view after construction; each instance creates it once.
	 */
	public GraphicalView chart;
	private String title = "Signal Strength";
	private XYSeries series;
	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer renderer;
	private Context context;
	private List<DayStatisticsUtil> list;

	public DayAchart(Context context, LinearLayout layout, double maxY,
			List<DayStatisticsUtil> list) {

		this.context = context;
		this.list = list;
		series = new XYSeries(title);
		mDataset = new XYMultipleSeriesDataset();
		mDataset.addSeries(series);
		int color = context.getResources().getColor(
				R.color.runStepStatisticsSelete);
		PointStyle style = PointStyle.CIRCLE;

		renderer = buildRenderer(color, style, true);
		// With zoom and pan disabled, any point whose time is outside 0–23 or whose steps exceed
		// maxY lies beyond the fixed visible range.
		setChartSettings(renderer, "", "", 0.0, 23.0, 0.0, maxY, 0, Color.RED);
		chart = ChartFactory.getLineChartView(context,
				mDataset, renderer);
		layout.removeAllViews();
		layout.addView(chart, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		updateChart();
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

	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String xTitle, String yTitle, double xMin, double xMax,
			double yMin, double yMax, int axesColor, int labelsColor) {
		renderer.setApplyBackgroundColor(true);
		// Alpha 0 makes the margin area fully transparent, so the layout's background shows around
		// the plot.
		renderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		renderer.setBackgroundColor(Color.TRANSPARENT);

		renderer.setXTitle(xTitle);

		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		// Zero labels hides the numeric ticks on both axes, and both axis titles are blanked as
		// well.
		renderer.setXLabels(0);
		renderer.setXTitle("");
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
	}


	private void updateChart() {
		mDataset.removeSeries(series);
		series.clear();
		// For a null or empty list the series stays detached from the dataset and the chart is not
		// invalidated.
		if (list != null && !list.isEmpty()) {
			for (DayStatisticsUtil set : list) {
				// Each entry becomes one point, with its time as x and its step count as y, in
				// list order.
				series.add(set.getTime(), set.getStep());
			}

			mDataset.addSeries(series);
			chart.invalidate();
		}

	}

}
