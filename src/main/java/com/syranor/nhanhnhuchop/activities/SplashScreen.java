/*
 * Runs the launch screen. It first checks the starting intent for a command extra, and if that
 * yields a target it opens it and finishes without showing the splash. Otherwise it animates the
 * logo, plays the splash sound, starts the Remote Config fetch, preloads user data and questions,
 * schedules reminders, and after five seconds replaces itself with MainMenu. Remote Config values
 * are parsed into DataManager and AppPrefs when the fetch completes. Shared state for later
 * screens lives in the GameProgress, DataManager and NotificationScheduler singletons.
 */
package com.syranor.nhanhnhuchop.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.syranor.nhanhnhuchop.quiz.NotificationScheduler;
import com.syranor.nhanhnhuchop.data.AppPrefs;
import com.syranor.nhanhnhuchop.data.DataManager;
import com.syranor.nhanhnhuchop.data.GameProgress;
import com.syranor.nhanhnhuchop.model.ItemRotator;
import com.syranor.nhanhnhuchop.model.UserInfo;
import com.syranor.nhanhnhuchop.utils.AppUtils;
import com.syranor.nhanhnhuchop.utils.ReminderScheduler;
import com.syranor.nhanhnhuchop.utils.SoundPlayer;
import com.syranor.nhanhnhuchop.service.TextToSpeechHelper;
import com.syranor.nhanhnhuchop.service.UserDataStore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mthstudio.nhanhnhuset.doccauhoi.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SplashScreen extends BaseActivity {
    ImageView logoView;
    SoundPlayer soundPlayer;
    FirebaseAnalytics firebaseAnalytics;

    /**
     * Expects both a bottom_ads and a top_ads object. getJSONObject throws when a key is missing,
     * so a config without top_ads still sets the bottom rotator but leaves the top one unchanged.
     * Malformed JSON changes neither.
     */
    private void parseAdsConfig(String adsConfig) {
        try {
            JSONObject adObj = new JSONObject(adsConfig);
            JSONObject bottomAdObj = adObj.getJSONObject("bottom_ads");
            DataManager.getInstance().bottomBannerAds = new ItemRotator(bottomAdObj);
            JSONObject topAdObj = adObj.getJSONObject("top_ads");
            DataManager.getInstance().topBannerAds = new ItemRotator(topAdObj);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the enable flag to AppPrefs. When the key is absent it falls back to false, which
     * switches notifications off.
     */
    private void parseNotificationConfig(String notificationConfig) {
        try {
            JSONObject notificationObj = new JSONObject(notificationConfig);
            boolean enable = notificationObj.optBoolean("enable", false);
            int hour = notificationObj.optInt("hour", 9);
            int minute = notificationObj.optInt("minute", 0);
            AppPrefs.setConfigNotification(enable);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each key falls back to its own default when absent. For example, {"default_life":5} stores 5
     * lives, 3 minimum promote ads and a rank limit of 50. Invalid JSON stores nothing.
     */
    private void parseGameConfig(String gameConfig) {
        try {
            JSONObject gameObj = new JSONObject(gameConfig);
            final int heartLife = gameObj.optInt("default_life", 3);
            final int minPromoteAds = gameObj.optInt("min_promote_ads", 3);
            final int rankLimit = gameObj.optInt("rank_limit", 50);

            AppPrefs.setHeartLifeConfig(heartLife);
            AppPrefs.setMinPromoteAdsConfig(minPromoteAds);
            AppPrefs.setRankLimitConfig(rankLimit);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a command produced an intent that was started; by then the activity
     * is already finishing. An unrecognised CMD_ID leaves commandIntent null and returns false.
     * Any exception while building or starting the intent is printed and also returns false, so
     * the normal splash continues.
     */
    private boolean handleCommandIntent() {
        Intent i = getIntent();

        if (i == null) {
            return false;
        }

        Intent commandIntent = null;
        String commandId = i.getStringExtra("CMD_ID");
        try {
            switch (commandId) {
                case "CMD_OPEN_APP_IN_PLAYSTORE": {
                    String appId = i.getStringExtra("appId");
                    // Uses the Play Store app's market scheme when the store is present, and the
                    // web listing otherwise.
                    if (AppUtils.hasPlayStore(this)) {
                        commandIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appId));
                    } else {
                        commandIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="+appId));
                    }
                    break;
                }
                case "CMD_OPEN_FANPAGE": {
                    String fbId = i.getStringExtra("fbId");
                    String fbUsername = i.getStringExtra("fbUsername");

                    // Opens the page in the Facebook app by id when it is installed, or falls back
                    // to the web page by username.
                    if (AppUtils.isFacebookInstalled(this)) {
                        commandIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + fbId));
                    } else {
                        commandIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + fbUsername));
                    }
                    break;
                }
                case "CMD_VIEW_URL": {
                    String url = i.getStringExtra("url");
                    // The browsable category limits resolution to activities that accept browsable
                    // links. Clearing the component and the selector keeps resolution implicit.
                    commandIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    commandIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    commandIntent.setComponent(null);
                    commandIntent.setSelector(null);
                    break;
                }
            }

            if (commandIntent != null) {
                startActivity(commandIntent);
                finish();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // Runs before any splash work, so a command launch skips the sound, the config fetch and
        // the MainMenu hand-off.
        if (handleCommandIntent())
            return;

        logoView = findViewById(R.id.logo);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        logoView.startAnimation(anim);

        soundPlayer = new SoundPlayer(getApplicationContext());
        soundPlayer.playSplashSound();

        TextToSpeechHelper.getInstance(); // create the shared instance early

        fetchRemoteConfig();
        // The hand-off to MainMenu happens after a fixed 5000 ms, whether or not the config fetch
        // and data loads have finished. Inside the runnable, finish() is called before
        // startActivity.
        handler.postDelayed(new Runnable() {
            public void run() {
                SplashScreen.this.finish();
                Intent i = new Intent(SplashScreen.this, MainMenu.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                SplashScreen.this.startActivity(i);
            }
        }, 5000);

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs 1 when a network connection is present at launch and 0 otherwise.
        AppUtils.logIntEvent(firebaseAnalytics, "network", AppUtils.isNetworkConnected(this) ? 1 : 0);
        loadUserData();

        ReminderScheduler.scheduleReminder(getApplicationContext());

        // Defaults to 0 when the extra is missing. ReminderThread adds only ids above 0.
        int qId = getIntent().getIntExtra("EXTRA_DAILY_NOTI_QUESTION_ID", 0);
        ReminderThread daemonThread = new ReminderThread(qId);
        daemonThread.start();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (soundPlayer != null)
            soundPlayer.releasePlayer();
    }

    @Override protected void onPause() {
        super.onPause();
        // Pauses the splash sound with the activity, and onResume resumes it.
        if (soundPlayer != null)
            soundPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (soundPlayer != null)
            soundPlayer.resume();
    }

    /**
     * Stores results in GameProgress without redrawing, since this screen shows no user info. If
     * the profile arrives before MainMenu checks, MainMenu skips reloading and just redraws.
     */
    void loadUserData() {
        if (GameProgress.getInstance().currentSession == null) {
            UserDataStore.loadUserData(new UserDataStore.UserDataCallback() {
                @Override public void onSuccess(UserInfo data) {
                    GameProgress.getInstance().currentSession = data;
                }
                @Override public void onFailure() {}
            });
            UserDataStore.loadLeaderboard(new UserDataStore.LeaderboardCallback() {
                @Override public void onSuccess(ArrayList<UserInfo> data) {
                    GameProgress.getInstance().updateRank(data);
                }
                @Override public void onFailure() { }
            });
        }
    }

    /**
     * Fetches at most once an hour, using remote_config_defaults as the fallback. The completion
     * listener runs on success or failure; after a failure, getString returns the last activated
     * or default values. Because the listener is registered with this activity, it is removed when
     * the activity stops.
     */
    void fetchRemoteConfig() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        String notificationConfig = remoteConfig.getString("daily_notification");
                        String adsConfig = remoteConfig.getString("promote");
                        String bannerAdConfig = remoteConfig.getString("banner_ads");
                        String gameConfig = remoteConfig.getString("game_config");

                        // The promote string is stored as-is in adUnitId, while banner_ads goes
                        // through parseAdsConfig.
                        DataManager.getInstance().adUnitId = adsConfig;
                        parseAdsConfig(bannerAdConfig);
                        parseNotificationConfig(notificationConfig);
                        parseGameConfig(gameConfig);
                    }
                });
    }

    /**
     * Runs question loading off the main thread so onCreate returns at once. It carries the
     * optional question id from the launch intent.
     */
    class ReminderThread extends Thread {
        int questionId;

        ReminderThread(int id) {
            questionId = id;
        }

        @Override public void run() {
            try {
                NotificationScheduler.getInstance();

                // A positive id from the launch intent is added before the preload, so it is
                // the first question of the next game.
                if (questionId > 0) {
                    NotificationScheduler.getInstance().addQuestionById(questionId);
                }

                // Questions are preloaded on every normal launch, whether or not a question id
                // was given.
                NotificationScheduler.getInstance().loadQuestions(15);
            } catch (Exception e) {
                // A failure only prints the trace and ends the thread; the splash flow carries on.
                e.printStackTrace();
            }
        }
    }
}
