/*
 * JSON bean for one entry of a profile's bestAchievements list: name, text and icon strings and a
 * count.
 */
package com.garvovik.vichatter.model.users;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserBestAchievements implements ApiResult {
    private String name;
    private String text;
    private String icon;
    /**
     * Boxed, so an absent count stays null rather than 0; callers that unbox it must check.
     */
    private Integer count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
