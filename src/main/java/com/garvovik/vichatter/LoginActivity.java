package com.garvovik.vichatter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.servises.login.LoginCallBackActivity;
import com.garvovik.vichatter.utils.I18nStringsHelper;

/**
 * Start screen. Signs in by itself with the session stored by an earlier sign-in or registration.
 */
public class LoginActivity extends LoginCallBackActivity {

	private static final int VK_LOGIN_REQUEST = 123;

	private EditText loginEdit;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any request, since ApiParametersBuilder sends the locale as "language".
		I18nStringsHelper.setLocale(getApplicationContext());
		setContentView(R.layout.activity_login);
		loginEdit = (EditText) findViewById(R.id.loginEditText);
		passwordEdit = (EditText) findViewById(R.id.passwordEditText);

		SharedPreferences pref = getApplicationContext().getSharedPreferences("ViChatter",
				MODE_PRIVATE);
		String aid = pref.getString("aid", null);
		if (aid != null) {
			UserSession userSession = new UserSession();
			userSession.setAid(aid);
			userSession.setId(pref.getLong("id", 0));
			progressDialogStart();
			loginService.startSessionLogin(userSession);
		}
	}

	public void onLoginButtonPressed(View view) {
		progressDialogStart();
		loginService.startLogin(loginEdit.getText().toString(),
				passwordEdit.getText().toString());
	}

	public void onGuestLogin(View view) {
		progressDialogStart();
		loginService.startGuestLogin();
	}

	public void onFastRegistrationLinkClicked(View view) {
		Intent intent = new Intent(this, RegistrationActivity.class);
		startActivity(intent);
	}

	public void onForgotPasswordLinkClicked(View view) {
		Intent intent = new Intent(this, ForgotPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * VKLoginActivity answers with result code 1 and the OAuth code in extra "code".
	 */
	public void onVkLoginClicked(View view) {
		Intent intent = new Intent(this, VKLoginActivity.class);
		startActivityForResult(intent, VK_LOGIN_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VK_LOGIN_REQUEST && resultCode == 1 && data != null) {
			progressDialogStart();
			// The code is the auth key; the server resolves the VK account from it.
			loginService.startSocialLogin(data.getStringExtra("code"), "vk", "");
		}
	}
}
