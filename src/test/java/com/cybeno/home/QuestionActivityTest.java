/*
 * Opens the help screen from the home page's question icon and checks that each of its three
 * entries opens a page whose web view loads the expected address.
 */
package com.cybeno.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.cybeno.AppHost;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

	@Test
	public void eachHelpEntryOpensItsPage() throws Exception {
		AppHost.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_main_question).performClick();
		Activity help = TenAreaActivityTest.follow(main);
		// The three arrays are read in step: entry i must open a page where web view webs[i] last
		// loaded urls[i], so the arrays must keep the same length and order.
		int[] entries = { R.id.tv_question_result, R.id.tv_question_service, R.id.tv_question_guarantee };
		int[] webs = { R.id.wb_question2, R.id.wb_question3, R.id.wb_question4 };
		String[] urls = { "http://caipiao.163.com/award/cqssc/", "http://www.lottery-shop.example/index/protocol",
				"http://www.lottery-shop.example/index/baozhang" };
		for (int i = 0; i < entries.length; i++) {
			help.findViewById(entries[i]).performClick();
			// follow builds the page from the intent that the help screen recorded for this click;
			// help itself stays open for the next entry.
			Activity page = TenAreaActivityTest.follow(help);
			assertEquals(urls[i], shadowOf((WebView) page.findViewById(webs[i])).getLastLoadedUrl());
		}
	}
}
