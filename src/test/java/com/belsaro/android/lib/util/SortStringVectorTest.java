package com.belsaro.android.lib.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class SortStringVectorTest {

	/** ASC gives ascending order; DESC, also the one-argument default, gives descending order. */
	@Test
	public void sortFollowsTheDirection() {
		Vector<String> v = new Vector<String>(Arrays.asList("b", "c", "a"));
		SortStringVector.sort(v, SortStringVector.ASC);
		assertEquals(Arrays.asList("a", "b", "c"), v);
		SortStringVector.sort(v);
		assertEquals(Arrays.asList("c", "b", "a"), v);
	}
}
