package com.garvovik.vichatter.model.conversations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;
import com.garvovik.vichatter.model.gifts.Gift;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationMessage implements ApiResult {
    private Long accountId;
    private String name;
    private boolean male;
    private String picture;
    private String text;
    private Long ts;
    private Integer msgType;
    private Integer accountType;
    private Integer accountDuration;
    private Gift gift;

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getTs() {
        return ts;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public Integer getAccountType() {
        return accountType;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

    public Integer getAccountDuration() {
        return accountDuration;
    }

    public void setAccountDuration(Integer accountDuration) {
        this.accountDuration = accountDuration;
    }

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }
}
