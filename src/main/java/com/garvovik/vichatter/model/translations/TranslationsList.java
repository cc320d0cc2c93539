/*
 * One page of a JSON list: the page count and the TranslationInfo items on it.
 */
package com.garvovik.vichatter.model.translations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TranslationsList implements ApiResult {
    /**
     * Primitive int, so a reply without pages yields 0, while a missing items list stays null.
     */
    private int pages;
    private List<TranslationInfo> items;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public List<TranslationInfo> getItems() {
        return items;
    }

    public void setItems(List<TranslationInfo> items) {
        this.items = items;
    }
}
