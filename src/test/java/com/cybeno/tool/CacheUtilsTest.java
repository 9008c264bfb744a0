package com.cybeno.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.cybeno.AppHost;
import com.cybeno.login.LoginFragmentTest;
import com.cybeno.main.MainActivity;
import com.cybeno.main.SplashActivity;
import com.cybeno.micangduobao.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {

	@Test
	public void downloadsAServedFileWithProgressAndRefusesAMissingOne() throws Exception {
		AppHost.start();
		String server = System.getProperty("api.server");
		ProgressDialog dialog = new ProgressDialog(Robolectric.buildActivity(Activity.class).setup().get());
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.show();
		File file = File.createTempFile("download", ".png");
		CacheUtils.downloadApk(server + "/img/goods/1.png", file, dialog);
		assertEquals(file.length(), dialog.getMax());
		assertEquals(file.length(), dialog.getProgress());
		try {
			CacheUtils.downloadApk(server + "/img/none.apk", file, dialog);
			fail();
		} catch (RuntimeException e) {
			assertEquals("没能正常得到数据!", e.getMessage());
		}
	}

	@Test
	public void aLoginIsReadBackAfterARestartWhicheverScreenReadsFirst() throws Exception {
		AppHost.start();
		Field sp = CacheUtils.class.getDeclaredField("sp");
		sp.setAccessible(true);
		// a new process: the login is saved first
		sp.set(null, null);
		final String user = AppHost.register("cache1", "13900000801");
		// the next start reads the first-run flag first, then the person tab the login
		sp.set(null, null);
		Robolectric.buildActivity(SplashActivity.class).setup();
		final MainActivity main = LoginFragmentTest.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView id = (TextView) main.findViewById(R.id.tv_person_userId);
				return id != null && id.getText().toString().equals("ID：" + user);
			}
		});
	}
}
