package com.garvovik.vichatter.model.login;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ForgotPasswordResponce implements ApiResult {
}
