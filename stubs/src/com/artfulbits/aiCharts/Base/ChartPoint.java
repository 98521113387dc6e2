// Stand-in for aiCharts' ChartPoint: one (x, y) value of a series with an optional label.
package com.artfulbits.aiCharts.Base;

public class ChartPoint {

	private final double x;
	private final double y;
	private String label;

	public ChartPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
