/*
 * Pairs a Translation with its TranslationChat, both nested objects Jackson builds from the
 * reply's translation and chat fields; either is null when that field is absent.
 */
package com.garvovik.vichatter.model.translations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TranslationWrapper implements ApiResult {
    private Translation translation;
    private TranslationChat chat;

    public Translation getTranslation() {
        return translation;
    }

    public void setTranslation(Translation translation) {
        this.translation = translation;
    }

    public TranslationChat getChat() {
        return chat;
    }

    public void setChat(TranslationChat chat) {
        this.chat = chat;
    }
}
