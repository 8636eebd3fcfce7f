/*
 * Runs the main menu screen. onCreate binds the buttons and labels, sends every click through the
 * single onClick switch, and fills the profile area from the current Firebase user and the shared
 * GameProgress singleton. Sign-in goes out through a FirebaseUI activity started with request code
 * 100 and comes back in onActivityResult, which reloads user data and refreshes the header.
 * Settings and the leaderboard open as tagged fragments, and their listener callbacks log
 * analytics, remove the fragment by the same tag and redraw.
 */
package com.syranor.nhanhnhuchop.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syranor.nhanhnhuchop.data.AppPrefs;
import com.syranor.nhanhnhuchop.data.DataManager;
import com.syranor.nhanhnhuchop.data.GameProgress;
import com.syranor.nhanhnhuchop.dialog.ConfirmDialog;
import com.syranor.nhanhnhuchop.dialog.RateAppDialog;
import com.syranor.nhanhnhuchop.model.UserInfo;
import com.syranor.nhanhnhuchop.utils.AppUtils;
import com.syranor.nhanhnhuchop.utils.SoundPlayer;
import com.syranor.nhanhnhuchop.utils.UiHelper;
import com.syranor.nhanhnhuchop.service.TextToSpeechHelper;
import com.syranor.nhanhnhuchop.service.UserDataStore;
import com.syranor.nhanhnhuchop.ui.LeaderboardFragment;
import com.syranor.nhanhnhuchop.ui.SettingsFragment;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mthstudio.nhanhnhuset.doccauhoi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the leaderboard and settings listener interfaces so the fragments it shows can report
 * back here. Each fragment is removed later by the same string tag it was shown with.
 */
