/*
 * JSON bean for one translation: id, name and channel strings, a nested TranslationAuthor and a
 * list of Broadcaster objects, each built by Jackson through the setters. Unknown fields are
 * skipped, and any absent field, the list included, stays null.
 */
package com.garvovik.vichatter.model.translations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Translation implements ApiResult {
    private String id;
    private String name;
    private String channel;
    private TranslationAuthor author;
    /**
     * Null, not empty, when the reply has no broadcasters field, so code that iterates it has to
     * check first.
     */
    private List<Broadcaster> broadcasters;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public TranslationAuthor getAuthor() {
        return author;
    }

    public void setAuthor(TranslationAuthor author) {
        this.author = author;
    }

    public List<Broadcaster> getBroadcasters() {
        return broadcasters;
    }

    public void setBroadcasters(List<Broadcaster> broadcasters) {
        this.broadcasters = broadcasters;
    }
}
