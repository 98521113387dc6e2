// Stand-in for aiCharts' ChartView: not a chart renderer. A View holding the areas, series and points it is
// given, drawing each area as a horizontal band and each pie series in it as one plain slice per point
// (optionally labelled).
package com.artfulbits.aiCharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.artfulbits.aiCharts.Base.ChartArea;
import com.artfulbits.aiCharts.Base.ChartPalette;
import com.artfulbits.aiCharts.Base.ChartPoint;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.Types.ChartTypes;

import java.util.ArrayList;
import java.util.List;

public class ChartView extends View {

	private final List<ChartArea> areas = new ArrayList<ChartArea>();
	private final List<ChartSeries> series = new ArrayList<ChartSeries>();
	private ChartPalette palette = ChartPalette.OpenOffice;
	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public ChartView(Context context) {
		super(context);
		fill.setStyle(Paint.Style.FILL);
		text.setColor(Color.BLACK);
		text.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setPalette(ChartPalette palette) {
		this.palette = palette != null ? palette : ChartPalette.OpenOffice;
		invalidate();
	}

	/** Adds a new area named "Area" + its number (from 1). */
	public ChartArea addArea() {
		ChartArea area = new ChartArea("Area" + (areas.size() + 1));
		areas.add(area);
		invalidate();
		return area;
	}

	/** The live list of series; call invalidate() after changing it once the view is shown. */
	public List<ChartSeries> getSeries() {
		return series;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = Math.max(1, areas.size());
		float bandHeight = (float) getHeight() / n;
		for (ChartSeries s : series) {
			if (s.getType() != ChartTypes.Pie) {
				continue;
			}
			int band = bandOf(s);
			float top = band * bandHeight;
			drawPie(canvas, s, 0, top, getWidth(), top + bandHeight);
		}
	}

	private int bandOf(ChartSeries s) {
		for (int i = 0; i < areas.size(); i++) {
			if (areas.get(i).getName().equals(s.getArea())) {
				return i;
			}
		}
		return 0;
	}

	/** One slice per point with a positive value, its angle proportional to the value. */
	private void drawPie(Canvas canvas, ChartSeries s, float left, float top, float right, float bottom) {
		double total = 0;
		for (ChartPoint p : s.getPoints()) {
			total += Math.max(0, p.getY());
		}
		if (total <= 0) {
			return;
		}
		float size = Math.min(right - left, bottom - top) * 0.8f;
		float cx = (left + right) / 2;
		float cy = (top + bottom) / 2;
		oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
		float start = -90;
		List<ChartPoint> points = s.getPoints();
		for (int i = 0; i < points.size(); i++) {
			ChartPoint p = points.get(i);
			if (p.getY() <= 0) {
				continue;
			}
			float sweep = (float) (360 * p.getY() / total);
			fill.setColor(palette.getColor(i));
			canvas.drawArc(oval, start, sweep, true, fill);
			if (s.isShowLabel() && p.getLabel() != null) {
				double mid = Math.toRadians(start + sweep / 2);
				float r = size / 2 * 0.65f;
				String label = p.getLabel();
				canvas.drawText(label, cx + (float) Math.cos(mid) * r - text.measureText(label) / 2,
						cy + (float) Math.sin(mid) * r, text);
			}
			start += sweep;
		}
	}
}
