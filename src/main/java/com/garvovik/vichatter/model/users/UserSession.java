/*
 * Holds an aid string and a Long id from JSON; VideoHorizontalScrollView passes the whole object
 * on as the userSession Intent extra.
 */
package com.garvovik.vichatter.model.users;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSession implements ApiResult {
    private String aid;
    private Long id;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
