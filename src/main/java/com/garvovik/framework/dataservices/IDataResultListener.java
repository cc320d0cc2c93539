package com.garvovik.framework.dataservices;

/**
 *
 * This interface is for marking the Fragment or Activity that supports DataServices
 */
public interface IDataResultListener {
}
