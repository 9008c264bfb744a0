/*
 * Checks the first-run path: with the first-state flag false, SplashActivity finishes and starts
 * IndexActivity. That is a four-page guide whose last page has a button that starts MainActivity
 * and stores the flag. After that, the splash goes straight to MainActivity.
 */
package com.cybeno.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Intent launch() {
		// The splash must finish itself during setup; the intent it started is returned for the
		// caller to check.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsGuideThenMainAfter() {
		// Storing false makes the splash take the guide path.
		CacheUtils.putFirstState(RuntimeEnvironment.getApplication(), CacheUtils.FIRST_STATE, false);
		Intent guide = launch();
		assertEquals(IndexActivity.class.getName(), guide.getComponent().getClassName());

		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) index.findViewById(R.id.vp_index);
		View go = index.findViewById(R.id.btn_index_firstGo);
		assertEquals(4, pager.getAdapter().getCount());
		// Index 3 is the last of the four pages, where the go button must be visible.
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, go.getVisibility());
		go.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		// With a default of false, reading true proves the guide wrote the flag.
		assertTrue(CacheUtils.getFirstState(index, CacheUtils.FIRST_STATE, false));

		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}
}
