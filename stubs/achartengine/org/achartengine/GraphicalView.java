/*
 * A small working replacement of the AChartEngine charting library (not served by any registry):
 * the series and renderer classes keep what the app sets, and GraphicalView draws the line and
 * stacked bar charts from them.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * Draws a line chart (each series a polyline with its points) or a stacked bar chart (the series
 * at the same x drawn over each other in order) within the renderer's axis ranges.
 */
public class GraphicalView extends View {

    private static final float MARGIN = 30;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final boolean bars;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, boolean bars) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.bars = bars;
    }

    /** Where x falls across the plot. */
    float toX(double x) {
        double span = renderer.getXAxisMax() - renderer.getXAxisMin();
        double f = span == 0 ? 0.5 : (x - renderer.getXAxisMin()) / span;
        return (float) (MARGIN + f * (getWidth() - 2 * MARGIN));
    }

    /** Where y falls up the plot. */
    float toY(double y) {
        double span = renderer.getYAxisMax() - renderer.getYAxisMin();
        double f = span == 0 ? 0 : (y - renderer.getYAxisMin()) / span;
        return (float) (getHeight() - MARGIN - f * (getHeight() - 2 * MARGIN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }
        float bottom = getHeight() - MARGIN;
        if (renderer.getAxesColor() != 0) {
            paint.setColor(renderer.getAxesColor());
            canvas.drawLine(MARGIN, bottom, getWidth() - MARGIN, bottom, paint);
            canvas.drawLine(MARGIN, MARGIN, MARGIN, bottom, paint);
        }
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(renderer.getXLabelsColor());
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            canvas.drawText(label.getValue(), toX(label.getKey()), getHeight() - MARGIN / 4, paint);
        }
        int n = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
        for (int s = 0; s < n; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            SimpleSeriesRenderer r = renderer.getSeriesRendererAt(s);
            paint.setColor(r.getColor());
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = toX(series.getX(i)), y = toY(series.getY(i));
                if (bars) {
                    float half = (renderer.getBarWidth() > 0 ? renderer.getBarWidth() : 20) / 2;
                    canvas.drawRect(x - half, Math.min(y, bottom), x + half, bottom, paint);
                } else {
                    if (i > 0) {
                        paint.setStrokeWidth(r instanceof XYSeriesRenderer ? ((XYSeriesRenderer) r).getLineWidth() : 1);
                        canvas.drawLine(toX(series.getX(i - 1)), toY(series.getY(i - 1)), x, y, paint);
                    }
                    canvas.drawCircle(x, y, renderer.getPointSize(), paint);
                }
                if (r.isDisplayChartValues()) {
                    paint.setTextSize(r.getChartValuesTextSize());
                    canvas.drawText(String.valueOf((long) series.getY(i)), x, y - 4, paint);
                }
            }
        }
    }
}
