package com.garvovik.framework.fetchers;

/**
 * Takes loaded data as an untyped object and applies it to UI.
 */
public interface IResourceAdapter {

    public void updateUI(Object data);
}
