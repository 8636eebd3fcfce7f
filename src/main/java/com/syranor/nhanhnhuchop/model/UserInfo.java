/*
 * Holds a player's public profile with win and diamond counters, built either from explicit values
 * or from a keyed map whose values are cast to String and long.
 */
package com.syranor.nhanhnhuchop.model;

import com.syranor.nhanhnhuchop.util.Counter;
import com.syranor.nhanhnhuchop.data.AppPrefs;

import java.util.Map;

/**
 * Public profile data with local counters and diamonds.
 */
public class UserInfo {

    /**
     * Read once when the class is initialized, so later config changes do not reach it during this
     * process.
     */
    public static final int maxDisplayCount = AppPrefs.getRankLimitConfig();
    public String userId;
    public String displayName, avatarUrl;
    public Counter winStats, diamondStats;
    public long lastActive;

    public UserInfo(String userId, String displayName, String avatarUrl, Counter winStats, long lastActive, Counter diamondStats) {
        this.userId = userId;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
        this.winStats = winStats;
        this.lastActive = lastActive;
        this.diamondStats = diamondStats;
    }

    /**
     * A missing numeric value or a value of the wrong type throws inside the try, leaving earlier
     * fields set and later ones null or zero.
     */
    public UserInfo(Map<String, Object> data) {
        try {
            userId = (String) data.get("uid");
            displayName = (String) data.get("name");
            avatarUrl = (String) data.get("avt");
            winStats = new Counter((long) data.get("winNum"));
            lastActive = (long) data.get("lastActive");
            diamondStats = new Counter((long) data.get("diamond"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