public class MainMenu extends BaseActivity
        implements View.OnClickListener, LeaderboardFragment.OnExitListener, SettingsFragment.SettingsListener {
    FirebaseAnalytics firebaseAnalytics;
    ImageView logoView;
    View startGameButton;
    View ratingButton;
    View shareButton;
    View settingButton;
    TextView rankText;
    View leaderboardButton;
    View fanpageButton;
    SoundPlayer soundPlayer;
    ImageView signInButton;
    TextView userNameText;
    View achievementContainer;
    TextView winText;
    TextView diamondText;
    ImageView avatarView;
    final ArrayList<Object> items = new ArrayList<>();
    int attempts = 0;
    /**
     * Becomes true once startGame launches MainGame, so a second tap before finish() takes effect
     * does not start another game.
     */
    boolean gameStarted = false;

    /**
     * Shown from the avatar click when nobody is signed in. The positive button logs the same
     * btn_sign_in event as the sign-in button before starting the FirebaseUI flow.
     */
    private void showLoginDialog() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(getString(R.string.str_msg_login));
        builder.setNegativeButton("Bỏ qua", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Đăng nhập", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppUtils.logStringEvent(firebaseAnalytics, "clicked", "btn_sign_in");
                startSignIn();
            }
        });
        builder.create().show();
    }

    /**
     * Must run after setContentView, because every lookup reads from the main_menu layout. It also
     * registers this activity as the click listener for each button, so onClick's switch receives
     * those taps.
     */
    private void initViews() {
        logoView = findViewById(R.id.logo);
        startGameButton = findViewById(R.id.btnStartGame);
        startGameButton.setOnClickListener(this);

        ratingButton = findViewById(R.id.btnRating);
        ratingButton.setOnClickListener(this);

        shareButton = findViewById(R.id.btnShareApp);
        shareButton.setOnClickListener(this);

        settingButton = findViewById(R.id.btnSetting);
        settingButton.setOnClickListener(this);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/CarterOne.ttf");
        rankText = findViewById(R.id.tvRank);
        rankText.setTypeface(typeface);

        leaderboardButton = findViewById(R.id.btnXepHang);
        leaderboardButton.setOnClickListener(this);

        fanpageButton = findViewById(R.id.btnLikeFanpage);
        fanpageButton.setOnClickListener(this);

        signInButton = findViewById(R.id.btnSignIn);
        signInButton.setOnClickListener(this);
        userNameText = findViewById(R.id.userName);

        avatarView = findViewById(R.id.userAvatar);
        avatarView.setOnClickListener(this);

        achievementContainer = findViewById(R.id.achievement_container);
        winText = findViewById(R.id.txtWin);
        diamondText = findViewById(R.id.txtDiamond);
        // updateUserInfo writes to the sign-in views, the achievement container and the win,
        // diamond and rank labels, so it runs only after all of them are bound.
        updateUserInfo();
        // Click handlers and fragment callbacks call soundPlayer, so it must exist before any of
        // them can fire.
        soundPlayer = new SoundPlayer(getApplicationContext());
        loadUserData();

        // Ask for a rating every fifth launch until the game has been rated
        if (!AppPrefs.isRateGame()) {
            // The count is saved before the check, so it grows even when no dialog opens. For
            // example, a stored 4 becomes 5, and 5 % 5 == 0 opens the rate dialog, while 6 to 9 do
            // not.
            int playedTimes = AppPrefs.getPlayedTimes() + 1;
            AppPrefs.setPlayedTimes(playedTimes);

            if (playedTimes > 0 && playedTimes % 5 == 0) {
                showMenuDialog(2);
            }
        }

        settingButton = findViewById(R.id.btnSetting);
        settingButton.setOnClickListener(this);
    }

    /**
     * Used by both the sign-in button and the avatar click to choose between the login path and
     * the logout path.
     */
    private boolean isNotSignedIn() {
        return FirebaseAuth.getInstance().getCurrentUser() == null;
    }

    /**
     * Redraws the header from two sources. The Firebase user decides the name and avatar, and
     * whether the sign-in button or the achievement block is visible. Win count, diamonds and rank
     * name always come from GameProgress. It is called after each async load, sign-in result,
     * sign-out and leaderboard exit. Any exception is printed and the rest of that refresh is
     * skipped.
     */
    private void updateUserInfo() {
        try {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            View pulseTarget = null;

            if (user != null) {
                userNameText.setText(user.getDisplayName());
                signInButton.setVisibility(View.GONE);
                achievementContainer.setVisibility(View.VISIBLE);
                // Loads the account photo URL into the avatar, cropped to a circle.
                Glide.with(this)
                        .load(user.getPhotoUrl())
                        .circleCrop()
                        .into(avatarView);
                // A signed-in user sees the start button pulse. Otherwise the sign-in button
                // pulses instead.
                pulseTarget = startGameButton;
            }
            else {
                userNameText.setText("Bạn chưa đăng nhập");
                avatarView.setImageResource(R.drawable.default_avt);
                signInButton.setVisibility(View.VISIBLE);
                achievementContainer.setVisibility(View.GONE);
                pulseTarget = signInButton;
            }
            UiHelper.pulseView(pulseTarget);

            winText.setText(String.valueOf(GameProgress.getInstance().getWinCount()));
            diamondText.setText(String.valueOf(GameProgress.getInstance().getDiamond()));
            rankText.setText(GameProgress.getInstance().getRankName());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown from the avatar click when a user is signed in. Confirming logs btn_sign_out and calls
     * signOut.
     */
    private void showLogoutDialog() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(getString(R.string.str_msg_logout));
        builder.setNegativeButton("Bỏ qua", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Đăng xuất", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppUtils.logStringEvent(firebaseAnalytics, "clicked", "btn_sign_out");
                signOut();
            }
        });
        builder.create().show();
    }

    /**
     * Called when the settings fragment closes. It logs the final state of the music, sound effect
     * and speaker toggles read back from AppPrefs, then removes the fragment by the tag
     * openSettings used.
     */
    @Override public void onExitClicked() {
        soundPlayer.playButtonClick();
        AppUtils.logStringEvent(firebaseAnalytics, "game_setting", "close");
        AppUtils.logStringEvent(firebaseAnalytics, "setting_background_music", (AppPrefs.isEnableBackgroundMusic() ? "enable" : "disable"));
        AppUtils.logStringEvent(firebaseAnalytics, "setting_sound_effect", (AppPrefs.isEnableSoundEffect() ? "enable" : "disable"));
        AppUtils.logStringEvent(firebaseAnalytics, "setting_speaker", (AppPrefs.isEnableSpeaker() ? "enable" : "disable"));
        removeFragment("fragment_setting");
    }

    /**
     * Logs only the selected indices, not the resulting times.
     */
    @Override
    public void onReminderChanged(int timeIndex, int repeatIndex) {
        AppUtils.logIntEvent(firebaseAnalytics, "setting_reminder_time", timeIndex);
        AppUtils.logIntEvent(firebaseAnalytics, "setting_reminder_repeat", repeatIndex);
    }

    /**
     * Closes the leaderboard and redraws the header, since the leaderboard may have changed rank
     * data in GameProgress. The click sound plays only when refresh is true.
     */
    @Override
    public void onExit(boolean refresh) {
        if (refresh)
            soundPlayer.playButtonClick();
        removeFragment("fragment_leaderboardview");
        updateUserInfo();
    }

    /**
     * Shows a long snackbar on the content root with an action that dismisses it. onActivityResult
     * uses it for sign-in failures.
     */
    void showSnackbar(String message) {
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        snackbar.setAction("Đã hiểu!", new View.OnClickListener() {
            @Override public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * Builds one of three dialogs by id: 1 confirms exit, 2 asks for a rating, and 3 points to the
     * store listing. Any other id leaves dialog null, and nothing is shown.
     */
    void showMenuDialog(int dialogId) {
        Dialog dialog = null;
        ConfirmDialog.Builder builder;

        switch (dialogId) {
            case 1:
                builder = new ConfirmDialog.Builder(this);
                builder.setTitle(R.string.str_statement);
                builder.setMessage(R.string.str_exit_confirm_msg);
                builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.str_exit, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Calling finish() and then System.exit(0) ends the whole process, not
                        // only this activity.
                        MainMenu.this.finish();
                        System.exit(0);
                    }
                });
                dialog = builder.create();
                break;
            case 2:
                dialog = new RateAppDialog.Builder(this)
                        .setNegativeListener(new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
                        })
                        .setRateListener(new RateAppDialog.RateClickListener() {
                            @Override public void onRateClick(DialogInterface dialog, int star) {
                                // Four or five stars send the user to the store listing, and one
                                // to three stars open a feedback email instead. For example, star
                                // 3 fails the > 3 test, passes > 0, and goes to email. Both
                                // branches mark the game as rated, which stops the launch-count
                                // prompt in initViews. A value of 0 leaves the dialog open and
                                // saves nothing.
                                if (star > 3) {
                                    dialog.dismiss();
                                    AppPrefs.setRateGame(true);
                                    Toast.makeText(MainMenu.this, "Thật tuyệt vời! Bây giờ hãy đánh giá " + star + " sao trên Google Play nhé!", Toast.LENGTH_LONG).show();
                                    AppUtils.openStoreListing(MainMenu.this, getPackageName());
                                }
                                else if (star > 0) {
                                    dialog.dismiss();
                                    AppPrefs.setRateGame(true);

                                    AppUtils.sendEmail(MainMenu.this,
                                            getString(R.string.email_feedback_subject),
                                            getString(R.string.email_feedback_prefill));
                                }
                            }
                        })
                        .create();
                break;
            case 3:
                builder = new ConfirmDialog.Builder(this);
                builder.setTitle(R.string.str_statement);
                builder.setMessage(R.string.str_please_use_app_from_playstore_msg);
                builder.setPositiveButton(R.string.str_agree, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppUtils.openStoreListing(MainMenu.this, getPackageName());
                    }
                });
                dialog = builder.create();
                break;
        }

        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * The same string is shown as a toast and spoken by the shared text-to-speech instance.
     */
    @Override public void onPromoteAdsChanged(boolean isEnabled) {
        if (isEnabled) {
            Toast.makeText(this, getString(R.string.str_promote_watch_ads_save_life_enable), Toast.LENGTH_SHORT).show();
            TextToSpeechHelper.getInstance().speak(getString(R.string.str_promote_watch_ads_save_life_enable));
        }
        else {
            Toast.makeText(this, getString(R.string.str_promote_watch_ads_save_life_disable), Toast.LENGTH_SHORT).show();
            TextToSpeechHelper.getInstance().speak(getString(R.string.str_promote_watch_ads_save_life_disable));
        }
    }

    @Override public void onBackgroundMusicChanged(boolean isOn) {
        String text;
        if (isOn)
            text = "Bật nhạc nền trong Game";
        else
            text = "Tắt nhạc nền trong Game";

        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Plays a click only when effects are switched on, as an audible sample.
     */
    @Override public void onSoundEffectChanged(boolean isOn) {
        if (isOn)
            soundPlayer.playButtonClick();
    }

    /**
     * Switching off also stops any speech already in progress.
     */
    @Override
    public void onSpeakerChanged(boolean isOn) {
        if (isOn)
            TextToSpeechHelper.getInstance().speak("Đã bật tính năng đọc câu hỏi");
        else
            TextToSpeechHelper.getInstance().stop();
    }

    /**
     * Handles only request code 100, the code startSignIn uses to launch the FirebaseUI screen.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            IdpResponse response = IdpResponse.fromResultIntent(data);

            String message = null;
            // Successfully signed in
            if (resultCode == RESULT_OK) {
                // loadUserData fetches the profile and leaderboard only if GameProgress has no
                // session yet. Otherwise it just redraws.
                loadUserData();
            }
            else {
                // A null response means the user left the sign-in screen. Error code 1 shows the
                // no-internet text, and any other code is formatted into sign_in_error; code 5,
                // for example, appears in that message as 5.
                message = response == null ?
                        getString(R.string.sign_in_cancelled) :
                        response.getError().getErrorCode() == 1
                                ? getString(R.string.no_internet_connection)
                                : getString(R.string.sign_in_error, response.getError().getErrorCode());
                showSnackbar(message);
            }
            // Runs for both outcomes so the header matches whatever user Firebase now reports.
            updateUserInfo();
        }
    }

    /**
     * Back does not close the activity directly; it opens the exit confirmation (dialog 1).
     */
    @Override public void onBackPressed() {
        showMenuDialog(1);
    }

    /**
     * Dispatches every view registered in initViews by its id.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLikeFanpage:
                soundPlayer.playButtonClick();
                AppUtils.openFacebookPage(this, UiHelper.getStringById(R.string.fanpage_id), UiHelper.getStringById(R.string.fanpage_username));
                break;
            case R.id.btnRating:
                AppUtils.logStringEvent(firebaseAnalytics, "clicked", "btn_rate_game");
                soundPlayer.playButtonClick();
                showMenuDialog(2);
                break;
            case R.id.btnShareApp:
                soundPlayer.playButtonClick();
                AppUtils.logStringEvent(firebaseAnalytics, "clicked", "share_app");
                AppUtils.shareText(this,
                        "Chia sẻ Nhanh Như Sét - Đọc Câu Hỏi",
                        AppUtils.buildStoreUrl(getPackageName()));
                break;
            case R.id.btnSetting:
                AppUtils.logStringEvent(firebaseAnalytics, "clicked", "game_setting");
                openSettings();
                break;
            case R.id.btnSignIn:
                soundPlayer.playButtonClick();
                // Starts the flow only while no user is signed in. Otherwise the tap just plays
                // the sound.
                if (isNotSignedIn()) {
                    AppUtils.logStringEvent(firebaseAnalytics, "clicked", "btn_sign_in");
                    startSignIn();
                }
                break;
            case R.id.btnStartGame:
                // The game only starts when the app's signature has the expected prefix
                String key = DataManager.getInstance().getSignature();
                // On a mismatch the store dialog opens, the key that was read is logged under an
                // exception event, and the game does not start.
                if (!key.startsWith("642e40")) {
                    showMenuDialog(3);
                    AppUtils.logStringEvent(firebaseAnalytics, "exception", "Invalid key=" + key);
                } else {
                    AppUtils.logStringEvent(firebaseAnalytics, "clicked", "btn_start_game");
                    soundPlayer.playButtonClick();
                    startGame();
                }
                break;
            case R.id.btnXepHang:
                AppUtils.logStringEvent(firebaseAnalytics, "clicked", "btn_leaderboard");
                soundPlayer.playButtonClick();
                openLeaderboard();
                break;
            case R.id.userAvatar:
                soundPlayer.playButtonClick();
                if (isNotSignedIn()) {
                    showLoginDialog();
                }
                else {
                    showLogoutDialog();
                }
                break;
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);

        // Analytics must be set before initViews, because initViews can open the rate dialog and
        // all the handlers it wires up log events.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        initViews();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Releases the sound player created in initViews when the menu is destroyed.
        if (soundPlayer != null)
            soundPlayer.releasePlayer();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    /**
     * Starts two independent async loads: the profile goes into GameProgress.currentSession, and
     * the leaderboard updates the rank. Each success calls updateUserInfo, so the header may be
     * redrawn twice, in either order. Failures are ignored, and the header keeps what it already
     * shows. When a session already exists, for example one filled by the splash screen, only a
     * redraw happens.
     */
    void loadUserData() {
        if (GameProgress.getInstance().currentSession == null) {
            UserDataStore.loadUserData(new UserDataStore.UserDataCallback() {
                @Override public void onSuccess(UserInfo data) {
                    GameProgress.getInstance().currentSession = data;
                    updateUserInfo();
                }
                @Override public void onFailure() {}
            });
            UserDataStore.loadLeaderboard(new UserDataStore.LeaderboardCallback() {
                @Override public void onSuccess(ArrayList<UserInfo> data) {
                    GameProgress.getInstance().updateRank(data);
                    updateUserInfo();
                }
                @Override public void onFailure() { }
            });
        }
        else {
            updateUserInfo();
        }
    }

    /**
     * Opens MainGame and finishes the menu, so the menu is no longer in the back stack behind the
     * game. The gameStarted flag makes later calls return at once.
     */
    void startGame() {
        if (gameStarted) {
            return;
        }
        gameStarted = true;

        Intent i = new Intent(MainMenu.this, MainGame.class);
        startActivity(i);
        finish();
    }

    /**
     * The tag given here must match the one onExitClicked removes.
     */
    void openSettings() {
        soundPlayer.playButtonClick();
        AppUtils.logStringEvent(firebaseAnalytics, "game_setting", "open");

        showFragment(new SettingsFragment(), "fragment_setting");
    }

    /**
     * Offers Google and Facebook sign-in through FirebaseUI. Request code 100 must stay equal to
     * the code onActivityResult checks.
     */
    void startSignIn() {
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.GoogleBuilder().build(),
                new AuthUI.IdpConfig.FacebookBuilder().build()
        );

        // Create and launch sign-in intent
        Intent signInIntent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .setLogo(R.drawable.logo)
                .build();

        startActivityForResult(signInIntent, 100);
    }

    /**
     * GameProgress is reset in the completion callback whether or not the task succeeded. The
     * header then redraws from whatever user Firebase reports.
     */
    void signOut() {
        AuthUI.getInstance().signOut(this)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override public void onComplete(Task<Void> task) {
                        GameProgress.getInstance().reset();
                        updateUserInfo();
                    }
                });
    }

    /**
     * The tag given here must match the one onExit removes.
     */
    void openLeaderboard() {
        showFragment(new LeaderboardFragment(), "fragment_leaderboardview");
    }
}
