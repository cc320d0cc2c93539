/*
 * One reply of a video listing: a total and the ItemsFromVideoGet entries it returned.
 */
package com.garvovik.vichatter.model.video;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoGet implements ApiResult {
    /**
     * Boxed, so null when absent; nothing here ties it to the size of items.
     */
    private Integer total;
    private List<ItemsFromVideoGet> items;

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public List<ItemsFromVideoGet> getItems() {
        return items;
    }

    public void setItems(List<ItemsFromVideoGet> items) {
        this.items = items;
    }
}
