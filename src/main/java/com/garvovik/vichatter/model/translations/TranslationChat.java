/*
 * Pairs a channel string with the chat messages read from the reply's messages array.
 */
package com.garvovik.vichatter.model.translations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;
import com.garvovik.vichatter.model.chat.ChatMessage;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TranslationChat implements ApiResult {
    private String channel;
    /**
     * An array, not a list: Jackson fills it from a JSON array, and it is null when the field is
     * absent.
     */
    private ChatMessage[] messages;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public ChatMessage[] getMessages() {
        return messages;
    }

    public void setMessages(ChatMessage[] messages) {
        this.messages = messages;
    }
}
