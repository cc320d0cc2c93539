/*
 * Holds a single boxed total from a JSON reply; other fields are dropped, and an absent total
 * stays null.
 */
package com.garvovik.vichatter.model.video;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoRemove implements ApiResult {
    private Integer total;

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
