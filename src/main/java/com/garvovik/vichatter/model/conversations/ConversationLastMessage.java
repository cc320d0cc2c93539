/*
 * Holds the last message of a conversation, decoded from JSON: its text, a numeric type code, an
 * account id and an optional gift. The mapper fills each part through its setter, and unknown
 * properties are dropped.
 */
package com.garvovik.vichatter.model.conversations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;
import com.garvovik.vichatter.model.gifts.Gift;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationLastMessage implements ApiResult {
    private String text;
    /**
     * This is a boxed Integer, so it reads null when the field is absent.
     * ConversationMessageType.getByCode turns a code into a constant, for example 2 into GIFT.
     */
    private Integer msgType;
    private Long accountId;
    private Gift gift;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }
}
