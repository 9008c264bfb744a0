/*
 * Tests of the address list and editor. The helpers wait on toasts and row counts through
 * AppHost.waitFor, click title-bar text that has no id, and pick province, city and county from
 * popup lists. One test goes from account settings to the list and adds, edits and deletes an
 * address. It pauses the list's controller while each editor is open and restarts it afterwards so
 * the list reloads. The other test checks the validation toasts in their order.
 */
package com.cybeno.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybeno.AppHost;
import com.cybeno.micangduobao.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountAddressAddActivityTest {

	@Before
	public void setUp() {
		AppHost.start();
		// Clears recorded toasts so toast() only sees those from this test.
		ShadowToast.reset();
	}

	static void toast(final String text) throws Exception {
		// showedToast matches any toast shown since the last reset, not only the latest, so a text
		// already shown earlier in the test passes at once.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	static ListView rows(Activity a, final int count) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.lv_address);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count must equal exactly; a list that overshoots keeps the wait going.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
		return list;
	}

	static String row(ListView list, int position, int id) {
		// Builds the row from the adapter with no recycled view, so it works for rows that are not
		// laid out on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Clicks the view showing this text (the title bars' 添加 and 保存 have no id). */
	static void press(Activity a, String text) {
		ArrayList<View> views = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT collects every view whose text contains the string; the first found
		// is clicked.
		a.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
	}

	/** Clicks an area button, checks the popup opens under it, and picks the named place from it. */
	static void pick(Activity a, int button, String name) throws Exception {
		a.findViewById(button).performClick();
		// The latest popup window is the one the button click just opened.
		final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The popup's list gets its adapter only after its area data loads, so the wait
				// comes before any item is read.
				return ((ListView) popup.getContentView()).getAdapter() != null;
			}
		});
		ListView list = (ListView) popup.getContentView();
		int[] at = new int[2];
		a.findViewById(button).getLocationInWindow(at);
		// The popup's root layout x must equal the button's window x, meaning the list opens
		// aligned with the button's left edge.
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) list.getRootView().getLayoutParams();
		assertEquals(at[0], p.x);
		// Every item whose text equals name is clicked by position with a null view; the button
		// then shows the chosen name.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
		assertEquals(name, ((TextView) a.findViewById(button)).getText().toString());
	}

	static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void addsEditsAndDeletesAnAddressFromAccountSettings() throws Exception {
		AppHost.register("i7addr", "13507000001");
		// Account settings is opened with the phone extra of the registered user.
		AccountSetActivity set = Robolectric.buildActivity(AccountSetActivity.class, new Intent().putExtra("phone", "13507000001")).setup().get();
		set.findViewById(R.id.iv_accountSet_address).performClick();
		ActivityController<AccountAddressListActivity> listCtl = Robolectric.buildActivity(AccountAddressListActivity.class,
				shadowOf(set).getNextStartedActivity()).setup();
		AccountAddressListActivity list = listCtl.get();
		toast("您还没有添加收货地址");

		press(list, "添加");
		AccountAddressAddActivity add = Robolectric.buildActivity(AccountAddressAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// The list is paused and stopped as if covered by the editor; restart, start and resume
		// later make it reload.
		listCtl.pause().stop();
		fill(add, R.id.et_addressAdd_name, "李四");
		fill(add, R.id.et_addressAdd_phone, "13807000001");
		pick(add, R.id.btn_addressAdd_getProvince, "广东省");
		pick(add, R.id.btn_addressAdd_getCity, "深圳市");
		pick(add, R.id.btn_addressAdd_getCounty, "南山区");
		fill(add, R.id.et_addressAdd_post, "518000");
		fill(add, R.id.et_addressAdd_address, "科技园1号");
		press(add, "保存");
		toast("添加成功！");
		// A successful save finishes the editor, which is what sends control back to the list.
		assertTrue(add.isFinishing());
		listCtl.restart().start().resume();
		ListView lv = rows(list, 1);
		assertEquals("李四", row(lv, 0, R.id.tv_addressList_name));
		// The address row joins province, city, county and street in that order.
		assertEquals("广东省深圳市南山区科技园1号", row(lv, 0, R.id.tv_addressList_address));
		// The only row, as the first address, shows the tv_addressList_first tag.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_addressList_first).getVisibility());

		// Clicking a row opens the editor on that address, titled 编辑地址.
		lv.performItemClick(null, 0, 0);
		AccountAddressAddActivity edit = Robolectric.buildActivity(AccountAddressAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("编辑地址", ((TextView) edit.findViewById(R.id.tv_addressAdd_title)).getText().toString());
		// city and county open only once their province and city are picked
		assertFalse(edit.findViewById(R.id.btn_addressAdd_getCity).isEnabled());
		assertFalse(edit.findViewById(R.id.btn_addressAdd_getCounty).isEnabled());
		listCtl.pause().stop();
		// Picking the province enables the city button, and the city enables the county, so the
		// order of these three calls matters.
		pick(edit, R.id.btn_addressAdd_getProvince, "浙江省");
		pick(edit, R.id.btn_addressAdd_getCity, "杭州市");
		pick(edit, R.id.btn_addressAdd_getCounty, "西湖区");
		press(edit, "保存");
		toast("修改成功！");
		listCtl.restart().start().resume();
		final ListView shown = lv;
		// After resume the list may still show the old address until the reload finishes, so the
		// test waits for the new text.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(shown, 0, R.id.tv_addressList_address).equals("浙江省杭州市西湖区科技园1号");
			}
		});

		lv.performItemClick(null, 0, 0);
		AccountAddressAddActivity delete = Robolectric.buildActivity(AccountAddressAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		delete.findViewById(R.id.btn_addressAdd_delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除吗？", shadowOf(dialog).getMessage().toString());
		// The delete runs from the dialog's negative button.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		toast("删除成功！");
		listCtl.restart().start().resume();
		toast("您还没有添加收货地址");
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void emptyFieldsAndAMalformedPhoneAreRefused() throws Exception {
		AppHost.register("i7wrong", "13507000021");
		// Started with no extras, the editor is in add mode.
		AccountAddressAddActivity add = Robolectric.buildActivity(AccountAddressAddActivity.class).setup().get();
		// Fields are checked one at a time: name, then province, then postcode, then the phone
		// number's form.
		press(add, "保存");
		assertEquals("收货人不能为空！", ShadowToast.getTextOfLatestToast());
		fill(add, R.id.et_addressAdd_name, "李四");
		fill(add, R.id.et_addressAdd_address, "科技园1号");
		press(add, "保存");
		assertEquals("省份不能为空！", ShadowToast.getTextOfLatestToast());
		pick(add, R.id.btn_addressAdd_getProvince, "北京市");
		pick(add, R.id.btn_addressAdd_getCity, "北京市");
		pick(add, R.id.btn_addressAdd_getCounty, "东城区");
		// The phone is still empty here, yet the postcode message comes first, so the postcode is
		// checked before the phone.
		press(add, "保存");
		assertEquals("邮编不能为空！", ShadowToast.getTextOfLatestToast());
		fill(add, R.id.et_addressAdd_post, "100000");
		// Ten digits are refused as a phone number, and the editor stays open.
		fill(add, R.id.et_addressAdd_phone, "1380700002");
		press(add, "保存");
		assertEquals("请填写正确的手机号！", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}
}
