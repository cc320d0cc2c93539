package com.garvovik.vichatter.model.translations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Broadcaster implements ApiResult {
    private String stream;
    /**
     * Jackson names the property isFavorite from getIsFavorite and setIsFavorite; it is boxed, so
     * it is null when the reply omits it.
     */
    private Boolean isFavorite;

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}
