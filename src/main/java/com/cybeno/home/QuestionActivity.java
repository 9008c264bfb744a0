/*
 * Shows the help menu layout and routes taps: Open starts one of three follow-up screens chosen by
 * the tapped view's id, and Back closes this screen.
 */
package com.cybeno.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybeno.micangduobao.Question2Activity;
import com.cybeno.micangduobao.Question3Activity;
import com.cybeno.micangduobao.Question4Activity;
import com.cybeno.micangduobao.R;

public class QuestionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
	}

	public void Back(View v) {
		finish();
	}

	/**
	 * Any id other than the three handled ones falls through the switch and starts nothing.
	 */
	public void Open(View v) {
		switch (v.getId()) {
		case R.id.tv_question_result:
			startActivity(new Intent(this, Question2Activity.class));
			break;
		case R.id.tv_question_service:
			startActivity(new Intent(this, Question3Activity.class));
			break;
		case R.id.tv_question_guarantee:
			startActivity(new Intent(this, Question4Activity.class));
			break;
		}
	}
}
