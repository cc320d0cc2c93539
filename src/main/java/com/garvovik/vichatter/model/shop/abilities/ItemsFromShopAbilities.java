package com.garvovik.vichatter.model.shop.abilities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemsFromShopAbilities implements ApiResult {
    private Long id;
    private String type;
    private String category;
    private Integer time;
    private Integer value;
    private Integer price;
    private Integer experienceAdd;
    private Integer experienceRemove;
    private Integer minLevel;
    private Boolean canExecute;
    private boolean checked;
    private boolean enabled = true;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getExperienceAdd() {
        return experienceAdd;
    }

    public void setExperienceAdd(Integer experienceAdd) {
        this.experienceAdd = experienceAdd;
    }

    public Integer getExperienceRemove() {
        return experienceRemove;
    }

    public void setExperienceRemove(Integer experienceRemove) {
        this.experienceRemove = experienceRemove;
    }

    public Integer getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(Integer minLevel) {
        this.minLevel = minLevel;
    }

    public Boolean getCanExecute() {
        return canExecute;
    }

    public void setCanExecute(Boolean canExecute) {
        this.canExecute = canExecute;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
