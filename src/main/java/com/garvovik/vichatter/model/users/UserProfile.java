/*
 * JSON bean for a user profile that Jackson fills through its setters, with unknown fields
 * skipped. Scalar fields describe the user, and nested objects carry the account, statistics,
 * photos, videos, best gifts, best achievements and abilities. Boxed fields stay null when the
 * reply omits them, while the primitive flags fall back to false. UserBestGifts holds a sender
 * UserProfile, so profiles can nest inside profiles, each level built as a separate object.
 * Getters hand back the stored lists and array themselves, so a caller that changes them changes
 * the profile too.
 */
package com.garvovik.vichatter.model.users;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garvovik.vichatter.model.ApiResult;
import com.garvovik.vichatter.model.video.ItemsFromVideoGet;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfile implements ApiResult {
    /**
     * Boxed Long, so a profile without an id returns null from getId, which
     * VideoHorizontalScrollView puts into an Intent as is.
     */
    private Long id;
    private String name;
    /**
     * Boxed here, unlike the primitive male in TranslationAuthor, so a missing value is null
     * rather than false.
     */
    private Boolean male;
    private Integer age;
    /**
     * Filled from a JSON array of numbers; nothing checks its length, so callers indexing it
     * should check first.
     */
    private int[] birthday;
    /**
     * A string, not a number, so no numeric order or range is enforced here.
     */
    private String level;
    private Integer gold;
    private String cityName;
    private String countryName;
    private String picture;
    private String pictureBig;
    private Boolean online;
    /**
     * Boxed Long read as given; nothing here converts it into a date.
     */
    private Long lastLoginDate;
    private Boolean clubber;
    private Long translationId;
    /**
     * Primitive, like the three flags below, so an absent field reads as false.
     */
    private boolean isFavorite;
    private boolean isFriend;
    private boolean isIgnored;
    /**
     * Read through isGuest, from which Jackson names the property guest; the flags above use
     * getIsX and keep the is prefix in their property names.
     */
    private boolean guest;
    private String queueUrl;
    /**
     * A list of plain strings, null when the field is absent.
     */
    private List<String> channels;
    private UserAccount account;
    private UserStatistics statistics;
    private List<UserPhoto> photos;
    /**
     * Same item type as VideoGet.items, so these can go straight to
     * VideoHorizontalScrollView.setFeatureItems.
     */
    private List<ItemsFromVideoGet> videos;
    /**
     * Each entry carries its own sender UserProfile, built as a separate object.
     */
    private List<UserBestGifts> bestGifts;
    private List<UserBestAchievements> bestAchievements;
    private List<UserAbilities> abilities;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getMale() {
        return male;
    }

    public void setMale(Boolean male) {
        this.male = male;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this profile.
     */
    public int[] getBirthday() {
        return birthday;
    }

    public void setBirthday(int[] birthday) {
        this.birthday = birthday;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public Integer getGold() {
        return gold;
    }

    public void setGold(Integer gold) {
        this.gold = gold;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPictureBig() {
        return pictureBig;
    }

    public void setPictureBig(String pictureBig) {
        this.pictureBig = pictureBig;
    }

    public Boolean getOnline() {
        return online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public Long getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(Long lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public Boolean getClubber() {
        return clubber;
    }

    public void setClubber(Boolean clubber) {
        this.clubber = clubber;
    }

    public Long getTranslationId() {
        return translationId;
    }

    public void setTranslationId(Long translationId) {
        this.translationId = translationId;
    }

    /**
     * Jackson maps this getter and setIsFavorite to a property named isFavorite.
     */
    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public boolean getIsIgnored() {
        return isIgnored;
    }

    public void setIsIgnored(boolean isIgnored) {
        this.isIgnored = isIgnored;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public String getQueueUrl() {
        return queueUrl;
    }

    public void setQueueUrl(String queueUrl) {
        this.queueUrl = queueUrl;
    }

    public List<String> getChannels() {
        return channels;
    }

    public void setChannels(List<String> channels) {
        this.channels = channels;
    }

    public UserAccount getAccount() {
        return account;
    }

    public void setAccount(UserAccount account) {
        this.account = account;
    }

    public UserStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(UserStatistics statistics) {
        this.statistics = statistics;
    }

    public List<UserPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(List<UserPhoto> photos) {
        this.photos = photos;
    }

    public List<ItemsFromVideoGet> getVideos() {
        return videos;
    }

    public void setVideos(List<ItemsFromVideoGet> videos) {
        this.videos = videos;
    }

    public List<UserBestGifts> getBestGifts() {
        return bestGifts;
    }

    public void setBestGifts(List<UserBestGifts> bestGifts) {
        this.bestGifts = bestGifts;
    }

    public List<UserBestAchievements> getBestAchievements() {
        return bestAchievements;
    }

    public void setBestAchievements(List<UserBestAchievements> bestAchievements) {
        this.bestAchievements = bestAchievements;
    }

    public List<UserAbilities> getAbilities() {
        return abilities;
    }

    public void setAbilities(List<UserAbilities> abilities) {
        this.abilities = abilities;
    }
}
