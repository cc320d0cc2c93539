package com.garvovik.vichatter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garvovik.vichatter.apifunctions.login.CheckCodeLoader;
import com.garvovik.vichatter.apifunctions.login.ForgotPasswordLoader;
import com.garvovik.vichatter.model.login.ForgotPasswordResponce;
import com.garvovik.vichatter.servises.login.LoginCallBackActivity;
import com.garvovik.vichatter.utils.I18nStringsHelper;

/**
 * Checks the code sent for extra "login"; once confirmed, the code is the password to sign in
 * with, as on the registration code screen.
 */
public class ForgotPasswordCodeActivity extends LoginCallBackActivity implements
		CheckCodeLoader.CheckCodeResultListener,
		ForgotPasswordLoader.ForgotPasswordResultListener {

	private EditText codeEditText;
	private String login;
	private String code;

	private CheckCodeLoader checkCodeLoader;
	private ForgotPasswordLoader forgotPasswordLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		login = getIntent().getStringExtra("login");
		setContentView(R.layout.activity_forgotpassword_code);
		codeEditText = (EditText) findViewById(R.id.forgotPasswordCodeEditText);

		checkCodeLoader = new CheckCodeLoader(this);
		checkCodeLoader.setShowProgress(false);
		checkCodeLoader.addDataLoaderListener(this);
		registerDataLoader(checkCodeLoader);

		forgotPasswordLoader = new ForgotPasswordLoader(this);
		forgotPasswordLoader.setShowProgress(false);
		forgotPasswordLoader.addDataLoaderListener(this);
		registerDataLoader(forgotPasswordLoader);
	}

	public void onConfirmButtonClicked(View view) {
		progressDialogStart();
		code = codeEditText.getText().toString();
		checkCodeLoader.run(login, code);
	}

	public void onRequestCodeRepeatClicked(View view) {
		progressDialogStart();
		forgotPasswordLoader.run(login);
	}

	@Override
	public void checkCode_onRetriveResult(int errorCode) {
		if (errorCode != 0) {
			progressDialogDismiss();
			Toast.makeText(this,
					I18nStringsHelper.getErrorString(this, errorCode),
					Toast.LENGTH_SHORT).show();
		} else {
			loginService.startLogin(login, code);
		}
	}

	@Override
	public void forgotPassword_onRetriveResult(int errorCode, ForgotPasswordResponce result) {
		progressDialogDismiss();
		if (errorCode != 0) {
			Toast.makeText(this,
					I18nStringsHelper.getErrorString(this, errorCode),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void onHaveLoginLinkClicked(View v) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
}
