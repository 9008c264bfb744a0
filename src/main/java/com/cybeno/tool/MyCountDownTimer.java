/*
 * Runs a countdown on a verification-code resend control, bound to either a TextView or a Button
 * depending on the constructor; the other field stays null, so the null checks select the active
 * one. Each tick shows the seconds left, greys the control and disables clicks. onFinish restores
 * the label, restores the style and re-enables clicking.
 */
package com.cybeno.tool;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

import com.cybeno.micangduobao.R;

public class MyCountDownTimer extends CountDownTimer {
	private TextView textView;
	private Button button;

	public MyCountDownTimer(long millisInFuture, long countDownInterval,
			TextView textView) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
	}

	public MyCountDownTimer(long millisInFuture, long countDownInterval,
			Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	@Override
	public void onFinish() {
		if (textView != null) {
			textView.setText("获取验证码");
			// The TextView gets its border drawable back, while the Button gets a solid colour
			// instead.
			textView.setBackgroundResource(R.drawable.text_border);
			textView.setClickable(true);
		}
		if (button != null) {
			button.setText("获取验证码");
			button.setBackgroundColor(Color.parseColor("#e4404b"));
			button.setClickable(true);
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (textView != null) {
			// Integer division floors the remaining time, e.g. 59600 ms shows 59.
			textView.setText(millisUntilFinished / 1000 + "秒后再次发送");
			textView.setBackgroundColor(Color.GRAY);
			textView.setClickable(false);
		}
		if (button != null) {
			button.setText(millisUntilFinished / 1000 + "秒后再次发送");
			button.setBackgroundColor(Color.GRAY);
			button.setClickable(false);
		}
	}
}
