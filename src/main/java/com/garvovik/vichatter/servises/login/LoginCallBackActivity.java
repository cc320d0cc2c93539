/*
 * Base activity that sets up a LoginService for itself and handles a successful login. onCreate
 * builds the two loaders with progress display off and hands them, with this activity as caller,
 * to LoginService. Subclasses start a login through loginService, and LoginService calls
 * OnLoginFinished once both the session and the profile are available. The preference keys written
 * here are the same ones LoginService removes on failure.
 */
package com.garvovik.vichatter.servises.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.garvovik.framework.dataservices.DataServiceActivity;
import com.garvovik.vichatter.TranslationListActivity;
import com.garvovik.vichatter.VichatterApplicationContext;
import com.garvovik.vichatter.apifunctions.common.UserLoginGetLoader;
import com.garvovik.vichatter.apifunctions.login.UserLoginLoader;
import com.garvovik.vichatter.model.users.UserLoginInfo;
import com.garvovik.vichatter.model.users.UserProfile;
import com.garvovik.vichatter.model.users.UserSession;

public abstract class LoginCallBackActivity extends DataServiceActivity {
    /**
     * Null until onCreate runs, so subclasses must call super.onCreate before starting a login.
     */
    protected LoginService loginService;

    private UserLoginGetLoader userLoginGetLoader;
    private UserLoginLoader userLoginLoader;


    public void OnLoginFinished(UserLoginInfo userLoginInfo) {

        UserProfile userProfile = userLoginInfo.getUserProfile();

        UserSession userSession = userLoginInfo.getUserSession();

        // Guests get no stored credentials, but they still get the application state and the next
        // screen below.
        if (!userProfile.isGuest()) {
            SharedPreferences pref = getApplicationContext().getSharedPreferences("ViChatter",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            editor.putBoolean("authenticated", true);
            editor.putString("aid", userSession.getAid());
            editor.putLong("id", userSession.getId());
            editor.commit();
        }

        String queueUrl = userProfile.getQueueUrl();
        // The cast requires the application class to be VichatterApplicationContext; otherwise it
        // throws ClassCastException.
        VichatterApplicationContext app = (VichatterApplicationContext) getApplication();
        app.setQueueUrl(queueUrl);
        app.setUserProfile(userProfile);

        //Start translations activity.
        Intent newIntent = new Intent(this, TranslationListActivity.class);
        newIntent.putExtra("userSession", userSession);
        newIntent.putExtra("userProfile", userProfile);
        startActivity(newIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userLoginLoader = new UserLoginLoader(this);
        userLoginLoader.setShowProgress(false);

        userLoginGetLoader = new UserLoginGetLoader(this);
        userLoginGetLoader.setShowProgress(false);

        loginService = new LoginService(userLoginLoader, userLoginGetLoader, this);
    }
}
