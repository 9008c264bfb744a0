/*
 * Robolectric test of the invite-friend screen. It registers an inviting user and two invitees
 * through ShareActivityTest.winner and lets only one invitee win and sign for a period. It then
 * checks the empty-state toast and the two listed invitees, one paid and one unpaid. The private
 * helpers open the screen from the person tab of MainActivity and read a text view out of a list
 * row that is already laid out.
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
public class InviteFriendActivityTest {

	/**
	 * Builds the activity from the intent that the tap on the invite entry started, so the screen
	 * receives the same extras the app passes to it.
	 */
	private static InviteFriendActivity open() throws Exception {
		MainActivity main = LoginFragmentTest.openMain(true);
		main.findViewById(R.id.rl_person_inviteFriend).performClick();
		return Robolectric.buildActivity(InviteFriendActivity.class, next(main)).setup().get();
	}

	/**
	 * Reads through getChildAt, so it only sees rows the list has already laid out; callers idle
	 * the main looper before using it.
	 */
	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheInvitedFriendsAndWhoOfThemPaid() throws Exception {
		AppHost.start();
		String host = ShareActivityTest.winner("i9host", "13900000941", "");
		String paid = ShareActivityTest.winner("i9paid", "13900000942", host);
		ShareActivityTest.win(paid);
		String idle = ShareActivityTest.winner("i9idle", "13900000943", host);
		// The last winner call logged in as "i9idle", who invited nobody, so the screen is
		// expected to toast that there are no invitees.
		open();
		toast("您还没有邀请好友");

		AppHost.login("i9host", "abc123");
		ListView list = rows(open(), R.id.lv_inviteFriend, 2);
		// Idling the main looper for 100 ms lets the list lay out its children so getChildAt
		// returns real rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("i9paid", text(list, 0, R.id.tv_inviteFriend_name));
		// The number column holds the user id that winner returned for the invitee.
		assertEquals(paid, text(list, 0, R.id.tv_inviteFriend_number));
		assertEquals("已消费", text(list, 0, R.id.tv_inviteFriend_status));
		assertEquals(idle, text(list, 1, R.id.tv_inviteFriend_number));
		assertEquals("未消费", text(list, 1, R.id.tv_inviteFriend_status));
	}
}
