/*
 * Carries the host and stream strings of a JSON reply, filled by setters and read back by getters;
 * any other field in the reply is dropped, and an absent one stays null.
 */
package com.garvovik.vichatter.model.translations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BroadcastCreateResult implements ApiResult {
    private String host;
    private String stream;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }
}
