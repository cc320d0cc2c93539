/*
 * Width, height and bitrate ints fixed by the constructor and then only read, since there are no
 * setters. Nothing here checks them, so zero or negative values pass through unchanged.
 */
package com.garvovik.vichatter.model.video;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoQualitySettings implements ApiResult {
    private int resolutionX;
    private int resolutionY;
    private int videoBitrate;

    /**
     * Takes values in the order x, y, bitrate, so swapping the first two changes the orientation.
     */
    public VideoQualitySettings(int resolutionX, int resolutionY, int videoBitrate) {
        this.resolutionX = resolutionX;
        this.resolutionY = resolutionY;
        this.videoBitrate = videoBitrate;
    }

    public int getResolutionX() {
        return resolutionX;
    }

    public int getResolutionY() {
        return resolutionY;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }
}
