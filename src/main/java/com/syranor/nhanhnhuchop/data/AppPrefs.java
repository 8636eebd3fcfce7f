/*
 * Static facade that stores app settings, counters and remote-config limits through the
 * PrefsManager singleton, using one key constant per value. Each setter writes one key, and the
 * matching getter reads it back with a hard-coded default that applies until the key is first
 * written. The defaults therefore live in this class, not in storage. Two values need more than a
 * plain read: marked question ids are kept as one comma-joined string and parsed back into a
 * sorted set, and the reminder schedule falls back to a freshly computed trigger time when no
 * positive time is stored.
 */
package com.syranor.nhanhnhuchop.data;

import android.text.TextUtils;

import com.syranor.nhanhnhuchop.utils.AppUtils;
import com.syranor.nhanhnhuchop.utils.PrefsManager;

import java.util.Set;
import java.util.TreeSet;

public class AppPrefs {
    /**
     * Holds the marked question ids as a single comma-separated string, written by
     * setMarkedQuestions and parsed by getMarkedQuestions.
     */
    private static final String KEY_MARKED_QUESTION = "KEY_MARKED_QUESTION";

    private static final String KEY_REMINDER_TIME = "KEY_REMINDER_TIME";
    private static final String KEY_REMINDER_REPEAT = "KEY_REMINDER_REPEAT";
    private static final String KEY_SPEECH_PITCH = "KEY_SPEECH_PITCH";
    private static final String KEY_SPEECH_RATE = "KEY_SPEECH_RATE";
    private static final String KEY_ENABLE_BACKGROUND_MUSIC = "KEY_ENABLE_BACKGROUND_MUSIC";
    private static final String KEY_ENABLE_SOUND_EFFECT = "KEY_ENABLE_SOUND_EFFECT";
    private static final String KEY_ENABLE_SPEAKER = "KEY_ENABLE_SPEAKER";
    private static final String KEY_CONFIG_NOTIFICATION = "KEY_CONFIG_NOTIFICATION";
    private static final String KEY_REMINDER_SCHEDULE = "KEY_REMINDER_SCHEDULE";
    private static final String KEY_DIAMOND = "KEY_DIAMOND";
    private static final String KEY_ENABLE_PROMOTE_SAVE_LIFE = "KEY_ENABLE_PROMOTE_SAVE_LIFE";

    /**
     * These three keys hold numeric limits. Until a setter stores a value, the getters return 50
     * for the rank limit, 3 for heart lives and 3 for promote ads.
     */
    private static final String RANK_LIMIT_CONFIG = "RANK_LIMIT_CONFIG";
    private static final String HEART_LIFE_CONFIG = "HEART_LIFE_CONFIG";
    private static final String MIN_PROMOTE_ADS_CONFIG = "MIN_PROMOTE_ADS_CONFIG";


    private static final String KEY_PLAYED_TIMES = "KEY_PLAYED_TIMES";
    private static final String KEY_IS_RATE_GAME = "KEY_IS_RATE_GAME";


    public static void setRankLimitConfig(int rankLimitCount) {
        PrefsManager.getInstance().putInt(RANK_LIMIT_CONFIG, rankLimitCount);
    }

    public static int getRankLimitConfig() {
        return PrefsManager.getInstance().getInt(RANK_LIMIT_CONFIG, 50);
    }

    public static void setHeartLifeConfig(int retryLimit) {
        PrefsManager.getInstance().putInt(HEART_LIFE_CONFIG, retryLimit);
    }

    public static int getHeartLifeConfig() {
        return PrefsManager.getInstance().getInt(HEART_LIFE_CONFIG, 3);
    }

    public static void setMinPromoteAdsConfig(int minPromoteAds) {
        PrefsManager.getInstance().putInt(MIN_PROMOTE_ADS_CONFIG, minPromoteAds);
    }

    public static int getMinPromoteAdsConfig() {
        return PrefsManager.getInstance().getInt(MIN_PROMOTE_ADS_CONFIG, 3);
    }

    public static void setConfigNotification(boolean enable) {
        PrefsManager.getInstance().putBoolean(KEY_CONFIG_NOTIFICATION, enable);
    }

    /**
     * The hour stored here also feeds getReminderSchedule, which passes it plus one to
     * AppUtils.computeNextTrigger when no schedule is saved.
     */
    public static void setReminderTime(int hour) {
        PrefsManager.getInstance().putInt(KEY_REMINDER_TIME, hour);
    }

    public static void setReminderRepeat(int repeat) {
        PrefsManager.getInstance().putInt(KEY_REMINDER_REPEAT, repeat);
    }

    public static void setSpeechPitch(int scale) {
        PrefsManager.getInstance().putInt(KEY_SPEECH_PITCH, scale);
    }

    public static void setSpeechRate(int speed) {
        PrefsManager.getInstance().putInt(KEY_SPEECH_RATE, speed);
    }

    public static void setEnableSpeaker(boolean enable) {
        PrefsManager.getInstance().putBoolean(KEY_ENABLE_SPEAKER, enable);
    }

    public static void setEnableSoundEffect(boolean enable) {
        PrefsManager.getInstance().putBoolean(KEY_ENABLE_SOUND_EFFECT, enable);
    }

