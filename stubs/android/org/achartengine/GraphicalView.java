// Stand-in for achartengine's GraphicalView (chart library): draws a doughnut chart, one ring per
// category, each value an arc in its series renderer's colour, sweeps proportional to the values.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {
    private final MultipleCategorySeries series;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The view is built straight from the series and renderer and only from within this package,
     * unlike achartengine, whose public constructor takes a context and a chart object.
     */
    GraphicalView(Context context, MultipleCategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }
        int categories = series.getCategoriesCount();
        float radius = Math.min(getWidth(), getHeight()) * 0.45f * renderer.getScale();
        float ring = radius / 2 / Math.max(categories, 1);
        paint.setStrokeWidth(ring);
        for (int c = 0; c < categories; c++) {
            double[] values = series.getValues(c);
            double total = 0;
            for (double value : values) {
                total += value;
            }
            float r = radius - ring * (c + 0.5f);
            RectF oval = new RectF(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
            float angle = renderer.getStartAngle();
            for (int i = 0; i < values.length; i++) {
                float sweep = (float) (360 * values[i] / total);
                paint.setColor(renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
                canvas.drawArc(oval, angle, sweep, false, paint);
                angle += sweep;
            }
        }
    }
}
