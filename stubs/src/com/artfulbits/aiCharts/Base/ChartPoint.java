// Stand-in for aiCharts' ChartPoint: one value of a series with an optional label; the view places points in their order.
package com.artfulbits.aiCharts.Base;

public class ChartPoint {

	private final double y;
	private String label;

	public ChartPoint(double x, double y) {
		this.y = y;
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