    public static void setEnableBackgroundMusic(boolean enable) {
        PrefsManager.getInstance().putBoolean(KEY_ENABLE_BACKGROUND_MUSIC, enable);
    }

    public static void setRateGame(boolean isRateGame) {
        PrefsManager.getInstance().putBoolean(KEY_IS_RATE_GAME, isRateGame);
    }

    public static boolean isRateGame() {
        return PrefsManager.getInstance().getBoolean(KEY_IS_RATE_GAME, false);
    }

    /**
     * There is no increment method, so changing the count takes a get followed by a set. A fresh
     * install reads 0.
     */
    public static int getPlayedTimes() {
        return PrefsManager.getInstance().getInt(KEY_PLAYED_TIMES, 0);
    }

    public static void setPlayedTimes(int timesPlayed) {
        PrefsManager.getInstance().putInt(KEY_PLAYED_TIMES, timesPlayed);
    }

    /**
     * getReminderSchedule treats a stored value of zero or below as unset.
     */
    public static void setReminderSchedule(long scheduleTime) {
        PrefsManager.getInstance().putLong(KEY_REMINDER_SCHEDULE, scheduleTime);
    }

    /**
     * Joins the ids with commas, e.g. {3, 7, 12} becomes "3,7,12". The written order follows the
     * given set's iteration order, but getMarkedQuestions sorts again on read.
     */
    public static void setMarkedQuestions(Set<Integer> markedQuestions) {
        String markedQuestionStr = TextUtils.join(",", markedQuestions);
        PrefsManager.getInstance().putString(KEY_MARKED_QUESTION, markedQuestionStr);
    }

    /**
     * GameProgress writes here only while it has no current session; once a session exists, the
     * diamond count is kept in the session instead.
     */
    public static void setDiamond(long diamond) {
        PrefsManager.getInstance().putLong(KEY_DIAMOND, diamond);
    }

    public static void setEnablePromoteSaveLife(boolean isEnablePromoteSaveLife) {
        PrefsManager.getInstance().putBoolean(KEY_ENABLE_PROMOTE_SAVE_LIFE, isEnablePromoteSaveLife);
    }

    /**
     * The notification, speaker, sound effect, background music and promote-save-life flags all
     * default to true, so a fresh install starts with them on. Among the boolean keys, only the
     * rate flag defaults to false.
     */
    public static boolean isConfigNotification() {
        return PrefsManager.getInstance().getBoolean(KEY_CONFIG_NOTIFICATION, true);
    }

    public static int getReminderTime() {
        return PrefsManager.getInstance().getInt(KEY_REMINDER_TIME, 9);
    }

    public static int getReminderRepeat() {
        return PrefsManager.getInstance().getInt(KEY_REMINDER_REPEAT, 0);
    }

    /**
     * Defaults are 120 for rate and 100 for pitch. Both values are stored exactly as given, with
     * no range check here.
     */
    public static int getSpeechRate() {
        return PrefsManager.getInstance().getInt(KEY_SPEECH_RATE, 120);
    }

    public static int getSpeechPitch() {
        return PrefsManager.getInstance().getInt(KEY_SPEECH_PITCH, 100);
    }

    public static boolean isEnableSpeaker() {
        return PrefsManager.getInstance().getBoolean(KEY_ENABLE_SPEAKER, true);
    }

    public static boolean isEnableSoundEffect() {
        return PrefsManager.getInstance().getBoolean(KEY_ENABLE_SOUND_EFFECT, true);
    }

    public static boolean isEnableBackgroundMusic() {
        return PrefsManager.getInstance().getBoolean(KEY_ENABLE_BACKGROUND_MUSIC, true);
    }

    /**
     * Uses the stored time when it is positive. Otherwise it computes one without storing it, so
     * every call on an unset schedule recomputes. With the default hour 9 and repeat 0 the call is
     * computeNextTrigger(10, 1).
     */
    public static long getReminderSchedule() {
        long reminderSchedule = PrefsManager.getInstance().getLong(KEY_REMINDER_SCHEDULE,0);
        if(reminderSchedule <= 0) {
            return AppUtils.computeNextTrigger(getReminderTime() + 1, getReminderRepeat() + 1);
        }
        return reminderSchedule;
    }

    public static long getDiamond() {
        return PrefsManager.getInstance().getLong(KEY_DIAMOND, 0);
    }

    public static boolean isEnablePromoteSaveLife() {
        return PrefsManager.getInstance().getBoolean(KEY_ENABLE_PROMOTE_SAVE_LIFE, true);
    }

    /**
     * Parses the comma string back into a TreeSet, so ids come out in ascending order and
     * duplicates collapse; e.g. "12,3,7" yields [3, 7, 12]. With nothing stored, the default ""
     * makes TextUtils.split return an empty array, which gives an empty set.
     */
    public static Set<Integer> getMarkedQuestions() {
        String markedQuestionsStr = PrefsManager.getInstance().getString(KEY_MARKED_QUESTION, "");
        String[] list = TextUtils.split(markedQuestionsStr, ",");
        Set<Integer> markedQuestionsSet = new TreeSet<>();
        for(String numberStr : list) {
            // Each part must parse as an int. Otherwise Integer.valueOf throws
            // NumberFormatException, which is not caught here.
            markedQuestionsSet.add(Integer.valueOf(numberStr));
        }
        return markedQuestionsSet;
    }
}
