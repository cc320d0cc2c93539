package com.garvovik.vichatter.model.conversations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationsList implements ApiResult {
    private int pages;
    private List<ConversationInfo> items;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public List<ConversationInfo> getItems() {
        return items;
    }

    public void setItems(List<ConversationInfo> items) {
        this.items = items;
    }
}
