package com.garvovik.vichatter.model.friends;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendsList implements ApiResult {
    private int pages;
    private List<Friend> items;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public List<Friend> getItems() {
        return items;
    }

    public void setItems(List<Friend> items) {
        this.items = items;
    }
}
