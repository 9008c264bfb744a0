/*
 * Robolectric test of the reward record screen. A fresh user with no rewards gets the empty toast.
 * A user who wins a period and shares it sees one 10-gold share reward that names that period.
 * open and text work like the helpers in InviteFriendActivityTest.
 */
package com.cybeno.person;

import static com.cybeno.cart.PayActivityTest.next;
import static com.cybeno.cart.PayActivityTest.rows;
import static com.cybeno.login.LoginFragmentTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cybeno.AppHost;
import com.cybeno.login.LoginFragmentTest;
import com.cybeno.main.MainActivity;
import com.cybeno.micangduobao.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardRecordActivityTest {

	private static RewardRecordActivity open() throws Exception {
		MainActivity main = LoginFragmentTest.openMain(true);
		main.findViewById(R.id.rl_person_rewardDetail).performClick();
		return Robolectric.buildActivity(RewardRecordActivity.class, next(main)).setup().get();
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheShareRewardAndSaysWhenThereIsNone() throws Exception {
		AppHost.start();
		AppHost.register("i9none", "13900000951");
		// The freshly registered user has earned nothing yet, so the screen is expected to toast
		// that there are no rewards.
		open();
		toast("暂无奖励记录");

		String user = ShareActivityTest.winner("i9reward", "13900000952", "");
		String period = ShareActivityTest.win(user);
		// The share is posted straight through the API, so only the reward list is tested here.
		ShareActivityTest.share(user, period, "晒单得奖励");
		RewardRecordActivity rewards = open();
		ListView list = rows(rewards, R.id.lv_rewardDetail, 1);
		// Idling lets the list lay out its row so getChildAt can read it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("晒单奖励", text(list, 0, R.id.tv_rewardRecord_name));
		assertEquals("晒单奖励，期号" + period, text(list, 0, R.id.tv_rewardRecord_number));
		// The status column carries the reward amount.
		assertEquals("10金币", text(list, 0, R.id.tv_rewardRecord_status));
	}
}
