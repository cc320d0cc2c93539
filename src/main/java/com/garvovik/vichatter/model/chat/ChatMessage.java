package com.garvovik.vichatter.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;
import com.garvovik.vichatter.model.translations.TranslationAuthor;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatMessage implements ApiResult, IChatModel {
    private String type;
    private String text;
    private TranslationAuthor author;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TranslationAuthor getAuthor() {
        return author;
    }

    public void setAuthor(TranslationAuthor author) {
        this.author = author;
    }
}
