/*
 * Runs a two-stage login on behalf of a LoginCallBackActivity. Credential, guest and social starts
 * go through userLoginLoader, whose result is reported to userLogin_onRetriveResult. On success
 * that stores the session and runs userLoginGetLoader, whose result is reported to
 * userLoginGet_onRetriveResult. On success there, the profile is joined with the stored session
 * and passed to the caller's OnLoginFinished. startSessionLogin skips the first stage by using an
 * existing session, and the userSession field carries the session between the two stages.
 */
package com.garvovik.vichatter.servises.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.garvovik.vichatter.LoginActivity;
import com.garvovik.vichatter.apifunctions.common.UserLoginGetLoader;
import com.garvovik.vichatter.apifunctions.login.UserLoginLoader;
import com.garvovik.vichatter.model.users.UserLoginInfo;
import com.garvovik.vichatter.model.users.UserProfile;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.utils.I18nStringsHelper;

public class LoginService implements UserLoginLoader.UserLoginResultListener,
        UserLoginGetLoader.UserLoginGetResultListener {

    private static final String TAG = LoginService.class.getName();

    /**
     * Set before the profile stage runs, so the second callback can pair it with the profile.
     */
    private UserSession userSession;

    private UserLoginGetLoader userLoginGetLoader;
    private UserLoginLoader userLoginLoader;
    private LoginCallBackActivity caller; 

    public LoginService(UserLoginLoader loginLoader, UserLoginGetLoader loginGetLoader, LoginCallBackActivity activity) {
        userLoginGetLoader = loginGetLoader;
        userLoginLoader = loginLoader;
        caller = activity;

        // Both loaders report back to this object through the two listener methods below.
        userLoginGetLoader.addDataLoaderListener(this);
        userLoginLoader.addDataLoaderListener(this);
    }

    public void startLogin(String login, String password) {
        userLoginLoader.run(login, password);
    }

    public void startSessionLogin(UserSession session) {
        userSession = session;
        userLoginGetLoader.run(session);
    }

    public void startGuestLogin() {
        userLoginLoader.runGuestLogin();
    }
    
	public void startSocialLogin(String authKey, String resource, String externalId) {
		// The arguments go in a different order from this method's parameters: externalId first,
		// authKey last.
		userLoginLoader.runSocialLogin(externalId, resource, authKey);
	}

    @Override
    public void userLogin_onRetriveResult(int errorCode, UserSession data) {
        Log.i(TAG, "userLogin_onRetriveResult()");

        // Any nonzero code ends the flow here: the stored keys are removed and the login screen is
        // started, so the profile stage never runs.
        if (errorCode != 0) {
            caller.progressDialogDismiss();
            Toast toast = Toast.makeText(caller,
                    I18nStringsHelper.getErrorString(caller, errorCode), Toast.LENGTH_SHORT);
            toast.show();

            SharedPreferences pref = caller.getApplicationContext()
                    .getSharedPreferences("ViChatter", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove("authenticated").remove("aid").remove("id");
            editor.commit();

            Intent intent = new Intent(caller, LoginActivity.class);
            caller.startActivity(intent);

        } else {
            userSession = data;
            userLoginGetLoader.run(data);
        }
    }

    @Override
    public void userLoginGet_onRetriveResult(int errorCode, UserProfile userProfile) {
        Log.i(TAG, "userLoginGet_onRetriveResult()");
        
        // Dismissed before the error check, so it runs on success and failure alike.
        caller.progressDialogDismiss();
        // For nonzero codes other than 213, only the toast is shown: OnLoginFinished is not called
        // and no activity is started.
        if (errorCode != 0) {
            Toast toast = Toast.makeText(caller,
                    I18nStringsHelper.getErrorString(caller, errorCode), Toast.LENGTH_SHORT);
            toast.show();

            // Stored credentials are dropped only for this error code
            if (errorCode == 213) {
                SharedPreferences pref = caller.getApplicationContext()
                        .getSharedPreferences("ViChatter", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.remove("authenticated").remove("aid").remove("id");
                editor.commit();

                Intent intent = new Intent(caller, LoginActivity.class);
                caller.startActivity(intent);
            }

        } else {
            // Pairs the session saved by the first stage or by startSessionLogin with the fetched
            // profile.
            caller.OnLoginFinished(new UserLoginInfo(userSession, userProfile));
        }
    }
}
