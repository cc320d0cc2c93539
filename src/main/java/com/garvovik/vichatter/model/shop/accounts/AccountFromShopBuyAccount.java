/*
 * Holds the days value read from a JSON reply through its setter; other fields are skipped, and a
 * missing days field leaves it null.
 */
package com.garvovik.vichatter.model.shop.accounts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountFromShopBuyAccount implements ApiResult {
    private Integer days;

    public Integer getDays() {
        return days;
    }

    public void setDays(Integer days) {
        this.days = days;
    }
}
