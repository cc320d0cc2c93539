/*
 * An empty result type that maps any JSON object, since unknown properties are ignored rather than
 * rejected.
 */
package com.garvovik.vichatter.model.shop.abilities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TargetUserFromShopAbilities implements ApiResult {
}
