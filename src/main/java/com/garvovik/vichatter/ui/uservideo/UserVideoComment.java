/*
 * A comment under a user's video: author id, author name and message fixed at construction, read
 * through getters, with no null checks on any of them.
 */
package com.garvovik.vichatter.ui.uservideo;

public class UserVideoComment {
    private Long authorId;
    private String authorName;
    private String message;

    public UserVideoComment(Long authorId, String authorName, String message) {
        this.authorId = authorId;
        this.authorName = authorName;
        this.message = message;
    }

    public Long getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getMessage() {
        return message;
    }
}
