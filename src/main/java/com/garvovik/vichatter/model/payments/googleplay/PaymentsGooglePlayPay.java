/*
 * Empty response model. Because unknown properties are ignored, any JSON object decodes into it
 * without error.
 */
package com.garvovik.vichatter.model.payments.googleplay;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentsGooglePlayPay implements ApiResult {
}
