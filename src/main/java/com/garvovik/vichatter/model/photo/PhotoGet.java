package com.garvovik.vichatter.model.photo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoGet implements ApiResult {
    private Integer total;
    private List<ItemsFromPhotoGet> items;

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public List<ItemsFromPhotoGet> getItems() {
        return items;
    }

    public void setItems(List<ItemsFromPhotoGet> items) {
        this.items = items;
    }
}
