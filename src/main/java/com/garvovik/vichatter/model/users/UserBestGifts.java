/*
 * Links a Gift with the UserProfile that sent it, one entry of a profile's bestGifts list.
 */
package com.garvovik.vichatter.model.users;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;
import com.garvovik.vichatter.model.gifts.Gift;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserBestGifts implements ApiResult {
    private Gift gift;
    /**
     * A full UserProfile nested inside another profile's list.
     */
    private UserProfile sender;

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    public UserProfile getSender() {
        return sender;
    }

    public void setSender(UserProfile sender) {
        this.sender = sender;
    }
}
