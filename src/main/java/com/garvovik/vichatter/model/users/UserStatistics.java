/*
 * Holds counters for a user profile, decoded from JSON: friends, gifts sent and received, unread
 * messages, photos, videos, profile fans and a broadcast duration. A setter per property lets the
 * mapper fill it, and properties the class does not declare are ignored.
 */
package com.garvovik.vichatter.model.users;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserStatistics implements ApiResult {
    /**
     * This is the only boxed field in the class, so it alone can come back null when the response
     * leaves it out.
     */
    private Long broadcastDuration;
    /**
     * Primitive int counters default to 0 when absent, so callers cannot tell a missing count from
     * a real zero.
     */
    private int friends;
    private int giftsReceived;
    private int giftsSent;
    private int messagesUnread;
    private int photos;
    private int profileFans;
    private int videos;

    public int getProfileFans() {
        return profileFans;
    }

    public void setProfileFans(int profileFans) {
        this.profileFans = profileFans;
    }

    public int getFriends() {
        return friends;
    }

    public void setFriends(int friends) {
        this.friends = friends;
    }

    public int getPhotos() {
        return photos;
    }

    public void setPhotos(int photos) {
        this.photos = photos;
    }

    public int getVideos() {
        return videos;
    }

    public void setVideos(int videos) {
        this.videos = videos;
    }

    public Long getBroadcastDuration() {
        return broadcastDuration;
    }

    public void setBroadcastDuration(Long broadcastDuration) {
        this.broadcastDuration = broadcastDuration;
    }

    public int getGiftsSent() {
        return giftsSent;
    }

    public void setGiftsSent(int giftsSent) {
        this.giftsSent = giftsSent;
    }

    public int getGiftsReceived() {
        return giftsReceived;
    }

    public void setGiftsReceived(int giftsReceived) {
        this.giftsReceived = giftsReceived;
    }

    public int getMessagesUnread() {
        return messagesUnread;
    }

    public void setMessagesUnread(int messagesUnread) {
        this.messagesUnread = messagesUnread;
    }
}
