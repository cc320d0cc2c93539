package com.garvovik.vichatter.model.comments;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemsFromCommentsGet implements ApiResult {
    private AuthorFromCommentsGet author;
    private String message;

    public AuthorFromCommentsGet getAuthor() {
        return author;
    }

    public void setAuthor(AuthorFromCommentsGet author) {
        this.author = author;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
