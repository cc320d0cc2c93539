package com.garvovik.vichatter.model.common.userAbilitiesExecute;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReceiverFromUserAbilitiesExecute implements ApiResult {
}
