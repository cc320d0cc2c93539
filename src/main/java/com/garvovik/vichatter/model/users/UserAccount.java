/*
 * Bean for the account object nested in UserProfile, with an int id and a hide-online flag.
 */
package com.garvovik.vichatter.model.users;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserAccount implements ApiResult {
    private int id;
    private boolean hideOnlineStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * A boolean getter with the get prefix; Jackson still names the property hideOnlineStatus.
     */
    public boolean getHideOnlineStatus() {
        return hideOnlineStatus;
    }

    public void setHideOnlineStatus(boolean hideOnlineStatus) {
        this.hideOnlineStatus = hideOnlineStatus;
    }
}
