/*
 * Holds one user's session and profile as plain fields with getters and setters. clone overwrites
 * every field from another instance, which lets callers update an object they already share
 * instead of replacing it. getRecentLogin uses clone to load the list entry with the latest
 * expireTime. isTourist derives the tourist state from showNameType alone.
 */
package com.tormetra.android.ledu.gamesdk.entity;

import java.util.List;

/**
 * The signed-in user as the server describes it. A blank one (uuid null) means nobody is logged in.
 */
public class LeduUserInfo extends LeduBaseEntity {

    private static final long serialVersionUID = 3172508836401957126L;

    /**
     * Explicitly null, so a fresh instance reads as nobody logged in until a uuid is set or cloned
     * in.
     */
    private String uuid = null;

    private String ssid;

    /**
     * getRecentLogin compares this value to pick the most recent entry; a larger value counts as
     * more recent.
     */
    private long expireTime;

    private boolean hasMobile;

    private boolean hasRealInfo;

    private String realName;

    private String idCard;

    // The code calls equals("") on platformUserName and bindPhoneNum, so they start empty.
    private String platformUserName = "";

    private String bindPhoneNum = "";

    private String userName;

    private String showName;

    private String showNameType;

    private String headimg;

    private String nickname;

    private int coin;

    private boolean login;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isHasMobile() {
        return hasMobile;
    }

    public void setHasMobile(boolean hasMobile) {
        this.hasMobile = hasMobile;
    }

    public boolean isHasRealInfo() {
        return hasRealInfo;
    }

    public void setHasRealInfo(boolean hasRealInfo) {
        this.hasRealInfo = hasRealInfo;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getPlatformUserName() {
        return platformUserName;
    }

    public void setPlatformUserName(String platformUserName) {
        this.platformUserName = platformUserName;
    }

    public String getBindPhoneNum() {
        return bindPhoneNum;
    }

    public void setBindPhoneNum(String bindPhoneNum) {
        this.bindPhoneNum = bindPhoneNum;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getShowNameType() {
        return showNameType;
    }

    public void setShowNameType(String showNameType) {
        this.showNameType = showNameType;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    /**
     * The try-play account is the one the server labels "tourist"; binding it changes the label.
     */
    public boolean isTourist() {
        // Comparing from the literal's side means a null showNameType gives false instead of
        // throwing.
        return "tourist".equals(showNameType);
    }

    /**
     * Copies field by field, with strings by reference since they are immutable, so the two
     * objects share no mutable state afterwards. Any new field must be added here too, or it keeps
     * its old value after a clone.
     */
    public void clone(LeduUserInfo userInfo) {
        this.uuid = userInfo.uuid;
        this.ssid = userInfo.ssid;
        this.expireTime = userInfo.expireTime;
        this.hasMobile = userInfo.hasMobile;
        this.hasRealInfo = userInfo.hasRealInfo;
        this.realName = userInfo.realName;
        this.idCard = userInfo.idCard;
        this.platformUserName = userInfo.platformUserName;
        this.bindPhoneNum = userInfo.bindPhoneNum;
        this.userName = userInfo.userName;
        this.showName = userInfo.showName;
        this.showNameType = userInfo.showNameType;
        this.headimg = userInfo.headimg;
        this.nickname = userInfo.nickname;
        this.coin = userInfo.coin;
        this.login = userInfo.login;
    }

    /**
     * Fills this one from the entry with the latest expireTime; an empty list changes nothing.
     */
    public void getRecentLogin(List<LeduUserInfo> list) {
        LeduUserInfo recent = null;
        for (LeduUserInfo userInfo : list) {
            // The strict comparison keeps the first of equal times: with expireTimes 100, 300, 300
            // the second entry wins. The first entry is always taken, because recent starts null.
            if (recent == null || userInfo.getExpireTime() > recent.getExpireTime()) {
                recent = userInfo;
            }
        }
        // recent stays null only for an empty list, which leaves this object as it was.
        if (recent != null) {
            clone(recent);
        }
    }

}
