/*
 * Holds process-wide state for the app. On startup it installs a global uncaught exception handler
 * and configures the shared image loader. The ObjectMapper and user profile live only in memory,
 * while the queue URL is kept in shared preferences and so survives a restart. The first
 * setUserProfile marks the app as initialized.
 */
package com.garvovik.vichatter;

import android.app.Application;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvovik.framework.utils.SharedPrefsUtils;
import com.garvovik.vichatter.model.users.UserProfile;
import com.garvovik.vichatter.utils.ExceptionHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class VichatterApplicationContext extends Application {

	public final static String APISERVER_URL = "https://api.streamchat.example";

	private ObjectMapper mapper;
	private UserProfile userProfile;
	/**
	 * False until setUserProfile is first called; it then stays true even if that call passed
	 * null.
	 */
	private boolean isInitialized = false;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Installed before the image loader is set up, so failures there also reach this handler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getApplicationContext(), true));
		
		// Images are cached in memory only, never on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(false)
        .build();
		// The memory cache may use up to half of the memory available to the app, with three
		// loading threads.
		ImageLoaderConfiguration imgconfig = new ImageLoaderConfiguration.Builder(
		        getApplicationContext())
				.defaultDisplayImageOptions(options)
		        .memoryCacheSizePercentage(50)
		        .threadPoolSize(3)
		        .build();
		
		ImageLoader.getInstance().init(imgconfig);
	}

    public ObjectMapper getObjectMapper() {
        return mapper;
    }

    public void setObjectMapper(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    public String getQueueUrl() {
        // Reads the value saved under "queueUrl" by setQueueUrl.
        return SharedPrefsUtils.retriveVariableInPrefs(getApplicationContext(),"queueUrl");
    }
    public void setQueueUrl(String queueUrl) {
    	SharedPrefsUtils.storeVariableInPrefs(getApplicationContext(),"queueUrl", queueUrl);
    }

    public UserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
		this.isInitialized = true;
	}

	public boolean isInitialized() {
		return isInitialized;
	}

}
