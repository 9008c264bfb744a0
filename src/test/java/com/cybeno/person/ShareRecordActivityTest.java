/*
 * Robolectric test of the user's share record. Thirteen wins, each shared, must list as a first
 * page of twelve, newest first, with its review status. Reaching the end must load the thirteenth
 * exactly once, and tapping a row must open the details of that share.
 */
package com.cybeno.person;

import static com.cybeno.cart.PayActivityTest.next;
import static com.cybeno.cart.PayActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cybeno.AppHost;
import com.cybeno.home.ShareDetailsActivity;
import com.cybeno.login.LoginFragmentTest;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareRecordActivityTest {

	@Test
	public void listsTheUsersSharesOnceEachInPages() throws Exception {
		AppHost.start();
		String user = ShareActivityTest.winner("i9mine", "13900000921", "");
		for (int i = 1; i <= 13; i++) {
			// Each pass wins a fresh period and shares it with the content 晒单1 through 晒单13.
			ShareActivityTest.share(user, ShareActivityTest.win(user), "晒单" + i);
		}
		MainActivity main = LoginFragmentTest.openMain(true);
		main.findViewById(R.id.rl_person_shareRecord).performClick();
		ShareRecordActivity mine = Robolectric.buildActivity(ShareRecordActivity.class, next(main)).setup().get();
		ListView list = rows(mine, R.id.lv_shareRecord, 12);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// 晒单13 in the first row shows that the list is newest first.
		assertEquals("晒单13", ((TextView) list.getChildAt(0).findViewById(R.id.tv_shareList_content)).getText().toString());
		assertEquals("审核通过", ((TextView) list.getChildAt(0).findViewById(R.id.tv_shareList_status)).getText().toString());
		// toEnd scrolls to the bottom to trigger the next page, and rows waits for the count to
		// reach 13.
		IndianaRecordActivityTest.toEnd(list);
		rows(mine, R.id.lv_shareRecord, 13);
		// The sleep and second idle leave time for any repeated page load to land, so a count
		// still at 13 shows the last page was added only once.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(13, list.getAdapter().getCount());

		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Row 1 is the second newest share, 晒单12, which the details screen must then show.
		list.performItemClick(list.getChildAt(1), 1, 0);
		ShareDetailsActivity details = Robolectric.buildActivity(ShareDetailsActivity.class, next(mine)).setup().get();
		assertEquals("晒单12", ((TextView) details.findViewById(R.id.tv_shareDetails_content)).getText().toString());
	}
}
