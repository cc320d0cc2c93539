package com.garvovik.vichatter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garvovik.vichatter.apifunctions.login.ForgotPasswordLoader;
import com.garvovik.vichatter.model.login.ForgotPasswordResponce;
import com.garvovik.vichatter.servises.login.LoginCallBackActivity;
import com.garvovik.vichatter.utils.I18nStringsHelper;

/**
 * Asks the server to send a code for the given login, then opens the code screen for it.
 */
public class ForgotPasswordActivity extends LoginCallBackActivity implements
		ForgotPasswordLoader.ForgotPasswordResultListener {

	private EditText loginEdit;
	private ForgotPasswordLoader forgotPasswordLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		loginEdit = (EditText) findViewById(R.id.login);

		forgotPasswordLoader = new ForgotPasswordLoader(this);
		forgotPasswordLoader.setShowProgress(false);
		forgotPasswordLoader.addDataLoaderListener(this);
		registerDataLoader(forgotPasswordLoader);
	}

	public void onForgotPasswordButtonClicked(View view) {
		progressDialogStart();
		forgotPasswordLoader.run(loginEdit.getText().toString());
	}

	@Override
	public void forgotPassword_onRetriveResult(int errorCode, ForgotPasswordResponce result) {
		progressDialogDismiss();
		if (errorCode != 0) {
			Toast.makeText(this,
					I18nStringsHelper.getErrorString(this, errorCode),
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, ForgotPasswordCodeActivity.class);
			intent.putExtra("login", loginEdit.getText().toString());
			startActivity(intent);
		}
	}

	public void onGuestLogin(View view) {
		progressDialogStart();
		loginService.startGuestLogin();
	}

	public void onHaveLoginLinkClicked(View v) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
}
