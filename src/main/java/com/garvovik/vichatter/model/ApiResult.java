/*
 * Marker type for the decoded response models, which are made Serializable by extending this
 * interface.
 */
package com.garvovik.vichatter.model;

import java.io.Serializable;

public interface ApiResult extends Serializable{
}
