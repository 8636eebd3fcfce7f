/*
 * Runs one timed quiz session. Questions come one at a time from the NotificationScheduler
 * singleton and are shown with four answer buttons, and each answer changes a life counter, a
 * level counter and the diamond balance kept in GameProgress. A single GameCountDownTimer drives
 * the clock and writes remainingTimeMs on each tick, so cancelTimer followed by startTimer resumes
 * from the last tick; the pauses for ads, the explanation and the TTS guide use that pair. Running
 * out of time or lives can open a save-life offer paid in diamonds or by a rewarded video, and the
 * 50:50 and +60s helps are bought the same two ways. Ten correct answers open the win dialog,
 * while losing or stopping opens the game-over dialog, and both can restart through resetGame.
 */
package com.syranor.nhanhnhuchop.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.syranor.nhanhnhuchop.quiz.DailyQuestion;
import com.syranor.nhanhnhuchop.quiz.NotificationScheduler;
import com.syranor.nhanhnhuchop.data.AppPrefs;
import com.syranor.nhanhnhuchop.data.DataManager;
import com.syranor.nhanhnhuchop.data.GameProgress;
import com.syranor.nhanhnhuchop.dialog.ConfirmDialog;
import com.syranor.nhanhnhuchop.dialog.GameOverDialog;
import com.syranor.nhanhnhuchop.dialog.HelpConfirmDialog;
import com.syranor.nhanhnhuchop.dialog.SaveLifeDialog;
import com.syranor.nhanhnhuchop.model.LabelFormatter;
import com.syranor.nhanhnhuchop.service.TextToSpeechHelper;
import com.syranor.nhanhnhuchop.ui.SearchFragment;
import com.syranor.nhanhnhuchop.ui.SettingsFragment;
import com.syranor.nhanhnhuchop.ui.TtsGuideFragment;
import com.syranor.nhanhnhuchop.util.Counter;
import com.syranor.nhanhnhuchop.utils.AppUtils;
import com.syranor.nhanhnhuchop.utils.RewardedVideoCallback;
import com.syranor.nhanhnhuchop.utils.SoundPlayer;
import com.syranor.nhanhnhuchop.utils.UiHelper;
import com.syranor.nhanhnhuchop.views.ReachedQuestionView;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mthstudio.nhanhnhuset.doccauhoi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Handles every button click itself and implements the listener interfaces of the search, settings
 * and TTS-guide fragments, so those fragments call straight back into the activity.
 */
