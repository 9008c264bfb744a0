// Stand-in for the iapppay billing SDK (com.iapppay): takes no payment and answers unpaid (code 4) on the main thread.
package com.iapppay.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {

	/** For tests only: when true, payments answer paid (code 0). No app code sets it. */
	public static boolean mTestPaid;

	public static void startPay(Activity activity, String params, final IPayResultCallback callback, int orientation) {
		final boolean paid = mTestPaid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(paid ? 0 : 4, null, paid ? "支付成功" : "支付未完成");
			}
		});
	}
}
