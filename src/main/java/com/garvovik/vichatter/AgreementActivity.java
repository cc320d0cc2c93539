package com.garvovik.vichatter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Shows the user agreement. Accepting answers extra "agree" true to the caller.
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
	}

	public void onAgreeButtonClicked(View view) {
		Intent intent = new Intent();
		intent.putExtra("agree", true);
		setResult(RESULT_OK, intent);
		finish();
	}
}
