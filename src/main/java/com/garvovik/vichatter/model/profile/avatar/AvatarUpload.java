package com.garvovik.vichatter.model.profile.avatar;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AvatarUpload implements ApiResult {
}
