/*
 * Menu modes; MenuFragment maps four of them to its buttons.
 */
package com.garvovik.vichatter.ui;

public enum VichatterMenuMode {
  TRANSLATIONS, FRIENDS, FAVORITES, MESSAGES, MESSAGETHREAD, GUEST, IGNOR
}
