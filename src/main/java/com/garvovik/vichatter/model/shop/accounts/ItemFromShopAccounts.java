/*
 * Maps one shop account entry from JSON through its setters: id, days, price and discountPrice,
 * all boxed, so a field absent from the reply reads back as null rather than 0, and unknown fields
 * are dropped.
 */
package com.garvovik.vichatter.model.shop.accounts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemFromShopAccounts implements ApiResult {
    private Integer id;
    private Integer days;
    private Integer price;
    /**
     * Kept apart from price and never compared with it here, so callers decide which one applies.
     */
    private Integer discountPrice;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDays() {
        return days;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(Integer discountPrice) {
        this.discountPrice = discountPrice;
    }
}
