package com.garvovik.vichatter.model.gifts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftCategory implements ApiResult {
    private String name;
    private List<Gift> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Gift> getItems() {
        return items;
    }

    public void setItems(List<Gift> items) {
        this.items = items;
    }
}
