/*
 * Registers a new user from a mobile number and a nickname, which needs the agreement checkbox
 * ticked first. The agreement screen opens with request code 0 from the nickname field's editor
 * action or from the register button, and its "agree" extra sets the checkbox in onActivityResult.
 * The register button runs RegistrationLoader, whose result saves the session in preferences and
 * opens LoginActivity. Guest login goes through the inherited loginService instead.
 */
package com.garvovik.vichatter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovik.vichatter.apifunctions.register.RegistrationLoader;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.servises.login.LoginCallBackActivity;
import com.garvovik.vichatter.utils.I18nStringsHelper;

public class RegistrationActivity extends LoginCallBackActivity implements
		RegistrationLoader.RegistrationResultListener {

	private static final String TAG = RegistrationActivity.class
			.getName();

	private EditText mobileEdit;
	private EditText nickEdit;
	private CheckBox agreeCheckBox;

	private RegistrationLoader registrationLoader;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_registration);
		mobileEdit = (EditText) findViewById(R.id.mobileEditText);
		nickEdit = (EditText) findViewById(R.id.nickEditText);
		agreeCheckBox = (CheckBox) findViewById(R.id.agreeCheckBox);

		// Any editor action on the nickname field opens the agreement screen for a result instead
		// of submitting the form.
		nickEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				Intent intent = new Intent(RegistrationActivity.this,
						AgreementActivity.class);
				startActivityForResult(intent, 0);
				return true;
			}
		});

		registrationLoader = new RegistrationLoader(this);
		registrationLoader.setShowProgress(false);
		// The listener is added explicitly so that userRegister_onRetriveResult receives the
		// result.
		registrationLoader.addDataLoaderListener(this);
		registerDataLoader(registrationLoader);
	}

	@Override
	public void onBackPressed() {
		// Back opens LoginActivity in place of the default back handling; onHaveLoginLinkClicked
		// takes the same path.
		Log.d("RegActivity", "onBackPressed Called");
		Intent intent = new Intent(RegistrationActivity.this,
				LoginActivity.class);
		startActivity(intent);
	}

	public void onRegisterButtonClicked(View view) {
		Log.d("RegActivity", "onRegisterButtonClicked Called");

		// Registering needs the agreement accepted; until it is, the agreement screen opens, and
		// accepting there ticks the checkbox.
		if (!agreeCheckBox.isChecked()) {
			startActivityForResult(new Intent(this, AgreementActivity.class), 0);
			return;
		}

		// The dialog is dismissed in userRegister_onRetriveResult when an error comes back.
		progressDialogStart();

		String login = mobileEdit.getText().toString();
		String nick = nickEdit.getText().toString();
		
		// The mobile number is sent as the login; both fields are sent as typed, even when empty.
		registrationLoader.run(login, nick);
	}
	
	@Override
	public void userRegister_onRetriveResult(int errorCode, UserSession data) {
		Log.i(TAG, "userLogin_onRetriveResult()");
		if (errorCode != 0) {
			progressDialogDismiss();
			Toast.makeText(this,
					I18nStringsHelper.getErrorString(this, errorCode),
					 Toast.LENGTH_SHORT).show();
	    }
		else {
			// On success the session goes into the "ViChatter" preferences under authenticated,
			// aid and id, and LoginActivity is opened.
			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences("ViChatter",
							MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("authenticated", true);
			editor.putString("aid", data.getAid());
			editor.putLong("id", data.getId());

			// Commit the edits!
			editor.commit();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	public void onGuestLogin(View view) {
		progressDialogStart();
		loginService.startGuestLogin();
	}

	
	// Method to Capture results from Activity.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (requestCode == 0 && data != null) { // AgreementActivity
			// resultCode is not checked. data is null when the agreement screen returns no intent,
			// and the checkbox then stays as it was; a missing extra counts as not agreed.
			boolean isAgree = data.getBooleanExtra("agree", false);
			agreeCheckBox.setChecked(isAgree);
		}
	}

	/**
	 * When user clicks the "already have a login" link, open login screen
	 */
	public void onHaveLoginLinkClicked(View v) {
		// Call Login Activity
		this.onBackPressed();
	}

	public void onAgreement(View view) {
		// Opened without asking for a result, so reading the agreement from here leaves the
		// checkbox unchanged.
		Intent intent=new Intent(RegistrationActivity.this, AgreementActivity.class);
		startActivity(intent);
	}

}
