/*
 * Holds one avatar reference, the big string, decoded from JSON. Any other avatar fields in the
 * response are dropped because unknown properties are ignored.
 */
package com.garvovik.vichatter.model.users;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserAvatar implements ApiResult {
    private String big;

    public void setBig(String big) {
        this.big = big;
    }

    public String getBig() {
        return big;
    }
}
