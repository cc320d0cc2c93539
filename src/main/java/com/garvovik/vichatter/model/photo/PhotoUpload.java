package com.garvovik.vichatter.model.photo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoUpload implements ApiResult {
}
