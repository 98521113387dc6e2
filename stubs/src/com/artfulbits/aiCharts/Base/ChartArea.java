// Stand-in for aiCharts' ChartArea: a named part of a ChartView that series are drawn in.
package com.artfulbits.aiCharts.Base;

public class ChartArea {

	private final String name;

	public ChartArea(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
