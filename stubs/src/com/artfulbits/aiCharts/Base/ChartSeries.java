// Stand-in for aiCharts' ChartSeries: a list of points of one chart type, bound to a ChartArea by name.
package com.artfulbits.aiCharts.Base;

import com.artfulbits.aiCharts.Types.ChartTypes;

import java.util.ArrayList;
import java.util.List;

public class ChartSeries {

	private final ChartTypes type;
	private final List<ChartPoint> points = new ArrayList<ChartPoint>();
	private boolean showLabel = false;
	private String area;

	public ChartSeries(String name, ChartTypes type) {
		this.type = type;
	}

	public ChartTypes getType() {
		return type;
	}

	public List<ChartPoint> getPoints() {
		return points;
	}

	public boolean isShowLabel() {
		return showLabel;
	}

	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}

	/** Name of the ChartArea the series is drawn in; null means the first area. */
	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
