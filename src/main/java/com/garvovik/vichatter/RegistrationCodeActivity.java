/*
 * Takes a code and sends it as the password for the login passed in the "login" extra, and offers
 * links to registration, guest login and the login screen. Back returns to RegistrationActivity.
 */
package com.garvovik.vichatter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garvovik.vichatter.servises.login.LoginCallBackActivity;

public class RegistrationCodeActivity extends LoginCallBackActivity {

	private static final String TAG = LoginActivity.class
			.getName();
	
	private EditText codeEditText;
	private String login;

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(RegistrationCodeActivity.this,
				RegistrationActivity.class);
		startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Read before super.onCreate; it is null when the intent has no "login" extra, and
		// startLogin then receives null.
		this.login=getIntent().getStringExtra("login");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_code);
		codeEditText = (EditText) findViewById(R.id.registrationCodeEditText);
	}

	public void onLoginButtonPressed(View view) {
		progressDialogStart();
		
		// Get password from EditText
		String password = codeEditText.getText().toString();
		
		// The code as typed, even empty, is sent as the password for the login stored in onCreate.
		loginService.startLogin(login, password);

	}

	public void onFastRegistrationLinkClicked(View view) {
		Intent intent = new Intent(this, RegistrationActivity.class);
		startActivity(intent);
	}

	public void onGuestLogin(View view) {
		progressDialogStart();
		loginService.startGuestLogin();
		}


	
	/**
	 * When user clicks the "already have a login" link, open login screen
	 */
	public void onHaveLoginLinkClicked(View v) {
		// Call Login Activity
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
}
