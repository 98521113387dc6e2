// Stand-in for aiCharts' ChartTypes: the chart kinds a ChartSeries can be drawn as (only the pie is used).
package com.artfulbits.aiCharts.Types;

public enum ChartTypes {
	Pie
}
