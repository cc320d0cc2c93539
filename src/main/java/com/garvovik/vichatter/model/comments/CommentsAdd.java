package com.garvovik.vichatter.model.comments;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentsAdd implements ApiResult {
}
