package com.garvovik.vichatter.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatSystemMessage implements ApiResult, IChatModel {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
