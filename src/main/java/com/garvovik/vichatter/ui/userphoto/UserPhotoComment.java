/*
 * Immutable author id, author name and message, set once in the constructor and only read
 * afterwards; nothing checks any of them for null.
 */
package com.garvovik.vichatter.ui.userphoto;

public class UserPhotoComment {
    private Long authorId;
    private String authorName;
    private String message;

    public UserPhotoComment(Long authorId, String authorName, String message) {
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
