/*
 * Decoded result of buying an account: a numeric type, the author, the bought account and an
 * extended timeout. Each part is filled by a JSON mapper through its setter, and unknown
 * properties are ignored.
 */
package com.garvovik.vichatter.model.shop.accounts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopBuyAccount implements ApiResult {
    private Integer type;
    private AuthorFromShopBuyAccount author;
    /**
     * This is a boxed Long, so an absent value reads back as null rather than 0.
     */
    private Long extendedTimeout;
    private AccountFromShopBuyAccount account;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public AuthorFromShopBuyAccount getAuthor() {
        return author;
    }

    public void setAuthor(AuthorFromShopBuyAccount author) {
        this.author = author;
    }

    public Long getExtendedTimeout() {
        return extendedTimeout;
    }

    public void setExtendedTimeout(Long extendedTimeout) {
        this.extendedTimeout = extendedTimeout;
    }

    public AccountFromShopBuyAccount getAccount() {
        return account;
    }

    public void setAccount(AccountFromShopBuyAccount account) {
        this.account = account;
    }
}
