/*
 * Robolectric test that a PageFragment whose user-visible hint is set before it is added calls
 * onVisible exactly once, when it is resumed.
 */
package com.belsaro.android.lib.gui.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageFragmentTest {

	public static class Page extends PageFragment {
		/**
		 * Counts onVisible calls; onHide does nothing.
		 */
		int shown = 0;
		public Page() { super(1); }
		@Override public void onVisible() { shown++; }
		@Override public void onHide() {}
	}

	/** A pager marks its first page visible before adding it: onVisible comes once, when the page is resumed. */
	@Test
	public void aPageMarkedVisibleBeforeItIsAddedShowsOnce() {
		// setup brings the activity to resumed, so a fragment added later is resumed at once.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Page page = new Page();
		page.setUserVisibleHint(true);
		// Setting the hint on a fragment not yet added must not call onVisible.
		assertEquals(0, page.shown);
		activity.getSupportFragmentManager().beginTransaction().add(page, "page").commit();
		// Runs the commit now, so the fragment is resumed before the check.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals(1, page.shown);
	}
}
