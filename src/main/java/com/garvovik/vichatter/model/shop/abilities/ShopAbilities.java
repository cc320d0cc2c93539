/*
 * Decoded shop response that pairs a target user, an extraforce flag and a list of item entries.
 * Setters let a JSON mapper fill each part, and fields the class does not declare are ignored.
 */
package com.garvovik.vichatter.model.shop.abilities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopAbilities implements ApiResult {
    private TargetUserFromShopAbilities targetUser;
    /**
     * This is a boxed Boolean, so it is null rather than false when the response leaves it out.
     * Unboxing that null throws.
     */
    private Boolean canExtraforce;
    private List<ItemsFromShopAbilities> items;

    public TargetUserFromShopAbilities getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(TargetUserFromShopAbilities targetUser) {
        this.targetUser = targetUser;
    }

    public Boolean getCanExtraforce() {
        return canExtraforce;
    }

    public void setCanExtraforce(Boolean canExtraforce) {
        this.canExtraforce = canExtraforce;
    }

    public List<ItemsFromShopAbilities> getItems() {
        return items;
    }

    public void setItems(List<ItemsFromShopAbilities> items) {
        this.items = items;
    }
}
