/*
 * Empty marker interface with no methods, so it puts no contract on the classes that implement it.
 */
package com.garvovik.vichatter.model.chat;

public interface IChatModel {
}
