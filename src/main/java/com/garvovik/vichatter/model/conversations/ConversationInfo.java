package com.garvovik.vichatter.model.conversations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationInfo implements ApiResult {
    private Long id;
    private String name;
    private boolean male;
    private Integer age;
    private String cityName;
    private String picture;
    private int unread;
    private ConversationLastMessage lastMessage;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public ConversationLastMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ConversationLastMessage lastMessage) {
        this.lastMessage = lastMessage;
    }
}
