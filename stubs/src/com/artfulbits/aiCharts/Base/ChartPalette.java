// Stand-in for aiCharts' ChartPalette: a list of colours given to a chart's points in turn.
package com.artfulbits.aiCharts.Base;

public class ChartPalette {

	/** A set of distinct office-chart style colours (own choice of values). */
	public static final ChartPalette OpenOffice = new ChartPalette(
			0xFF004586, 0xFFFF420E, 0xFFFFD320, 0xFF579D1C, 0xFF7E0021, 0xFF83CAFF,
			0xFF314004, 0xFFAECF00, 0xFF4B1F6F, 0xFFFF950E, 0xFFC5000B, 0xFF0084D1);

	private final int[] colors;

	public ChartPalette(int... colors) {
		this.colors = colors.clone();
	}

	/** Colour for the i-th point; the list repeats. */
	public int getColor(int i) {
		return colors[Math.floorMod(i, colors.length)];
	}
}
