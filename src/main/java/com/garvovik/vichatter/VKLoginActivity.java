/*
 * Runs an OAuth login for VK inside a WebView and returns the authorization code to the caller. It
 * clears cookies and turns off form and password saving before loading the authorize page. The
 * client watches each navigation for the redirect to the blank page; the text after "code=" goes
 * back as the "code" extra with result code 1, and the screen closes.
 */
package com.garvovik.vichatter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class VKLoginActivity extends Activity {
	
	static final String finalUrl = "https://oauth.vk.com/blank.html#code=";
	static final String finalUrlHttp = "http://oauth.vk.com/blank.html#code=";
	
	@Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // On API levels above 9 the thread policy permits everything, so disk or network access on
        // the main thread is allowed.
        if (Build.VERSION.SDK_INT > 9) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}

         this.setContentView(R.layout.activity_twitter_login);
        final WebView webview = (WebView) findViewById(R.id.webview);
        
        //remove all cookies
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        
       //don't store form data or passwords
        WebSettings ws = webview.getSettings();
        ws.setSaveFormData(false);
        ws.setSavePassword(false);
  
         //catch the redirect carrying the authorization code
        webview.setWebViewClient(new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	  
        	  boolean result;

        	  // Both https and http redirect forms are matched.
        	  if (url.startsWith(finalUrl) || url.startsWith(finalUrlHttp)) {
        		  // Adding 5 skips the five characters of "code="; for a redirect ending
        		  // "#code=abc" the substring is "abc".
        		  int codeValuePos = url.indexOf("code=") + 5;
        		  
        		  String code = url.substring(codeValuePos);
        		  // return the value we wanted
        		  Intent intent = new Intent();
        		  intent.putExtra("code", code);
        		  setResult(1, intent);
        		  finishActivity(123);
        		  // onBackPressed finishes this activity, delivering the result just set.
        		  onBackPressed();
        		  result = true;
        	  } else {
        		  // Any other URL gets the default WebView handling.
        		  result = super.shouldOverrideUrlLoading(view, url);
        	  }

              return result;
          }
        });
        
                 
        webview.loadUrl("https://oauth.vk.com/authorize?client_id=YOUR_VK_CLIENT_ID&redirect_uri=http://oauth.vk.com/blank.html&scope=photos");
    }

}
