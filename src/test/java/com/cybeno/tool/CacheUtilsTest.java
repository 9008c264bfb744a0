package com.cybeno.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.ProgressDialog;

import com.cybeno.AppHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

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
}
