/*
 * Holds one video entry from a list response: an id, thumbnail strings, a source, a comment count,
 * a ts value and an avatar flag. The entry is decoded through the setters, and unknown properties
 * are skipped.
 */
package com.garvovik.vichatter.model.video;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemsFromVideoGet  implements ApiResult {
    private String id;
    /**
     * The list is null rather than empty when the response has no thumbs field.
     */
    private List<String> thumbs;
    private String source;
    private Integer commentsCount;
    private Long ts;
    /**
     * The accessors are named getAvatar and setAvatar, so Jackson binds this value under the JSON
     * property name avatar.
     */
    private Boolean isAvatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getThumbs() {
        return thumbs;
    }

    public void setThumbs(List<String> thumbs) {
        this.thumbs = thumbs;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Integer getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    public Long getTs() {
        return ts;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public Boolean getAvatar() {
        return isAvatar;
    }

    public void setAvatar(Boolean avatar) {
        isAvatar = avatar;
    }
}
