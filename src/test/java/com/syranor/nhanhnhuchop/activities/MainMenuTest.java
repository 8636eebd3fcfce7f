/*
 * Robolectric tests that drive the main menu activity through its header, rating prompt, licence
 * notice, settings, reminder, leaderboard, sign-in, sharing and exit flows. Each test first seeds
 * shared state (the signed-in user through FirebaseAuth.signInAs, player documents through
 * putPlayer, preferences through AppPrefs), then builds a menu, clicks views, idles the looper so
 * posted work and fragment transactions run, and reads the results back from views, preferences
 * and Robolectric shadows. AppPrefs, the GameProgress singleton and the current user outlast a
 * single menu instance, so tests that rebuild the menu reset GameProgress or sign out first.
 */
package com.syranor.nhanhnhuchop.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mthstudio.nhanhnhuset.doccauhoi.R;
import com.syranor.nhanhnhuchop.TestSupport;
import com.syranor.nhanhnhuchop.data.AppPrefs;
import com.syranor.nhanhnhuchop.data.GameProgress;
import com.syranor.nhanhnhuchop.dialog.RateAppDialog;
import com.syranor.nhanhnhuchop.dialog.ReminderDialog;
import com.syranor.nhanhnhuchop.receiver.NotificationPublisher;
import com.syranor.nhanhnhuchop.utils.AppUtils;
import com.syranor.nhanhnhuchop.views.SeekBarSupportMin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs on the Robolectric runner, so the activity, dialogs, alarms, toasts and started intents are
 * simulated in the JVM and inspected through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Header text the tests expect in the user name view whenever no user is signed in, both on
     * first launch and after signing out or a failed sign-in.
     */
    private static final String NOT_SIGNED_IN = "Bạn chưa đăng nhập";
    /**
     * Application context used to resolve expected strings and to reach the shadow package manager
     * in the fan page test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        // Clears the shared fakes and preferences so one test's users, documents and settings
        // never leak into the next.
        TestSupport.reset();
        // The menu's pulse animation loops for ever: frames must wait for the clock, or idling never
        // ends. Until the next frame, layout's sync barrier holds posted work: idle 50 ms, not 0.
        ShadowChoreographer.setPaused(true);
    }

    private static MainMenu menu() {
        // setup() drives the activity through create, start, resume and visible, so the header and
        // first data loads are already requested when it returns.
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Lets queued work and the first data callbacks run; with the choreographer paused, a 0 ms
        // idle would leave work behind the layout barrier.
        TestSupport.idle(50);
        return menu;
    }

    /**
     * Seeds one player document keyed by uid, which the header and the leaderboard later read, so
     * it must run before menu() or open().
     */
    static void putPlayer(String uid, String name, long wins, long diamonds) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("uid", uid);
        doc.put("name", name);
        // A fixed file URI stands in for the avatar so no network image is fetched.
        doc.put("avt", "file:///none.png");
        doc.put("winNum", wins);
        // Three hours before now, which is why every leaderboard row is expected to read "3 giờ
        // trước".
        doc.put("lastActive", System.currentTimeMillis() - 3 * 3600000L);
        doc.put("diamond", diamonds);
        // Document id equals uid, so calling again with the same uid overwrites the earlier player
        // instead of adding a duplicate.
        FirebaseFirestore.getInstance().collection("userdata3").document(uid).set(doc);
    }

    /**
     * Casts without checking, so passing a view that is not a TextView throws ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /**
     * Clicks a menu button, idles 100 ms so the fragment transaction commits, then returns the
     * fragment's view by tag; a missing fragment throws rather than returning null.
     */
    private static View open(MainMenu menu, int button, String tag) {
        menu.findViewById(button).performClick();
        TestSupport.idle(100);
        return menu.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    /**
     * Samples the horizontal scale twelve times, 50 ms apart (600 ms in all), and requires it to
     * exceed 1.05 at least once; starting from 1 means a view that never grows fails.
     */
    private static void assertPulses(View view) {
        float largest = 1;
        for (int i = 0; i < 12; i++) {
            TestSupport.idle(50);
            largest = Math.max(largest, view.getScaleX());
        }
        assertTrue(largest > 1.05f);
    }

    /**
     * Opens the rating dialog from its menu button and returns the most recently shown dialog,
     * which is assumed to be that one.
     */
    private static Dialog openRating(MainMenu menu) {
        menu.findViewById(R.id.btnRating).performClick();
        TestSupport.idle(50);
        return ShadowDialog.getLatestDialog();
    }

    private static void tapStars(Dialog dialog, int stars) {
        SimpleRatingBar bar = dialog.findViewById(R.id.ratingBar);
        // Sends an ACTION_UP at the centre of the requested star: for 5 stars x is width * 4.5 /
        // 5, 90% across; for 2 stars it is width * 1.5 / 5, 30% across.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() * (stars - 0.5f) / 5, 1, 0));
    }

    /**
     * Clicks sign-in and checks the captured request before returning it, so the caller can feed a
     * result back through receiveResult with the same intent.
     */
    private static ShadowActivity.IntentForResult startSignIn(MainMenu menu) {
        menu.findViewById(R.id.btnSignIn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals("com.firebase.ui.auth.SIGN_IN", request.intent.getAction());
        // Request code 100 is the one the activity is expected to match when the sign-in result
        // comes back.
        assertEquals(100, request.requestCode);
        return request;
    }

    // ---- 3: header and rating prompt

    @Test
    public void signedOutHeaderShowsPromptDefaultAvatarAndPulsingSignIn() {
        MainMenu menu = menu();
        assertEquals(NOT_SIGNED_IN, text(menu, R.id.userName));
        ImageView avatar = menu.findViewById(R.id.userAvatar);
        // Compares the resource id the drawable was inflated from, so any other placeholder image
        // fails the check.
        assertEquals(R.drawable.default_avt, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        View signIn = menu.findViewById(R.id.btnSignIn);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        // The wins, diamonds and rank block stays hidden while signed out.
        assertEquals(View.GONE, menu.findViewById(R.id.achievement_container).getVisibility());
        assertPulses(signIn);
    }

    /** The menu closes when a game starts; the one the game's home button opens pulses again. */
    @Test
    public void closedMenuStopsItsPulseAndTheNextMenuPulses() {
        // Keeps the controller so this first menu can be driven through its remaining lifecycle by
        // hand.
        ActivityController<MainMenu> closed = Robolectric.buildActivity(MainMenu.class).setup();
        TestSupport.idle(50);
        closed.pause().stop().destroy();
        // Idles 1.5 s after destroy so any animation left running by the closed menu would have
        // time to show up before the new menu is checked.
        TestSupport.idle(1500);
        assertPulses(menu().findViewById(R.id.btnSignIn));
    }

    @Test
    public void signedInHeaderShowsNameWinsDiamondsAndRank() {
        FirebaseAuth.signInAs("u1", "Lan", "file:///none.png");
        // Minh has 9 wins against Lan's 4, so Lan's rank is expected to be 2.
        putPlayer("u2", "Minh", 9, 0);
        putPlayer("u1", "Lan", 4, 750);
        MainMenu menu = menu();
        assertEquals("Lan", text(menu, R.id.userName));
        assertEquals(View.GONE, menu.findViewById(R.id.btnSignIn).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.achievement_container).getVisibility());
        assertEquals("4", text(menu, R.id.txtWin));
        assertEquals("750", text(menu, R.id.txtDiamond));
        assertEquals("2", text(menu, R.id.tvRank));

        // Clears the cached session so the second menu loads the user's data again instead of
        // reusing what the first one stored.
        GameProgress.getInstance().reset();
        FirebaseAuth.signInAs("u1", "Lan", null); // an account without a photo
        menu = menu();
        assertEquals("4", text(menu, R.id.txtWin));
        assertEquals("750", text(menu, R.id.txtDiamond));
        assertEquals("2", text(menu, R.id.tvRank));
    }

    @Test
    public void ratingPromptShowsOnEveryFifthLaunchUntilRated() {
        // Starting at 3, the first launch below shows no prompt and the second does, matching a
        // prompt on the fifth launch.
        AppPrefs.setPlayedTimes(3);
        menu();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        menu();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateAppDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Set to 9 so the next launch is the tenth, a prompt launch, but the rated flag should
        // suppress it, leaving only the one dialog shown earlier.
        AppPrefs.setPlayedTimes(9);
        AppPrefs.setRateGame(true);
        menu();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // ---- 4: start game behind the licence check

    @Test
    public void startGameWithoutValidKeyShowsStoreNoticeAndDoesNotStartGame() {
        MainMenu menu = menu();
        menu.findViewById(R.id.btnStartGame).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // The notice reuses the shared dialog layout, whose message view carries the text asking
        // to install from the store.
        assertEquals(menu.getString(R.string.str_please_use_app_from_playstore_msg), text(notice.findViewById(R.id.message)));
        // No activity is started and the menu stays open, so the game is never reached without a
        // valid key.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(menu.isFinishing());

        // The notice's confirm button, which carries the btnWatchAds id in this layout, opens the
        // app's store page.
        notice.findViewById(R.id.btnWatchAds).performClick();
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals("market://details?id=" + menu.getPackageName(), store.getDataString());
    }

    // ---- 10: settings

    @Test
    public void settingsTogglesAreSavedAndReportedToTheMenu() {
        MainMenu menu = menu();
        View settings = open(menu, R.id.btnSetting, "fragment_setting");
        // Each pair is a clickable row and the switch it flips; every switch is expected to start
        // checked.
        int[][] toggles = {
                {R.id.btnBackgroundMusic, R.id.switchBackgroundMusic},
                {R.id.btnSoundEffect, R.id.switchSoundEffect},
                {R.id.btnSpeaker, R.id.switchSpeaker},
                {R.id.btnPromoteWatchAdsSaveLife, R.id.switchPromoteWatchAdsSaveLife},
        };
        for (int[] toggle : toggles) {
            assertTrue(((Switch) settings.findViewById(toggle[1])).isChecked());
            settings.findViewById(toggle[0]).performClick();
            assertFalse(((Switch) settings.findViewById(toggle[1])).isChecked());
            // Only the background music toggle is checked for its toast here; the promotion
            // toggle's toast is checked after the loop because it is clicked last.
            if (toggle[0] == R.id.btnBackgroundMusic) {
                assertEquals("Tắt nhạc nền trong Game", ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals(menu.getString(R.string.str_promote_watch_ads_save_life_disable), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.isEnableBackgroundMusic());
        assertFalse(AppPrefs.isEnableSoundEffect());
        assertFalse(AppPrefs.isEnableSpeaker());
        assertFalse(AppPrefs.isEnablePromoteSaveLife());

        // The settings panel's close button removes the fragment; the 100 ms idle lets the removal
        // commit before the lookup.
        settings.findViewById(R.id.btnExitGame).performClick();
        TestSupport.idle(100);
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("fragment_setting"));
    }

    @Test
    public void speechSlidersKeepTheirRangesAndResetRestoresDefaults() {
        View settings = open(menu(), R.id.btnSetting, "fragment_setting");
        SeekBarSupportMin rate = settings.findViewById(R.id.seekBarSpeechRate);
        SeekBarSupportMin pitch = settings.findViewById(R.id.seekBarPitch);
        // Progress 700 is above the allowed range and is expected to be stored as 600; pitch 0 is
        // below it and is expected to become 25.
        rate.setProgress(700);
        // onStopTrackingTouch is called directly because setProgress alone does not simulate the
        // user releasing the slider.
        rate.onStopTrackingTouch(rate);
        pitch.setProgress(0);
        pitch.onStopTrackingTouch(pitch);
        assertEquals(600, AppPrefs.getSpeechRate());
        assertEquals(25, AppPrefs.getSpeechPitch());
        assertEquals("600", text(settings.findViewById(R.id.labelSpeechRate)));
        assertEquals("25", text(settings.findViewById(R.id.labelSpeechPitch)));

        // Reset is expected to restore a speech rate of 120 and a pitch of 100 in both the
        // preferences and the slider.
        settings.findViewById(R.id.btnReset).performClick();
        assertEquals(120, AppPrefs.getSpeechRate());
        assertEquals(100, AppPrefs.getSpeechPitch());
        assertEquals(120, rate.getProgressWithMin());
    }

    @Test
    public void reminderDialogReschedulesTheAlarmAndShowsTheNextTrigger() {
        View settings = open(menu(), R.id.btnSetting, "fragment_setting");
        settings.findViewById(R.id.reminder_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ReminderDialog);
        ((MaterialSpinner) dialog.findViewById(R.id.remindTimeSpinner)).setSelectedIndex(7);
        ((MaterialSpinner) dialog.findViewById(R.id.remindRepeatSpinner)).setSelectedIndex(1);
        // The dialog's confirm button saves both choices, schedules the alarm and closes the
        // dialog.
        dialog.findViewById(R.id.btnWatchAds).performClick();

        // Recomputes the expected first trigger for 08:00 every 2 days with the same helper, so
        // the comparison does not depend on the current clock.
        long next = AppUtils.computeNextTrigger(8, 2);
        assertFalse(dialog.isShowing());
        assertEquals(7, AppPrefs.getReminderTime());
        assertEquals(1, AppPrefs.getReminderRepeat());
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(next, alarm.triggerAtTime);
        // A repeat of 2 days gives an interval of 2 * INTERVAL_DAY milliseconds.
        assertEquals(2 * AlarmManager.INTERVAL_DAY, alarm.interval);
        // The alarm's pending intent has to target the notification receiver, or nothing would be
        // posted when it fires.
        assertEquals(NotificationPublisher.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("Nhắc lúc 08:00", text(settings.findViewById(R.id.tvReminderTime)));
        assertEquals("Lặp lại mỗi 2 ngày", text(settings.findViewById(R.id.tvReminderRepeat)));
        assertTrue(text(settings.findViewById(R.id.reminderTriggerAt)).contains(AppUtils.formatTimestamp(next)));
    }

    // ---- 11: leaderboard

    @Test
    public void leaderboardListsPlayersByWinsWithMedals() {
        // Wins are seeded out of order; the board is expected to sort them as 10, 7, 5, 3, 1.
        long[] wins = {3, 10, 7, 1, 5};
        for (long w : wins) putPlayer("p" + w, "Người " + w, w, 0);
        MainMenu menu = menu();
        View board = open(menu, R.id.btnXepHang, "fragment_leaderboardview");
        RecyclerView list = board.findViewById(R.id.recyclerView);
        assertEquals(5, list.getAdapter().getItemCount());
        long[] order = {10, 7, 5, 3, 1};
        int[] medals = {R.drawable.top1, R.drawable.top2, R.drawable.top3};
        for (int i = 0; i < order.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("Người " + order[i], text(row.findViewById(R.id.tvName)));
            // The tvMoney view is expected to show wins here, not diamonds, which are seeded as 0.
            assertEquals(String.valueOf(order[i]), text(row.findViewById(R.id.tvMoney)));
            assertEquals("3 giờ trước", text(row.findViewById(R.id.tvLastActive)));
            ImageView medal = row.findViewById(R.id.ivRank);
            // The first three rows show medal images; from the fourth on the medal is hidden and
            // the numeric rank, i + 1, is shown instead.
            if (i < 3) {
                assertEquals(View.VISIBLE, medal.getVisibility());
                assertEquals(medals[i], shadowOf(medal.getDrawable()).getCreatedFromResId());
            } else {
                assertEquals(View.GONE, medal.getVisibility());
                assertEquals(String.valueOf(i + 1), text(row.findViewById(R.id.tvRank)));
            }
        }
        // The error text stays hidden when data loaded.
        assertEquals(View.GONE, board.findViewById(R.id.tvError).getVisibility());

        board.findViewById(R.id.btnExitGame).performClick();
        TestSupport.idle(100);
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("fragment_leaderboardview"));
    }

    @Test
    public void ownRankRowIsPinnedAboveOrBelowWhileOutOfView() {
        // Player i has 100 - i wins, so p19 has 81 wins and sits at position 19, rank 20.
        for (int i = 0; i < 50; i++) putPlayer("p" + i, "Người " + i, 100 - i, 0);
        FirebaseAuth.signInAs("p19", "Người 19", "file:///none.png");
        View board = open(menu(), R.id.btnXepHang, "fragment_leaderboardview");
        View top = board.findViewById(R.id.my_rank_top);
        View bottom = board.findViewById(R.id.my_rank_bottom);
        // Right after opening, the own row lies below the visible rows, so the pinned copy shows
        // at the bottom and not at the top.
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.GONE, top.getVisibility());
        assertEquals("20", text(bottom.findViewById(R.id.tvRank)));
        assertEquals("Người 19", text(bottom.findViewById(R.id.tvName)));

        RecyclerView list = board.findViewById(R.id.recyclerView);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // own row (position 19) above the view, as the first row, just above the view
        int[][] scrolls = {{25, View.VISIBLE}, {19, View.GONE}, {20, View.VISIBLE}};
        for (int[] scroll : scrolls) {
            layout.scrollToPositionWithOffset(scroll[0], 0);
            TestSupport.idle(100);
            // Confirms the scroll really landed, so a wrong visibility cannot come from an
            // unfinished scroll.
            assertEquals(scroll[0], layout.findFirstVisibleItemPosition());
            assertEquals("first row " + scroll[0], scroll[1], top.getVisibility());
            assertEquals(View.GONE, bottom.getVisibility());
        }
    }

    @Test
    public void playerOffTheListGetsOwnRowAndOver50() {
        // With 52 players and the user last, at rank 52, the user is outside the top 50.
        for (int i = 0; i < 52; i++) putPlayer("p" + i, "Người " + i, 100 - i, 0);
        FirebaseAuth.signInAs("p51", "Người 51", "file:///none.png");
        View board = open(menu(), R.id.btnXepHang, "fragment_leaderboardview");
        View bottom = board.findViewById(R.id.my_rank_bottom);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // Ranks above 50 are shown as ">50", not as the exact number.
        assertEquals(">50", text(bottom.findViewById(R.id.tvRank)));
        assertEquals(51, ((RecyclerView) board.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void emptyLeaderboardShowsNoDataText() {
        View board = open(menu(), R.id.btnXepHang, "fragment_leaderboardview");
        assertEquals(View.VISIBLE, board.findViewById(R.id.tvError).getVisibility());
        assertEquals("Chưa có dữ liệu", text(board.findViewById(R.id.tvError)));
        assertEquals(View.GONE, board.findViewById(R.id.pb_loading).getVisibility());
    }

    // ---- 12: sign in / out

    @Test
    public void signInResultOkLoadsTheUserDocument() {
        MainMenu menu = menu();
        ShadowActivity.IntentForResult request = startSignIn(menu);
        FirebaseAuth.signInAs("u1", "Lan", "file:///none.png");
        putPlayer("u1", "Lan", 6, 1200);
        // Response code 0 in the result extra, with RESULT_OK, is the success case that makes the
        // menu load the user's document.
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("extra_idp_response", 0));
        TestSupport.idle(50);
        assertEquals("u1", GameProgress.getInstance().currentSession.userId);
        assertEquals("Lan", text(menu, R.id.userName));
        assertEquals("6", text(menu, R.id.txtWin));
        assertEquals("1200", text(menu, R.id.txtDiamond));

        // An account without a photo, signing in for the first time: it has no document yet.
        FirebaseAuth.getInstance().signOut();
        GameProgress.getInstance().reset();
        menu = menu();
        request = startSignIn(menu);
        FirebaseAuth.signInAs("u2", "Minh", null);
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("extra_idp_response", 0));
        TestSupport.idle(50);
        assertEquals("u2", GameProgress.getInstance().currentSession.userId);
        assertEquals("Minh", text(menu, R.id.userName));
        // With no stored document the wins count falls back to "0".
        assertEquals("0", text(menu, R.id.txtWin));
    }

    @Test
    public void signInCancelOrErrorShowsSnackbar() {
        // A null result, response code 1 and response code 3 are expected to map to the cancelled,
        // no-connection and generic-error messages respectively.
        Intent[] results = {null, new Intent().putExtra("extra_idp_response", 1), new Intent().putExtra("extra_idp_response", 3)};
        String[] messages = {app.getString(R.string.sign_in_cancelled), app.getString(R.string.no_internet_connection),
                app.getString(R.string.sign_in_error, 3)};
        for (int i = 0; i < results.length; i++) {
            // Each case builds a fresh menu, but the header must still read signed out after the
            // failure.
            MainMenu menu = menu();
            shadowOf(menu).receiveResult(startSignIn(menu).intent, Activity.RESULT_CANCELED, results[i]);
            View shown = null;
            for (int wait = 0; wait < 30 && shown == null; wait++) { // the snackbar before leaves first
                TestSupport.idle(100);
                shown = menu.findViewById(com.google.android.material.R.id.snackbar_text);
            }
            assertEquals(messages[i], text(shown));
            assertEquals(NOT_SIGNED_IN, text(menu, R.id.userName));
        }
    }

    @Test
    public void signOutFromAvatarResetsProgress() {
        FirebaseAuth.signInAs("u1", "Lan", "file:///none.png");
        putPlayer("u1", "Lan", 6, 1200);
        MainMenu menu = menu();
        menu.findViewById(R.id.userAvatar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the avatar while signed in asks to confirm sign-out with the logout message.
        assertEquals(menu.getString(R.string.str_msg_logout), text(dialog.findViewById(R.id.message)));
        dialog.findViewById(R.id.btnWatchAds).performClick();
        TestSupport.idle(50);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(GameProgress.getInstance().currentSession);
        // Sign-out clears the session and sets the cached rank back to -1.
        assertEquals(-1, GameProgress.getInstance().currentRank);
        assertEquals(NOT_SIGNED_IN, text(menu, R.id.userName));
        assertEquals("0", text(menu, R.id.txtWin));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnSignIn).getVisibility());
    }

    // ---- 13: rate the app

    @Test
    public void highRatingOpensStoreLowRatingOpensFeedbackMailAndPromptStops() {
        MainMenu menu = menu();
        Dialog dialog = openRating(menu);
        // Five stars is a high rating: confirming opens the store page and marks the app as rated.
        tapStars(dialog, 5);
        dialog.findViewById(R.id.btnWatchAds).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=" + menu.getPackageName(), shadowOf(menu).getNextStartedActivity().getDataString());
        assertTrue(AppPrefs.isRateGame());

        // Clears the rated flag so the second rating can be checked on its own.
        AppPrefs.setRateGame(false);
        dialog = openRating(menu);
        // Two stars is a low rating: confirming opens a mail chooser to the contact address
        // instead of the store, and still marks the app as rated.
        tapStars(dialog, 2);
        dialog.findViewById(R.id.btnWatchAds).performClick();
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(menu.getString(R.string.email_contact), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(AppPrefs.isRateGame());
    }

    @Test
    public void ratingWithoutStarsAsksToChooseARating() {
        MainMenu menu = menu();
        Dialog dialog = openRating(menu);
        // The confirm button stays hidden until a star is tapped.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnWatchAds).getVisibility());
        tapStars(dialog, 3);
        // Tapping the same star a second time is expected to clear the rating, so the click below
        // meets the empty-rating case.
        tapStars(dialog, 3);
        dialog.findViewById(R.id.btnWatchAds).performClick();
        TextView statement = dialog.findViewById(R.id.statement);
        assertEquals(View.VISIBLE, statement.getVisibility());
        assertEquals(menu.getString(R.string.rating_bar_required), text(statement));
        // The dialog stays open and nothing starts, and the rated flag is left false.
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(AppPrefs.isRateGame());
    }

    // ---- 14: share the app, fan page

    @Test
    public void shareAppSendsStoreUrlAndFanPageOpensAppLinkElseWeb() {
        MainMenu menu = menu();
        menu.findViewById(R.id.btnShareApp).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the web store URL, not the market: URI used elsewhere, so it opens in
        // any app that receives it.
        assertEquals("https://play.google.com/store/apps/details?id=" + menu.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        menu.findViewById(R.id.btnLikeFanpage).performClick();
        // With activity checks off, Robolectric records the app link start without needing a
        // handler.
        assertEquals("fb://page/" + menu.getString(R.string.fanpage_id), shadowOf(menu).getNextStartedActivity().getDataString());

        // From here on startActivity throws when no activity resolves the intent, so the app link
        // now fails.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + menu.getString(R.string.fanpage_username)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // Only the web page intent is made resolvable, so the menu is expected to fall back to
        // opening it in a browser.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        menu.findViewById(R.id.btnLikeFanpage).performClick();
        assertEquals(web.getDataString(), shadowOf(menu).getNextStartedActivity().getDataString());
    }

    // ---- 15: exit

    @Test
    public void backAsksToConfirmExit() {
        MainMenu menu = menu();
        // Back does not close the menu at once; it shows a confirmation dialog first.
        menu.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(menu.getString(R.string.str_exit_confirm_msg), text(dialog.findViewById(R.id.message)));
        assertEquals(menu.getString(R.string.str_exit), text(dialog.findViewById(R.id.btnWatchAds)));
        assertFalse(menu.isFinishing());
        // Clicking the dialog's view with id txtDiamond dismisses it and leaves the menu open.
        dialog.findViewById(R.id.txtDiamond).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(menu.isFinishing());
    }
}
