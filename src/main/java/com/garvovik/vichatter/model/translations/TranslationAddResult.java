/*
 * An empty result type; the ignoreUnknown setting lets any JSON object map onto it.
 */
package com.garvovik.vichatter.model.translations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TranslationAddResult implements ApiResult {
}
