/*
 * Only the constructor sets the session and the profile, and there are no setters. Changing either
 * one means building a new instance, and null arguments are stored as given.
 */
package com.garvovik.vichatter.model.users;

/**
 * {@link UserLoginInfo} model holds all info about logged user profile and current session of this user.
 * */
public class UserLoginInfo {
    private UserSession userSession;
    private UserProfile userProfile;

    public UserLoginInfo(UserSession userSession, UserProfile userProfile){
        this.userSession = userSession;
        this.userProfile = userProfile;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public UserSession getUserSession() {
        return userSession;
    }
}
