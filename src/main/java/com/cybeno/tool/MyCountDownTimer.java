package com.cybeno.tool;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

import com.cybeno.micangduobao.R;

public class MyCountDownTimer extends CountDownTimer {
	private TextView View;
	private Button button;

	public MyCountDownTimer(long millisInFuture, long countDownInterval,
			TextView View) {
		super(millisInFuture, countDownInterval);
		this.View = View;
	}

	public MyCountDownTimer(long millisInFuture, long countDownInterval,
			Button View) {
		super(millisInFuture, countDownInterval);
		this.button = View;
	}

	@Override
	public void onFinish() {
		if (View != null) {
			View.setText("获取验证码");
			View.setBackgroundResource(R.drawable.text_border);
			View.setClickable(true);
		}
		if (button != null) {
			button.setText("获取验证码");
			button.setBackgroundColor(Color.parseColor("#e4404b"));
			button.setClickable(true);
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (View != null) {
			View.setText(millisUntilFinished / 1000 + "秒后再次发送");
			View.setBackgroundColor(Color.GRAY);
			View.setClickable(false);
		}
		if (button != null) {
			button.setText(millisUntilFinished / 1000 + "秒后再次发送");
			button.setBackgroundColor(Color.GRAY);
			button.setClickable(false);
		}
	}
}
