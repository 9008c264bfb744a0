/*
 * Walks the app's start under Robolectric. It points the JVM's HTTP proxy at a given api.server or
 * starts the local backend, then builds the splash screen and each activity the previous one
 * started. For each screen it waits three seconds, saves a drawing as a PNG and prints the visible
 * texts. The walk ends when a screen starts nothing.
 */
package com.cybeno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybeno.main.SplashActivity;
import com.cybeno.micangduobao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as Robolectric hosts it (README): launches the launcher, follows it to each screen it opens, waits
 * for the network, saves each screen under target/screens and prints its texts. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		String given = System.getProperty("api.server");
		if (given == null || given.length() == 0) {
			// With no server given, AppHost starts the local backend and sets api.server and the
			// proxy itself.
			AppHost.start();
		} else {
			URL server = new URL(given);
			// The proxy properties route the JVM's plain HTTP requests to the same host and port
			// as the API calls.
			System.setProperty("http.proxyHost", server.getHost());
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			// Only the native folder and Fresco are set up here; the given server is used as it
			// stands.
			AppHost.host();
		}
		System.out.println("api.server = " + System.getProperty("api.server"));
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// setup always returns the built activity, so the loop ends only through the break below;
		// screen numbers the saved files from 1.
		for (int screen = 1; activity != null; screen++) {
			// Reads the intent the current screen passed to startActivity; that intent is then
			// built as the next screen, with its extras.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				break;
			}
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// The condition ignores the app and just lets three seconds of wall time pass. waitFor
			// meanwhile runs the main looper and returns only when no request is in flight, so
			// answers and layout land before the drawing.
			final long until = System.currentTimeMillis() + 3000;
			AppHost.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return System.currentTimeMillis() > until;
				}
			});
			show(activity, screen);
			// Only the guide screen has this button; whatever its click starts is picked up by the
			// next pass of the loop.
			View go = activity.findViewById(R.id.btn_index_firstGo);
			if (go != null) {
				// the guide: swipe to its last page and press its button, as a user does
				ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_index);
				// Moves to the last page first, as a user swipes, before pressing the button.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				go.performClick();
			}
		}
	}

	private static void show(Activity activity, int screen) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Draws the decor view at its laid-out size, so the screen has to have been measured by
		// then; PNG at quality 100 keeps every pixel.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Files are named screen number, dash, activity class, for example 2-IndexActivity.png, so
		// a repeated screen doesn't overwrite an earlier one.
		File file = new File("target/screens", screen + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		StringBuilder texts = new StringBuilder();
		texts(root, texts);
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")\n" + texts);
	}

	private static void texts(View view, StringBuilder out) {
		// Hidden views and all their children are skipped, so only texts a user could see are
		// printed, in depth-first order, each followed by a bar.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
