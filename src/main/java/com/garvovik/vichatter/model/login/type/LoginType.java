/*
 * Has two constants, with MOBILE at ordinal 0 and EMAIL at ordinal 1.
 */
package com.garvovik.vichatter.model.login.type;

/**
 * Refers to type of logins that can be used
 * */
public enum LoginType {
    MOBILE,
    EMAIL
}