public class MainGame extends BaseActivity
        implements View.OnClickListener, Animation.AnimationListener,
                    SearchFragment.OnSearchCloseListener, SettingsFragment.SettingsListener, TtsGuideFragment.TtsGuideListener {

    /**
     * Start delay in milliseconds for each flying diamond, indexed like flyingDiamonds. The length
     * must stay equal to the six images that createFlyingDiamonds builds, because
     * animateDiamondsFlyTo indexes this array for every image.
     */
    private static final int[] flyDelays = {0, 100, 200, 300, 300, 400};
    /**
     * Per-diamond x and y offsets in pixels, added to the start point only. The six diamonds
     * therefore leave from slightly different spots but all land on the same target. The same
     * length rule as flyDelays applies.
     */
    private static final int[][] flyOffsets = {
            {0, 0},
            {-UiHelper.dpToPx(8), 0},
            {UiHelper.dpToPx(24), 0},
            {0, UiHelper.dpToPx(36)},
            {UiHelper.dpToPx(16), UiHelper.dpToPx(16)},
            {0, UiHelper.dpToPx(24)}
    };
    View backButton;
    TextView timerText;
    TextView winText;
    TextView lifeText;
    TextView diamondText;
    TextView userNameText;
    ImageView avatarView;
    View speakerButton;
    ReachedQuestionView reachedQuestionView;
    RelativeLayout questionLayout;
    TextView questionText;
    TextView answerTextA;
    TextView answerTextB;
    TextView answerTextC;
    TextView answerTextD;
    View answerButtonA;
    View answerButtonB;
    View answerButtonC;
    View answerButtonD;
    View moreTimeButton;
    View help5050Button;
    View settingButton;
    View continueButton;
    TextView switchExplainButton;
    /**
     * Two minutes, 120000 ms. resetGame restores remainingTimeMs to this value and writes the
     * matching 02:00 label.
     */
    final long totalTimeMs = 2 * 60 * 1000;
    /**
     * One-second ticks drive the per-second label updates and the 15-second warning check in
     * onTick.
     */
    final long tickIntervalMs = 1000;
    /**
     * startTimer and startTimerFrom cancel this timer before they replace it with a new instance.
     */
    GameCountDownTimer countDownTimer;

    /**
     * Starting value of lifeCounter on every resetGame. The counter is shown in lifeText, loses
     * one per wrong answer, and the game ends when it reaches 0.
     */
    final long startingLives = AppPrefs.getHeartLifeConfig();

    /**
     * The answer the player picked, 1 to 4 for A to D. checkAnswer compares it with the question's
     * answerIndex, and it indexes the wrong-answer mark and answerClickable.
     */
    int selectedAnswer;

    /**
     * The question on screen, set by nextQuestion. It is null until the first nextQuestion call,
     * which speakQuestion guards against.
     */
    DailyQuestion currentQuestion;

    FirebaseAnalytics analytics;

    /**
     * Lowest level at which losing the last life offers the save-life dialog. The time-out path in
     * onFinish does not check this threshold.
     */
    final int saveLifeMinLevel = AppPrefs.getMinPromoteAdsConfig();

    /**
     * Shared by all three rewarded helps. rewardAction tells onAdClosed which help the finished
     * video pays for.
     */
    private RewardedVideoAd rewardedVideoAd;

    /**
     * Game-over interstitial. A new one is requested on each resetGame, and endGame shows it.
     */
    private InterstitialAd interstitialAd;

    /**
     * True while questionText shows the question text (set by showQuestionText), false while it
     * shows the note (set by showNote).
     */
    boolean showingQuestionText = true;
    ImageView speakerIcon;
    TextView moreInfoButton;

    /**
     * Milliseconds left, refreshed by every tick, and the value startTimer restarts from. Example:
     * a tick at 83000 ms, then cancelTimer and startTimer, gives a new 83000 ms timer.
     */
    long remainingTimeMs = 0;
    /**
     * Plays clicks, coin, fail, help and level-up sounds, kept apart from the music player so the
     * two settings toggles act on each one separately.
     */
    SoundPlayer soundEffectPlayer;
    /**
     * Plays the background music and the result sound at game end.
     */
    SoundPlayer backgroundMusicPlayer;

    // 0: save life, 1: 50:50, 2: extra time
    int rewardAction;

    /**
     * Highest level reached since this activity was created. resetGame does not clear it, so the
     * reached-question view keeps marking the best run across replays.
     */
    final Counter bestLevel = new Counter(0);
    final Counter lifeCounter = new Counter(startingLives);
    final Counter levelCounter = new Counter(0);
    /**
     * True from nextQuestion until an answer is picked or 50:50 is applied. This limits 50:50 to
     * once per question and only before answering, and it gates both purchase options in that
     * dialog.
     */
    boolean helpEnabled = false;

    /**
     * Set by onRewarded and read in onAdClosed. loadRewardedAd clears it before each new load, so
     * a reward from an earlier video cannot carry over to the next help.
     */
    private boolean rewardEarned = false;
    /**
     * True when a new rewarded video must be requested, that is after a close or a load failure.
     * onAdLoaded clears it, so loadRewardedAd does not replace a video that is ready and unused.
     */
    private boolean needsAdLoad = true;

    /**
     * Clickability per answer, index 0 to 3 for answers 1 to 4. setAnswersClickable changes only
     * the buttons, while updateAnswerClickable reapplies this array, so answers removed by 50:50
     * or already answered wrong stay disabled when input returns. displayQuestion resets all four
     * to true.
     */
    Boolean[] answerClickable = {true, true, true, true};


    /**
     * saveLifeReason values: lives ran out, or time ran out. They pick the dialog title and what
     * Close does.
     */
    final int livesOutReason = 0;
    final int timeOutReason = 1;

    int saveLifeReason = livesOutReason;


    /**
     * Set by applySaveLife and cleared by resetGame. Once it is set, canUseSaveLife allows the
     * offer only on the diamond balance, not on a loaded video.
     */
    boolean usedSaveLife = false;


    /**
     * Order matters here. Views are bound before anything touches them, the flying diamonds need
     * mainLayout, and both sound players must exist before resetGame starts the music and the
     * first question. The search fragment is added in a posted runnable, after this call chain
     * returns.
     */
    private void initGame() {
        bindViews();

        createFlyingDiamonds(this);

        loadUserProfile();

        setupAds();

        handler.post(new Runnable() {
            @Override
            public void run() {
                setupSearchFragment();
            }
        });

        soundEffectPlayer = new SoundPlayer(getApplicationContext());
        backgroundMusicPlayer = new SoundPlayer(getApplicationContext());

        resetGame();
    }

    /**
     * Registers the reward listener and builds the interstitial once. Actual ad requests happen in
     * loadRewardedAd and loadNextInterstitial, first from resetGame.
     */
    private void setupAds() {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoCallback() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                rewardEarned = true;
            }

            @Override
            public void onAdLoaded() {
                needsAdLoad = false;
                Log.d("GameDebug", "VideoAds: onRewardedVideoAdLoaded");
            }

            // Runs for every rewarded close, earned or not. Each branch restarts the clock that
            // the ad path stopped, either directly or through applySaveLife, apply5050 or
            // addExtraTime. A new video is then requested, because needsAdLoad is now true.
            @Override
            public void onAdClosed() {
                needsAdLoad = true;
                switch (rewardAction) {
                    case 0:
                        if (rewardEarned) {
                            Toast.makeText(MainGame.this, getString(R.string.str_save_life_success_msg), Toast.LENGTH_SHORT).show();
                            applySaveLife();
                        } else {
                            Toast.makeText(MainGame.this, getString(R.string.str_you_must_watch_full_ads_to_get_reward), Toast.LENGTH_SHORT).show();
                            startTimer();
                            // After a lives-out offer the counter is already at or below zero, so
                            // onLifeLost ends the game. With lives left it only reapplies answer
                            // clickability.
                            onLifeLost();
                        }
                        break;
                    case 1:
                        if (rewardEarned) {
                            apply5050();
                        } else {
                            Toast.makeText(MainGame.this, getString(R.string.str_you_must_watch_full_ads_to_get_reward), Toast.LENGTH_SHORT).show();
                            startTimer();
                        }
                        break;
                    case 2:
                        if (rewardEarned) {
                            addExtraTime();
                        } else {
                            Toast.makeText(MainGame.this, getString(R.string.str_you_must_watch_full_ads_to_get_reward), Toast.LENGTH_SHORT).show();
                            startTimer();
                        }
                        break;
                }
                loadRewardedAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                needsAdLoad = true;
                Log.d("GameDebug", "VideoAds: onRewardedVideoAdFailedToLoad");
            }
        });

        // The listener callbacks are empty. Loading is driven from resetGame and showing from
        // endGame.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.real_gameover_ads));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int error) {
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClicked() {

            }
        });

    }

    /**
     * Skips the request while a loaded video is still unused. Otherwise it clears rewardEarned and
     * requests a video for the rewarded unit id, registering two test devices on the request.
     */
    private void loadRewardedAd() {
        if (needsAdLoad) {
            rewardEarned = false;
            rewardedVideoAd.loadAd(getString(R.string.real_video_reward_ads),
                    new AdRequest.Builder()
                            .addTestDevice("3A03BA7AB992C9BCD8B72E490CD86DCB")
                            .addTestDevice("C1C6B3055ED355F678CDA58285963039")
                            .build());
        }
    }


    /**
     * Requests an interstitial on every call, whether or not one is already loaded. It is called
     * once per resetGame.
     */
    private void loadNextInterstitial() {
        Log.d("GameDebug", "Load next ads");
        interstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice("3A03BA7AB992C9BCD8B72E490CD86DCB")
                .addTestDevice("C1C6B3055ED355F678CDA58285963039")
                .build());
    }

    /**
     * Looks up every view and registers this activity as the click listener for all buttons. It
     * applies the asset font to the question, the answers and the timer, and leaves the answers
     * unclickable until displayQuestion enables them.
     */
    private void bindViews() {
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);

        moreTimeButton = findViewById(R.id.btnHelpMoreTime);
        moreTimeButton.setOnClickListener(this);

        help5050Button = findViewById(R.id.btnHelp5050);
        help5050Button.setOnClickListener(this);

        timerText = findViewById(R.id.txtTimer);
        winText = findViewById(R.id.txtWin);
        diamondText = findViewById(R.id.txtDiamond);
        lifeText = findViewById(R.id.txtLife);
        userNameText = findViewById(R.id.userName);
        avatarView = findViewById(R.id.userAvatar);

        speakerButton = findViewById(R.id.btnSpeaker);
        speakerButton.setOnClickListener(this);
        speakerIcon = findViewById(R.id.ivSpeaker);

        settingButton = findViewById(R.id.btnSetting);
        settingButton.setOnClickListener(this);

        continueButton = findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(this);

        switchExplainButton = findViewById(R.id.btnSwitchQuestionExplain);
        switchExplainButton.setOnClickListener(this);

        moreInfoButton = findViewById(R.id.btnMoreInformation);
        moreInfoButton.setOnClickListener(this);

        reachedQuestionView = findViewById(R.id.reachedQuestionView);

        questionLayout = findViewById(R.id.layoutQuestion);
        questionText = findViewById(R.id.txtQuestion);

        answerTextA = findViewById(R.id.txtAnswerA);
        answerTextB = findViewById(R.id.txtAnswerB);
        answerTextC = findViewById(R.id.txtAnswerC);
        answerTextD = findViewById(R.id.txtAnswerD);

        answerButtonA = findViewById(R.id.btnAnswerA);
        answerButtonA.setOnClickListener(this);

        answerButtonB = findViewById(R.id.btnAnswerB);
        answerButtonB.setOnClickListener(this);

        answerButtonC = findViewById(R.id.btnAnswerC);
        answerButtonC.setOnClickListener(this);

        answerButtonD = findViewById(R.id.btnAnswerD);
        answerButtonD.setOnClickListener(this);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/UVNBaiSau_R.ttf");

        questionText.setTypeface(typeface);
        answerTextA.setTypeface(typeface);
        answerTextB.setTypeface(typeface);
        answerTextC.setTypeface(typeface);
        answerTextD.setTypeface(typeface);
        timerText.setTypeface(typeface);

        answerMarkA = findViewById(R.id.ivA);
        answerMarkB = findViewById(R.id.ivB);
        answerMarkC = findViewById(R.id.ivC);
        answerMarkD = findViewById(R.id.ivD);

        resultMarkA = findViewById(R.id.ivResultA);
        resultMarkB = findViewById(R.id.ivResultB);
        resultMarkC = findViewById(R.id.ivResultC);
        resultMarkD = findViewById(R.id.ivResultD);

        saveLifeStub = findViewById(R.id.viewSubSaveLife);

        setAnswersClickable(false);
    }


    private DailyQuestion getCurrentQuestion() {
        return currentQuestion;
    }

    /**
     * Resumes the clock from remainingTimeMs rather than totalTimeMs. Any running timer is
     * cancelled first, so only the new one ticks.
     */
    private void startTimer() {
        cancelTimer();

        countDownTimer = new GameCountDownTimer(remainingTimeMs, tickIntervalMs);
        countDownTimer.start();
    }


    /**
     * Re-enables the 50:50 help, takes the scheduler's next question and shows it with speech.
     */
    private void nextQuestion() {
        setHelpEnabled(true);
        currentQuestion = NotificationScheduler.getInstance().next();
        displayQuestion(true);
    }

    private void checkAnswer() {
        // selectedAnswer and answerIndex are both 1-based, matching the A to D order used by
        // setAnswerText and getResultMark.
        boolean correct = (selectedAnswer == getCurrentQuestion().answerIndex);
        onAnswerResult(correct);
    }


    /**
     * Pauses the game, plays the result sound and speaks a congratulation that names the signed-in
     * user or falls back to a generic word. Speech errors are printed and ignored, so the win
     * count and the dialog still follow.
     */
    private void showWinDialog() {
        pauseGame();
        backgroundMusicPlayer.playResultSound(null);

        try {
            String name = FirebaseAuth.getInstance().getCurrentUser() != null ?
                    FirebaseAuth.getInstance().getCurrentUser().getDisplayName() :
                    "bạn";
            TextToSpeechHelper.getInstance().speak(
                    String.format("Xin chúc mừng %s đã xuất sắc vượt qua 10 câu hỏi của chương trình Nhanh Như Sét - Đọc Câu Hỏi. Chúc bạn thật nhiều sức khỏe và càng chơi càng nhạy bén nhé!", name)
            );
        }catch(Exception e){
            e.printStackTrace();
        }

        // Logged under the same event name endGame uses for a lost run.
        AppUtils.logIntEvent(analytics, "gameover_at_level", (int) levelCounter.getValue());

        long winCount = GameProgress.getInstance().getWinCount();
        // Passes the current count plus one. winText shows getWinCount() again on the next
        // resetGame.
        GameProgress.getInstance().updateWinCount(winCount + 1);


        GameOverDialog gameOverDialog = new GameOverDialog
                .Builder(this)
                .setScore(levelCounter.getValue())
                .setPlayAgainListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the dialog in endGame, play-again here does not call
                        // NotificationScheduler.previous() before resetGame.
                        dialog.dismiss();

                        resetGame();
                    }
                })
                .setHomeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        goToMainMenu();
                    }
                })
                .setShareListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        shareToFacebook();
                    }
                })
                .create();

        gameOverDialog.setCanceledOnTouchOutside(false);
        gameOverDialog.show();
    }

    /**
     * Copies answerClickable onto the four buttons, in A to D order.
     */
    private void updateAnswerClickable() {
        answerButtonA.setClickable(answerClickable[0]);
        answerButtonB.setClickable(answerClickable[1]);
        answerButtonC.setClickable(answerClickable[2]);
        answerButtonD.setClickable(answerClickable[3]);
    }

    /**
     * Index 1 to 4 maps to A to D. Any other index changes nothing.
     */
    private void setAnswerText(int index, String text) {
        TextView view = null;
        switch (index) {
            case 1: view = answerTextA; break;
            case 2: view = answerTextB; break;
            case 3: view = answerTextC; break;
            case 4: view = answerTextD; break;
        }

        if(view != null) {
            view.setText(text);
        }
    }

    ImageView answerMarkA;
    ImageView answerMarkB;
    ImageView answerMarkC;
    ImageView answerMarkD;

    ImageView resultMarkA;
    ImageView resultMarkB;
    ImageView resultMarkC;
    ImageView resultMarkD;

    ViewStub saveLifeStub;

    private List<ImageView> flyingDiamonds = new ArrayList<>();

    /**
     * Builds six invisible 24 dp diamond images inside mainLayout. Every animateDiamondsFlyTo call
     * reuses them, and six is the length of flyDelays and flyOffsets.
     */
    private void createFlyingDiamonds(Context context) {
        ViewGroup parent = getWindow().getDecorView().findViewById(R.id.mainLayout);
        for(int i=0; i<6; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ic_diamond);
            imageView.setVisibility(View.INVISIBLE);

            flyingDiamonds.add(imageView);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UiHelper.dpToPx(24), UiHelper.dpToPx(24));

            parent.addView(imageView, layoutParams);
        }
    }

    /**
     * Any index other than 1, 2 or 3 falls to D, so this always returns one of the four marks.
     */
    private ImageView getResultMark(int answerIndex) {
        ImageView imageView = null;
        switch (answerIndex) {
            case 1:
                imageView = resultMarkA;
                break;
            case 2:
                imageView = resultMarkB;
                break;
            case 3:
                imageView = resultMarkC;
                break;
            default:
                imageView = resultMarkD;
                break;
        }
        return imageView;
    }

    /**
     * Shows the tick or cross image on the result mark of the given 1-based answer.
     */
    private void showResultMark(boolean correct, int answer) {
        ImageView resultMark = getResultMark(answer);
        resultMark.setVisibility(View.VISIBLE);
        resultMark.setImageResource(correct ? R.drawable.right_ans : R.drawable.wrong_ans);
    }

    /**
     * Both callers cancel the timer before calling this. The diamond option is enabled when the
     * balance covers 8000, and the video option when a rewarded video is loaded. Errors while
     * building or showing the dialog are printed.
     */
    private void showSaveLifeDialog() {
        try {
            String title  = saveLifeReason == livesOutReason ? getString(R.string.str_title_save_life_life_over) : getString(R.string.str_title_save_life_time_over);

            SaveLifeDialog.Builder builder =  new SaveLifeDialog.Builder(this)
                    .setTitle(title)
                    .setDiamond(String.valueOf(8000L), (GameProgress.getInstance().getDiamond() >= 8000L),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    AppUtils.logStringEvent(analytics, "help", "save_life_buy");

                                    buySaveLife();
                                }
                            })
                    .setWatchAds("Xem Ads", (rewardedVideoAd != null && rewardedVideoAd.isLoaded()), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            AppUtils.logStringEvent(analytics, "help", "save_life_ads");

                            watchAdForSaveLife();
                        }
                    })
                    .setCloseListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            AppUtils.logStringEvent(analytics, "help", "save_life_cancel");

                            // Closing after a time-out ends the game. Closing after losing the
                            // last life restarts the clock and lets onLifeLost end the run, since
                            // lives are then at or below zero.
                            if(saveLifeReason == timeOutReason) {
                                endGame(false);
                            }else {
                                startTimer();
                                onLifeLost();
                            }
                        }
                    });

            builder.create().show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears texts, result marks and the post-answer buttons, and disables the answers. The A to D
     * letter marks are not touched here; displayQuestion makes them visible again.
     */
    private void resetQuestionUi() {
        setAnswerText(1, "");
        setAnswerText(2, "");
        setAnswerText(3, "");
        setAnswerText(4, "");
        questionText.setText("");
        setAnswersClickable(false);
        resultMarkA.setVisibility(View.INVISIBLE);
        resultMarkB.setVisibility(View.INVISIBLE);
        resultMarkC.setVisibility(View.INVISIBLE);
        resultMarkD.setVisibility(View.INVISIBLE);
        continueButton.setVisibility(View.GONE);
        moreInfoButton.setVisibility(View.GONE);
        switchExplainButton.setVisibility(View.GONE);
    }

    private void stopSpeech() {
        TextToSpeechHelper.getInstance().stop();
    }

    /**
     * Skipping only dismisses the dialog. Confirming ends the run as stopped by the user, which
     * logs a different event than a loss.
     */
    private void showStopGameDialog() {
        new ConfirmDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.str_msg_stop_game))
                .setNegativeButton("Bỏ qua", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.logStringEvent(analytics, "clicked", "dialog_stopgame_cancel");
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Dừng chơi", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        AppUtils.logStringEvent(analytics, "clicked", "dialog_stopgame_ok");

                        endGame(true);
                    }
                })
                .create().show();
    }


    /**
     * finish removes this activity, so the game is not kept behind the main menu.
     */
    private void goToMainMenu() {
        Intent intent = new Intent(this, MainMenu.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the signed-in user's name and a circle-cropped avatar through Glide, or a
     * not-signed-in label with the default avatar. Any exception is printed and ignored.
     */
    private void loadUserProfile() {
        try{
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                userNameText.setText(user.getDisplayName());

                Glide.with(this)
                        .load(user.getPhotoUrl().toString())
                        .circleCrop()
                        .into(avatarView);
            }else{
                userNameText.setText("Bạn chưa đăng nhập");
                avatarView.setImageResource(R.drawable.default_avt);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes progress into the activity's fields on each tick. A new instance is built for every
     * restart, because a cancelled CountDownTimer is not resumed.
     */
    private class GameCountDownTimer extends CountDownTimer {
        public GameCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, used both for the mm:ss label and for the warning threshold.
            int remainingSeconds = (int) millisUntilFinished / 1000;
            remainingTimeMs = millisUntilFinished;
            timerText.setText(UiHelper.formatMinutesSeconds(remainingSeconds));

            // Only the tick that lands on exactly 15 starts the blink and the warning color. Later
            // ticks below 15 match neither branch, so the warning stays. Example: adding 60 s at
            // 10 s left restarts at 70 s, and the next tick above 15 restores the normal color and
            // stops the blink.
            if(remainingSeconds == 15) {
                final Animation animBlink = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_alpha_deadtime);
                timerText.startAnimation(animBlink);

                timerText.setTextColor(UiHelper.getColor(R.color.clock_dead));
            }else if(remainingSeconds > 15) {
                timerText.setTextColor(UiHelper.getColor(R.color.clock_normal));
                timerText.clearAnimation();
            }
        }

        @Override
        public void onFinish() {
            timerText.setText("00:00");
            timerText.clearAnimation();

            // After a time-out the offer depends only on the setting and canUseSaveLife, not on
            // saveLifeMinLevel.
            if(AppPrefs.isEnablePromoteSaveLife() && canUseSaveLife()) {
                cancelTimer();
                saveLifeReason = timeOutReason;
                showSaveLifeDialog();
            }else {
                endGame(false);
            }
        }
    }

    /**
     * Sets remainingTimeMs itself, so a later startTimer restarts from this new value.
     */
    private void startTimerFrom(long remainingTime) {
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }

        remainingTimeMs = remainingTime;

        countDownTimer = new GameCountDownTimer(remainingTimeMs, tickIntervalMs);
        countDownTimer.start();
    }

    private void cancelTimer() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Changes only the buttons, not answerClickable. Pair it with updateAnswerClickable to bring
     * the per-answer state back.
     */
    private void setAnswersClickable(boolean clickable) {
        answerButtonA.setClickable(clickable);
        answerButtonB.setClickable(clickable);
        answerButtonC.setClickable(clickable);
        answerButtonD.setClickable(clickable);
    }

    /**
     * Labels the toggle with the action it takes next, here returning to the question.
     */
    private void showNote(String text) {
        questionText.setText(text);

        switchExplainButton.setText("Xem câu hỏi");
        showingQuestionText = false;
    }

    /**
     * Labels the toggle for the note view, the opposite of showNote.
     */
    private void showQuestionText(String text) {
        questionText.setText(text);

        switchExplainButton.setText("Xem giải thích");
        showingQuestionText = true;
    }

    /**
     * Used by 50:50: it blanks the answer text, stops clicks and hides the letter mark.
     * displayQuestion restores all three for the next question. Indices outside 1 to 4 change
     * nothing.
     */
    private void hideAnswer(int answer) {
        ImageView imageView = null;

        switch(answer) {
            case 1:
                answerTextA.setText("");
                answerButtonA.setClickable(false);
                imageView = answerMarkA;
                break;
            case 2:
                answerTextB.setText("");
                answerButtonB.setClickable(false);
                imageView = answerMarkB;
                break;
            case 3:
                answerTextC.setText("");
                answerButtonC.setClickable(false);
                imageView = answerMarkC;
                break;
            case 4:
                answerTextD.setText("");
                answerButtonD.setClickable(false);
                imageView = answerMarkD;
                break;
        }

        if(imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Help and all answers are disabled first, so a second tap or a 50:50 cannot act on an
     * answered question. Speech is stopped before the result sounds play.
     */
    private void selectAnswer(int answer) {

        this.selectedAnswer = answer;

        setHelpEnabled(false);

        setAnswersClickable(false);

        stopSpeech();

        checkAnswer();
    }

    /**
     * True when remote config supplied a "promote" ad unit.
     */
    boolean canShowAds() {
        return !TextUtils.isEmpty(DataManager.getInstance().adUnitId);
    }

    /**
     * Ends a run lost to time or lives, or stopped by the player. The interstitial shows only when
     * an ad unit is configured and one is loaded. The run is paused, updateWinCount receives -1,
     * and the game-over dialog offers play again, home, share and an image link.
     */
    private void endGame(boolean userStopped) {
        if (canShowAds() && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        if (userStopped) {
            AppUtils.logIntEvent(analytics, "userstop_at_level", (int) levelCounter.getValue());
        } else {
            AppUtils.logIntEvent(analytics, "gameover_at_level", (int) levelCounter.getValue());
        }

        pauseGame();
        backgroundMusicPlayer.playResultSound(null);

        GameProgress.getInstance().updateWinCount(-1L);

        GameOverDialog gameOverDialog = new GameOverDialog
                .Builder(this)
                .setScore(levelCounter.getValue())
                .setPlayAgainListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        AppUtils.logStringEvent(analytics, "clicked", "play_again");
                        // Steps the question source back one, so the lost question is the first
                        // one resetGame asks for.
                        NotificationScheduler.getInstance().previous();
                        resetGame();
                    }
                })
                .setHomeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        AppUtils.logStringEvent(analytics, "clicked", "go_home");
                        goToMainMenu();
                    }
                })
                .setShareListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareToFacebook();
                    }
                })
                .setImageListener(new GameOverDialog.ImageClickListener() {
                    @Override
                    public void onImageClick(String url) {
                        AppUtils.openWebUrl(MainGame.this, url);
                    }
                })
                .create();

        gameOverDialog.setCanceledOnTouchOutside(false);

        // The dialog cannot be shown once the activity is finishing
        if (!isFinishing()) {
            gameOverDialog.show();
        } else {
            AppUtils.logStringEvent(analytics, "exception", "showdialog_but_activity_finishing");
            goToMainMenu();
        }
    }

    @Override
    public void onClick(View v) {
        Dialog dialog;
        switch (v.getId()) {
            case R.id.btnAnswerA:
                selectAnswer(1);
                break;
            case R.id.btnAnswerB:
                selectAnswer(2);
                break;
            case R.id.btnAnswerC:
                selectAnswer(3);
                break;
            case R.id.btnAnswerD:
                selectAnswer(4);
                break;
            case R.id.btnBack:
                showStopGameDialog();
                break;
            case R.id.btnContinue:
                // Resumes the clock stopped in onCorrectAnswer, then loads the next question.
                startTimer();
                nextQuestion();
                break;
            case R.id.btnSwitchQuestionExplain:
                // showingQuestionText true means the question text is on screen, so the toggle
                // shows the note, and the reverse.
                if(showingQuestionText) {
                    showNote(getCurrentQuestion().note);
                }else {
                    showQuestionText(getCurrentQuestion().text);
                }
                break;
            case R.id.btnHelp5050:
                // Both purchase options need helpEnabled, so after answering the dialog still
                // opens but offers nothing. The cost is 2500 diamonds.
                dialog = new HelpConfirmDialog
                        .Builder(this)
                        .setTitle("Trợ giúp 50:50")
                        .setMessage("Bạn có muốn sử dụng trợ giúp 50:50 loại 2 đáp án sai không?")
                        .setDiamond(String.valueOf(2500L), (helpEnabled && GameProgress.getInstance().getDiamond() >= 2500L),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppUtils.logStringEvent(analytics, "help", "help_5050_buy");
                                        dialog.dismiss();

                                        buy5050();
                                    }
                                })
                        .setWatchAds("Xem Ads", (helpEnabled && (rewardedVideoAd != null && rewardedVideoAd.isLoaded())),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppUtils.logStringEvent(analytics, "help", "help_5050_ads");

                                        dialog.dismiss();

                                        watchAdFor5050();
                                    }
                                })
                        .create();

                dialog.show();
                break;
            case R.id.btnHelpMoreTime:

                // Unlike 50:50, the +60s options ignore helpEnabled, so this help can be bought
                // again within one question. It also costs 2500 diamonds.
                dialog = new HelpConfirmDialog
                        .Builder(this)
                        .setTitle("Trợ giúp +60s")
                        .setMessage("Bạn có muốn Cộng Thêm 60s vào thời gian chơi không?")
                        .setDiamond(String.valueOf(2500L), (GameProgress.getInstance().getDiamond() >= 2500L),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AppUtils.logStringEvent(analytics, "help", "help_time_buy");

                                        buyExtraTime();
                                    }
                                })
                        .setWatchAds("Xem Ads", (rewardedVideoAd != null && rewardedVideoAd.isLoaded()),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AppUtils.logStringEvent(analytics, "help", "help_time_ads");

                                        watchAdForExtraTime();
                                    }
                                })
                        .create();

                dialog.show();
                break;
            case R.id.btnSetting:
                openSettings();
                break;
            case R.id.btnSpeaker:
                // Three cases. An unready TTS engine leads to the guide. An enabled speaker reads
                // whatever questionText shows: 1 for the question and answers, 2 for the note. A
                // disabled speaker leads to an offer to turn it on, which saves the setting and
                // speaks a confirmation.
                if (!TextToSpeechHelper.getInstance().isReady()) {
                    dialog = new ConfirmDialog.Builder(this)
                            .setTitle("Khắc phục Đọc Câu Hỏi")
                            .setMessage("Thiết bị này chưa hổ trợ đọc câu hỏi. Bạn có muốn khắc phục?")
                            .setNegativeButton("Bỏ qua", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Khắc phục", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    openSupportTts();
                                }
                            })
                            .create();

                    dialog.show();


                    break;
                } else {
                    if (AppPrefs.isEnableSpeaker()) {
                        speakQuestion(showingQuestionText ? 1 : 2);
                    } else {
                        dialog = new ConfirmDialog.Builder(this)
                                .setTitle("Bật tính năng Đọc Câu Hỏi")
                                .setMessage("Tính năng đọc câu hỏi hiện đang tắt, bạn có muốn bật không?")
                                .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("Bật", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        AppPrefs.setEnableSpeaker(true);
                                        onSpeakerChanged(true);
                                    }
                                })
                                .create();

                        dialog.show();
                    }
                }
                break;
            case R.id.btnMoreInformation:
                // Shows the hidden search fragment and loads a Google web search for difficulty 1,
                // or an image search for 2, on the question's category. Other difficulties only
                // show the fragment. onCorrectAnswer makes this button visible only for 1 and 2.
                if(searchKeywordFragment != null) {
                    searchKeywordFragment.show();

                    switch (currentQuestion.difficulty) {
                        case 1:
                            searchKeywordFragment.loadPage("https://www.google.com.vn/search?q=" + currentQuestion.category, currentQuestion.category);
                            break;
                        case 2:
                            searchKeywordFragment.loadPage("https://www.google.com.vn/search?q=" + currentQuestion.category + "&tbm=isch", currentQuestion.category);
                            break;
                        default:

                            break;
                    }

                }

                Log.d("GameDebug", "Question: " + currentQuestion.difficulty + " => " + currentQuestion.category);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initGame, because its bindViews looks up every view in it.
        setContentView(R.layout.main_game);

        analytics = FirebaseAnalytics.getInstance(this);

        initGame();
        // Built after initGame; only the share buttons of the two result dialogs use it.
        shareDialog = new ShareDialog(this);
    }

    @Override
    protected void onDestroy() {
        // Releases both players and destroys the rewarded video before the activity goes away.
        if(soundEffectPlayer != null) {
            soundEffectPlayer.releasePlayer();

        }

        if(backgroundMusicPlayer != null) {
            backgroundMusicPlayer.releasePlayer();
        }


        rewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses the music, the rewarded video and speech. The countdown is not cancelled here.
        if(backgroundMusicPlayer != null) {
            backgroundMusicPlayer.pause();
        }

        rewardedVideoAd.pause(this);
        stopSpeech();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(backgroundMusicPlayer != null) {
            backgroundMusicPlayer.resume();
        }
        rewardedVideoAd.resume(this);
    }


    /**
     * Starts a fresh run. It reloads both kinds of ad, shows the stored win count and diamonds,
     * and restores lives, level, clock and the save-life allowance, then starts music and asks for
     * the next question. Each caller arrives with no timer running: initGame before any exists,
     * and the dialogs after pauseGame.
     */
    public void resetGame() {
        loadRewardedAd();

        loadNextInterstitial();

        winText.setText(String.valueOf(GameProgress.getInstance().getWinCount()));
        diamondText.setText(String.valueOf(GameProgress.getInstance().getDiamond()));

        lifeCounter.setValue(startingLives);
        levelCounter.setValue(0);

        remainingTimeMs = totalTimeMs;
        usedSaveLife = false;

        // Started directly, not through startTimer, since no timer is running at this point.
        countDownTimer = new GameCountDownTimer(remainingTimeMs, tickIntervalMs);
        countDownTimer.start();

        timerText.setText("02:00");
        timerText.setTextColor(UiHelper.getColor(R.color.clock_normal));
        timerText.clearAnimation();

        updateScoreUi();

        backgroundMusicPlayer.playBackgroundMusic();

        nextQuestion();
    }

    /**
     * Refreshes the progress view with the current and best levels and the lives label. It runs
     * after each change to the counters.
     */
    void updateScoreUi() {
        reachedQuestionView.setReachedCount((int) levelCounter.getValue());
        reachedQuestionView.setMarkCount((int) bestLevel.getValue());
        lifeText.setText(String.valueOf(lifeCounter));
    }

    void updateSpeakerIcon() {
        if (TextToSpeechHelper.getInstance().isReady()) {
            speakerIcon.setImageResource(R.drawable.ic_speak);
        } else {
            speakerIcon.setImageResource(R.drawable.ic_speak_failed);
        }
    }

    /**
     * Freezes input, the clock and speech before a result dialog. remainingTimeMs keeps the last
     * tick.
     */
    void pauseGame() {
        setAnswersClickable(false);
        cancelTimer();
        stopSpeech();
    }

    /**
     * True when a video can still pay for the single ad-based save of this run, or when the
     * balance covers the 8000 price. Example: usedSaveLife true with 9000 diamonds returns true,
     * and with 5000 it returns false.
     */
    boolean canUseSaveLife() {
        return ((!usedSaveLife && (rewardedVideoAd != null && rewardedVideoAd.isLoaded())) ||
                GameProgress.getInstance().getDiamond() >= 8000L);
    }

    /**
     * Called after a wrong answer or a declined save. With lives left it reapplies
     * answerClickable, so the wrong pick stays disabled while the others work again. At zero or
     * below it ends the game.
     */
    void onLifeLost() {
        if (lifeCounter.getValue() > 0) {
            updateAnswerClickable();
        } else {
            endGame(false);
        }
    }

    /**
     * Returns false and changes nothing when the balance is short. setDiamond gets the new
     * balance, e.g. 10000 - 2500 = 7500, not the amount spent.
     */
    boolean spendDiamonds(long diamonds) {
        long currentDiamond = GameProgress.getInstance().getDiamond();

        if (currentDiamond >= diamonds) {
            long newBalance = (currentDiamond - diamonds);
            UiHelper.animateNumber(diamondText, currentDiamond, newBalance, 1500);
            GameProgress.getInstance().setDiamond(newBalance);
            return true;
        }
        return false;
    }

    /**
     * Spends 2500 diamonds and adds 60 s. With too few diamonds it shows a message and changes
     * nothing.
     */
    void buyExtraTime() {
        if (spendDiamonds(2500L)) {
            soundEffectPlayer.playCoinSound();
            addExtraTime();
        } else {
            Toast.makeText(MainGame.this, "Bạn không đủ kim cương để thực hiện Trợ Giúp Thêm 1 Phút", Toast.LENGTH_SHORT).show();
        }
    }

    void watchAdForExtraTime() {
        if(rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            // The timer is paused while the ad plays. onAdClosed restarts it, with or without the
            // reward.
            cancelTimer();
            rewardAction = 2;
            rewardedVideoAd.show();
        }else {
            Toast.makeText(MainGame.this, "Chưa có quảng cáo Video!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds 60000 ms to the last ticked value and restarts the clock from it. Example: 42000 ms
     * left becomes 102000, and the label is animated over one second.
     */
    void addExtraTime() {
        cancelTimer();
        long newTime = remainingTimeMs + 60 * 1000;
        UiHelper.animateTimer(timerText, remainingTimeMs, newTime, 1000);
        startTimerFrom(newTime);
    }

    /**
     * Spends 2500 diamonds and applies 50:50, or shows a message when the balance is short.
     */
    void buy5050() {
        if (spendDiamonds(2500L)) {
            soundEffectPlayer.playCoinSound();
            apply5050();
        } else {
            Toast.makeText(MainGame.this, "Bạn không đủ kim cương để thực hiện Trợ Giúp 50/50", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the clock while the video plays and records action 1, so onAdClosed applies 50:50.
     */
    void watchAdFor5050() {
        if(rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            cancelTimer();
            rewardAction = 1;
            rewardedVideoAd.show();
        }else {
            Toast.makeText(MainGame.this, "Chưa có quảng cáo Video!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks two distinct wrong answers by retrying random draws of 1 to 4. Example: with answer 3,
     * draws 3 then 1 give first 1, and draws 1, 3, 4 give second 4. The answers are removed only
     * after the help sound finishes; then clickability is reapplied from answerClickable and the
     * clock restarts from remainingTimeMs.
     */
    void apply5050() {
        setHelpEnabled(false);

        int answer = getCurrentQuestion().answerIndex;
        Random random = new Random();
        int firstFakeAnswer;
        int secondFakeAnswer;
        while((firstFakeAnswer = (random.nextInt(4) + 1)) == answer) {}
        while((secondFakeAnswer = (random.nextInt(4) + 1)) == answer || secondFakeAnswer == firstFakeAnswer) {}

        // Final copies for use inside the completion listener.
        final int first = firstFakeAnswer;
        final int second = secondFakeAnswer;

        soundEffectPlayer.playHelpSound(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                hideAnswer(first);
                hideAnswer(second);

                disableAnswer(first);
                disableAnswer(second);
                updateAnswerClickable();
                startTimer();
            }
        });

    }

    /**
     * Spends 8000 diamonds for the save, or shows a message when the balance is short.
     */
    void buySaveLife() {
        if (spendDiamonds(8000L)) {
            soundEffectPlayer.playCoinSound();
            applySaveLife();
        } else {
            Toast.makeText(MainGame.this, "Bạn không đủ kim cương để thực hiện Trợ Giúp Cứu Mạng", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does not stop the timer itself, since both routes into the save-life dialog have already
     * cancelled it. Action 0 makes onAdClosed apply the save or, without a reward, count the life
     * as lost.
     */
    void watchAdForSaveLife() {
        if(rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardAction = 0;
            rewardedVideoAd.show();
        }else {
            Toast.makeText(MainGame.this, "Chưa có quảng cáo Video!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Grants three lives and 60 extra seconds, marks the save as used, refreshes the labels and
     * returns answer input. Example: 0 lives become 3, and 5000 ms left become 65000. addExtraTime
     * already starts the clock, and the following startTimer restarts it from the same
     * remainingTimeMs.
     */
    void applySaveLife() {
        usedSaveLife = true;

        lifeCounter.add(3);

        addExtraTime();

        updateScoreUi();
        updateAnswerClickable();
        startTimer();
    }

    // ================ SUPPORT VN TTS ==================
    void openSupportTts() {
        // The clock stays stopped while the TTS guide fragment is on screen. Both guide callbacks
        // restart it.
        cancelTimer();

        AppUtils.logStringEvent(analytics, "support_tts", "open");

        showFragment(new TtsGuideFragment(), "fragment_support_vn_tts");
    }

    @Override
    public void onCancelClicked() {
        startTimer();

        AppUtils.logStringEvent(analytics, "support_tts", "cancel");
        removeFragment("fragment_support_vn_tts");
    }

    @Override
    public void onCompleteClicked() {
        // The clock resumes at once, not after the engine is ready. The TTS engine is initialized
        // again, and once it reports ready the speaker icon is refreshed through handler.
        startTimer();

        AppUtils.logStringEvent(analytics, "support_tts", "complete");

        Toast.makeText(this, "Chúc mừng bạn đã hoàn thành bước trên!", Toast.LENGTH_LONG).show();

        TextToSpeechHelper.getInstance().initialize(true, new TextToSpeechHelper.TtsReadyListener() {
            @Override
            public void onReady() {
                AppUtils.logStringEvent(analytics, "support_tts", "success");

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateSpeakerIcon();
                    }
                });
            }
        });

        removeFragment("fragment_support_vn_tts");
    }

    // ================ SETTING ==================
    void openSettings() {
        // The clock keeps running while the settings are open.
        soundEffectPlayer.playButtonClick();
        AppUtils.logStringEvent(analytics, "setting", "open");

        showFragment(new SettingsFragment(), "fragment_setting");
    }

    @Override
    public void onExitClicked() {
        soundEffectPlayer.playButtonClick();
        AppUtils.logStringEvent(analytics, "setting", "close");
        AppUtils.logStringEvent(analytics, "setting", LabelFormatter.buildLabel("promote_save_life", AppPrefs.isEnablePromoteSaveLife()));
        AppUtils.logStringEvent(analytics, "setting", LabelFormatter.buildLabel("background_music", AppPrefs.isEnableBackgroundMusic()));
        AppUtils.logStringEvent(analytics, "setting", LabelFormatter.buildLabel("sound_effect", AppPrefs.isEnableSoundEffect()));
        AppUtils.logStringEvent(analytics, "setting", LabelFormatter.buildLabel("speaker", AppPrefs.isEnableSpeaker()));
        removeFragment("fragment_setting");
    }

    /**
     * Switches questionText back to the question first, so the capture shows it. The mainLayout
     * image is saved under a time-stamped name and shared with a message naming the user, the
     * level and the store link.
     */
    void shareScreenshot() {
        showQuestionText(getCurrentQuestion().text);
        File imageFile = AppUtils.saveScreenshot(AppUtils.captureView(getWindow().getDecorView().findViewById(R.id.mainLayout)), "nns_doccauhoi_" + String.valueOf(System.currentTimeMillis()) + ".png");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        AppUtils.shareImage(
                imageFile,
                MainGame.this,
                "Chia sẻ thành tích",
                String.format("%1$s đã vượt qua câu số %2$d trong Nhanh Như Sét Đọc Câu Hỏi!\nTải ngay tại:\n%3$s",
                        user != null ? user.getDisplayName() : "Mình",
                        levelCounter.getValue(),
                        AppUtils.buildStoreUrl(getPackageName())));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 is the one shareToFacebook passes to checkStoragePermission, and a grant
        // finishes that share through shareScreenshot.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    shareScreenshot();

                } else {

                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    ShareDialog shareDialog;

    /**
     * Prefers the Facebook share dialog with the captured layout and a hashtag. When that dialog
     * cannot show photos, it falls back to a saved screenshot, which needs the storage permission
     * first.
     */
    void shareToFacebook() {
        Bitmap bitmap = AppUtils.captureView(getWindow().getDecorView().findViewById(R.id.mainLayout));
        SharePhoto content = new SharePhoto.Builder().setBitmap(bitmap).build();
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .addPhoto(content)
                    .setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag("#NhanhNhuSetDocCauHoi").build())
                    .build();
            shareDialog.show(photoContent);
        } else if (AppUtils.checkStoragePermission(this, 1)) {
            shareScreenshot();
        }
    }

    SearchFragment searchKeywordFragment;

    /**
     * Reuses a fragment already registered under the tag, or else adds a new one to mainLayout,
     * and commits it hidden until the more-info button shows it. Exceptions are printed.
     */
    void setupSearchFragment() {
        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            searchKeywordFragment = (SearchFragment) manager.findFragmentByTag("searchkeyword_fragment");

            if (searchKeywordFragment == null) {
                searchKeywordFragment = new SearchFragment();
                transaction.add(R.id.mainLayout, searchKeywordFragment, "searchkeyword_fragment");
            }

            searchKeywordFragment.setCloseListener(this);

            transaction.hide(searchKeywordFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSearchClosed() {

    }

    @Override
    public void onReminderChanged(int timeIndex, int repeatIndex) {

        // Only logs the chosen reminder indices.
        AppUtils.logIntEvent(analytics, "setting_reminder_time", timeIndex);
        AppUtils.logIntEvent(analytics, "setting_reminder_repeat", repeatIndex);
    }

    /**
     * Moves the six prebuilt diamonds from just above the center of from to just above the center
     * of to, using window coordinates. Each one combines a 1200 ms move with a fade from full to
     * 0.2 alpha, and is visible only while its animation runs.
     */
    public void animateDiamondsFlyTo(View from, View to) {
        Rect rcDiamond = new Rect();
        int[] location = new int[2];
        from.getDrawingRect(rcDiamond);
        from.getLocationInWindow(location);

        // Subtracting 12 dp, half of the 24 dp image, centers the diamond horizontally on the
        // source view.
        int fromX = location[0] + rcDiamond.centerX() - UiHelper.dpToPx(12);
        int fromY = location[1] - UiHelper.dpToPx(12);

        location = new int[2];
        to.getDrawingRect(rcDiamond);
        to.getLocationInWindow(location);

        int toX = location[0] + rcDiamond.centerX() - UiHelper.dpToPx(10) - UiHelper.dpToPx(2);
        int toY = location[1] - UiHelper.dpToPx(16) - UiHelper.dpToPx(4);

        for(int i=0; i<flyingDiamonds.size(); i++) {
            final ImageView imageView = flyingDiamonds.get(i);

            imageView.setTag(i);

            final AnimationSet set = new AnimationSet(true);

            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, fromX + flyOffsets[i][0], Animation.ABSOLUTE, toX, Animation.ABSOLUTE, fromY + flyOffsets[i][1], Animation.ABSOLUTE, toY);
            translateAnimation.setDuration(1200L);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.2f);
            alphaAnimation.setDuration(1200L);

            set.addAnimation(translateAnimation);
            set.addAnimation(alphaAnimation);

            // The per-diamond delay staggers the start. For example, the fourth and fifth diamonds
            // both leave 300 ms after the first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    set.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            imageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            imageView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    imageView.startAnimation(set);

                }
            }, flyDelays[i]);
        }
    }

    /**
     * Shows currentQuestion from a clean state. It clears the previous question's marks and
     * buttons, resets answerClickable, fills in the question and options, and makes the answers
     * clickable. Speech starts only when play is true and the TTS engine is ready.
     */
    public void displayQuestion(boolean play) {

        resetQuestionUi();

        answerClickable[0] = true;
        answerClickable[1] = true;
        answerClickable[2] = true;
        answerClickable[3] = true;

        showQuestionText(getCurrentQuestion().text);

        answerTextA.setText(currentQuestion.getOptionA());
        answerTextB.setText(currentQuestion.getOptionB());
        answerTextC.setText(currentQuestion.getOptionC());
        answerTextD.setText(currentQuestion.getOptionD());

        answerMarkA.setVisibility(View.VISIBLE);
        answerMarkB.setVisibility(View.VISIBLE);
        answerMarkC.setVisibility(View.VISIBLE);
        answerMarkD.setVisibility(View.VISIBLE);

        setAnswersClickable(true);

        if (play && TextToSpeechHelper.getInstance().isReady()) {
            speakQuestion(1);
        }

        updateSpeakerIcon();
    }

    /**
     * Converts a 1-based answer to the array index. Only the array changes until
     * updateAnswerClickable runs.
     */
    void disableAnswer(int answer) {
        answerClickable[answer-1] = false;
    }

    /**
     * Correct answers go to onCorrectAnswer. A wrong one costs a life, marks the pick, plays
     * feedback and disables all answers. Then either the save-life offer opens or onLifeLost
     * decides. The clock keeps running on the onLifeLost path.
     */
    void onAnswerResult(boolean correct) {
        if (correct) {
            onCorrectAnswer(true);
        } else {

            lifeCounter.decrement();

            showResultMark(false, selectedAnswer);

            soundEffectPlayer.playFailSound();
            AppUtils.vibrate();

            disableAnswer(selectedAnswer);

            setAnswersClickable(false);

            // The offer needs the setting, lives at or below zero, the level at saveLifeMinLevel
            // or above, and canUseSaveLife. Example: with saveLifeMinLevel 3, losing the last life
            // at level 2 ends the game with no offer, while at level 3 the offer opens.
            if(AppPrefs.isEnablePromoteSaveLife() && (lifeCounter.getValue() <= 0 && levelCounter.getValue() >= saveLifeMinLevel) && canUseSaveLife()) {
                cancelTimer();

                saveLifeReason = livesOutReason;

                showSaveLifeDialog();
            }else {
                onLifeLost();
            }
        }
        updateScoreUi();
    }

    /**
     * Advances the level and the best level, and pays 50 diamonds when requestNext is true. It
     * marks the question used in the scheduler, then reads and shows the explanation with the
     * continue and toggle buttons. Reaching level 10 opens the win dialog on top.
     */
    void onCorrectAnswer(boolean requestNext) {
        levelCounter.increment();

        if (levelCounter.getValue() > bestLevel.getValue()) {
            bestLevel.setValue(levelCounter.getValue());
        }

        long currentDiamond = GameProgress.getInstance().getDiamond();


        if(requestNext) {
            // The new balance is passed to setDiamond, e.g. 1200 + 50 = 1250.
            long newBalance = (currentDiamond + 50L);
            GameProgress.getInstance().setDiamond(newBalance);
            UiHelper.animateNumber(diamondText, currentDiamond, newBalance, 1500);
            // The diamonds fly from the correct answer's result mark to the diamond label.
            animateDiamondsFlyTo(getResultMark(getCurrentQuestion().answerIndex), diamondText);
        }

        soundEffectPlayer.playPissanaUp();

        showResultMark(true, getCurrentQuestion().answerIndex);

        NotificationScheduler.getInstance().markUsed(currentQuestion.questionId);

        // The clock stays stopped while the explanation is read, and the continue button restarts
        // it.
        cancelTimer();

        speakQuestion(2);

        showNote(getCurrentQuestion().note);

        continueButton.setVisibility(View.VISIBLE);

        // The search button needs a category and a created search fragment, and appears only for
        // difficulty 1 (web) or 2 (images).
        if(!TextUtils.isEmpty(currentQuestion.category) && (searchKeywordFragment != null && searchKeywordFragment.created)) {
            switch (currentQuestion.difficulty) {
                case 1:
                    moreInfoButton.setVisibility(View.VISIBLE);
                    moreInfoButton.setText(R.string.str_button_google_search_web);
                    break;
                case 2:
                    moreInfoButton.setVisibility(View.VISIBLE);
                    moreInfoButton.setText(R.string.str_button_google_search_image);
                    break;
                default:
                    break;
            }
        }

        switchExplainButton.setVisibility(View.VISIBLE);

        if(levelCounter.getValue() == 10L) {
            showWinDialog();
        }

        updateScoreUi();
    }

    /**
     * A missing question, an unready engine or an action other than 1 or 2 does nothing. Current
     * speech is stopped first, so a new reading replaces the one in progress.
     */
    void speakQuestion(int action) {
        DailyQuestion question = getCurrentQuestion();
        if (question == null) {
            return;
        }
        if (TextToSpeechHelper.getInstance().isReady()) {
            TextToSpeechHelper.getInstance().stop();

            switch (action) {
                case 1:
                    // read question & answers
                    TextToSpeechHelper.getInstance().speak(
                            AppUtils.expandAbbreviations(question.text),
                            "A", AppUtils.expandAbbreviations(question.getOptionA()),
                            "B", AppUtils.expandAbbreviations(question.getOptionB()),
                            "C", AppUtils.expandAbbreviations(question.getOptionC()),
                            "D", AppUtils.expandAbbreviations(question.getOptionD())
                    );

                    break;
                case 2:
                    // read explanation
                    TextToSpeechHelper.getInstance().speak(
                            AppUtils.expandAbbreviations(question.note));

                    break;
            }
        }
    }

    /**
     * Also greys out the 50:50 button. The more-time button is not tied to this flag.
     */
    void setHelpEnabled(boolean enabled) {
        helpEnabled = enabled;
        help5050Button.setEnabled(helpEnabled);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back in the search fragment's page history when the fragment is showing
        // and can go back. Otherwise the normal key handling goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchKeywordFragment != null && searchKeywordFragment.isShowing() && searchKeywordFragment.canGoBack()) {
                searchKeywordFragment.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks through the stop-game dialog.
        showStopGameDialog();
    }

    @Override
    public void onSpeakerChanged(boolean speakerEnable) {
        // Enabling speaks a confirmation through the engine, and disabling stops any current
        // speech.
        if (speakerEnable) {
            TextToSpeechHelper.getInstance().speak("Đã bật tính năng đọc câu hỏi");
        } else {
            stopSpeech();
        }
    }

    @Override
    public void onSoundEffectChanged(boolean soundEffectEnable) {
        // Plays a click on enabling, so the player hears the change at once.
        if (soundEffectEnable) {
            soundEffectPlayer.playButtonClick();
        }
    }

    @Override
    public void onBackgroundMusicChanged(boolean backgroundMusicEnable) {
        // Disabling releases the music player rather than pausing it, and enabling starts the
        // background music again.
        if (backgroundMusicEnable) {
            backgroundMusicPlayer.playBackgroundMusic();
        } else {
            backgroundMusicPlayer.release();
        }
    }

    @Override
    public void onPromoteAdsChanged(boolean promoteAdsEnable) {
        // Announces the new state of the save-life promotion as a toast and as speech.
        if (promoteAdsEnable) {
            Toast.makeText(this, getString(R.string.str_promote_watch_ads_save_life_enable), Toast.LENGTH_SHORT).show();

            TextToSpeechHelper.getInstance().speak(getString(R.string.str_promote_watch_ads_save_life_enable));
        } else {
            Toast.makeText(this, getString(R.string.str_promote_watch_ads_save_life_disable), Toast.LENGTH_SHORT).show();

            TextToSpeechHelper.getInstance().speak(getString(R.string.str_promote_watch_ads_save_life_disable));
        }
    }
}
