/*
 * JSON bean for one entry of TranslationsList, with id, name, watchers and created as strings and
 * a nested TranslationAuthor.
 */
package com.garvovik.vichatter.model.translations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TranslationInfo implements ApiResult {
    private String id;
    private String name;
    /**
     * Kept as a string, like created; nothing here parses either into a number or a time.
     */
    private String watchers;
    private String created;
    private TranslationAuthor author;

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

    public String getWatchers() {
        return watchers;
    }

    public void setWatchers(String watchers) {
        this.watchers = watchers;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public TranslationAuthor getAuthor() {
        return author;
    }

    public void setAuthor(TranslationAuthor author) {
        this.author = author;
    }
}
