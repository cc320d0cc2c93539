package com.garvovik.vichatter.model.comments;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentsGet implements ApiResult {
    private Integer pages;
    private List<ItemsFromCommentsGet> items;

    public Integer getPages() {
        return pages;
    }

    public void setPages(Integer pages) {
        this.pages = pages;
    }

    public List<ItemsFromCommentsGet> getItems() {
        return items;
    }

    public void setItems(List<ItemsFromCommentsGet> items) {
        this.items = items;
    }
}
