package com.garvovik.vichatter.constants;

public class IntentExtraNames {
	
	// Keep our user ACCOUNT ID
    public static final String USER_ACCOUNT_ID = "user_account_id";
    
    // Keep our user SESSION ID
    public static final String USER_SESSION = "userSession";
    
    // Profile Id.
    public static final String PROFILE_ID = "profile_id";
    
    /**
     * Same key as PHOTO_ID, so an intent holds only one of the two values.
     */
    public static final String VIDEO_ID = "photoId";
    
    /**
     * The stored key is "profileNameFrom", not the constant's name.
     */
    public static final String PROFILE_NAME = "profileNameFrom";
    
    // The indicator when foto detail is called from translation
    public static final String IS_FROM_TRANSLATION = "from_translation";
    
    // Source translation before moving
    public static final String FROM_TRANSLATION_ID = "from_translation_id";
    
    /**
     * Same key as VIDEO_ID, so one overwrites the other on the same intent.
     */
    public static final String PHOTO_ID = "photoId";
    
    public static final String USER_LEVEL = "user_level";

    /* STATIC CONSTANTS */
    // Constants used for passing data between UI and Service
    public static final String USER_NICKNAME = "user_nickname";
    
    public static final String AVATAR_URL = "avatar_url";

    public static final String USER_PHOTOS = "userPhotos";


}
