/*
 * An empty result type that any JSON object maps to, because every property in it is ignored.
 */
package com.garvovik.vichatter.model.shop.accounts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorFromShopBuyAccount implements ApiResult {
}
