/*
 * Holds only an id string for each entry of a profile's abilities list; other properties are
 * ignored.
 */
package com.garvovik.vichatter.model.users;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserAbilities implements ApiResult {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
