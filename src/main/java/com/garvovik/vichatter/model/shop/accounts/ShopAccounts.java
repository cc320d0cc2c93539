/*
 * Wraps the item list of a shop-accounts response under a single result property. The list is null
 * when the payload does not contain it.
 */
package com.garvovik.vichatter.model.shop.accounts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopAccounts implements ApiResult {
    private List<ItemFromShopAccounts> result;

    public List<ItemFromShopAccounts> getResult() {
        return result;
    }

    public void setResult(List<ItemFromShopAccounts> result) {
        this.result = result;
    }
}
