/*
 * Each test first resets process-wide state, then builds MainGame through its full lifecycle and
 * drives it by clicking views. Time passes only when a test runs the main looper for a chosen
 * span, so the countdown, animations and delayed steps move forward exactly when asked. Helpers
 * read the visible texts, work out the right and wrong answer numbers from game.currentQuestion,
 * and fetch the newest dialog after checking its type and that it is showing. Because the right
 * answer is always read from the current question, the tests hold whichever question the bank
 * happens to draw.
 */
package com.syranor.nhanhnhuchop.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mthstudio.nhanhnhuset.doccauhoi.R;
import com.syranor.nhanhnhuchop.TestSupport;
import com.syranor.nhanhnhuchop.data.AppPrefs;
import com.syranor.nhanhnhuchop.data.DataManager;
import com.syranor.nhanhnhuchop.data.GameProgress;
import com.syranor.nhanhnhuchop.dialog.GameOverDialog;
import com.syranor.nhanhnhuchop.dialog.HelpConfirmDialog;
import com.syranor.nhanhnhuchop.dialog.SaveLifeDialog;
import com.syranor.nhanhnhuchop.model.ItemRotator;
import com.syranor.nhanhnhuchop.model.UserInfo;
import com.syranor.nhanhnhuchop.quiz.DailyQuestion;
import com.syranor.nhanhnhuchop.quiz.NotificationScheduler;
import com.syranor.nhanhnhuchop.quiz.QuestionDatabase;
import com.syranor.nhanhnhuchop.service.TextToSpeechHelper;
import com.syranor.nhanhnhuchop.ui.SearchFragment;
import com.syranor.nhanhnhuchop.util.Counter;
import com.syranor.nhanhnhuchop.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Quiz, helps, reading aloud, more information, sharing and the banners of a lost game, played
 * through MainGame's own views and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainGameTest {
    /**
     * The three arrays share one index, 0 for answer A through 3 for D. Answer numbers run from 1
     * to 4, hence the "- 1" wherever an answer number picks a view.
     */
    private static final int[] BUTTONS = {R.id.btnAnswerA, R.id.btnAnswerB, R.id.btnAnswerC, R.id.btnAnswerD};
    private static final int[] TEXTS = {R.id.txtAnswerA, R.id.txtAnswerB, R.id.txtAnswerC, R.id.txtAnswerD};
    private static final int[] MARKS = {R.id.ivResultA, R.id.ivResultB, R.id.ivResultC, R.id.ivResultD};
    private MainGame game;

    @Before
    public void setUp() throws Exception {
        // Reset must come first, since it installs a media provider of its own that the lines
        // below replace.
        TestSupport.reset();
        // ShadowMediaPlayer posts each loop of a looping sound twice, so 100 ms of looping music
        // would double its events every 100 ms: the music here lasts an hour, the rest 100 ms.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        DataSource music;
        // The descriptor is opened only to read bg_music2's offset, and try-with-resources closes
        // it straight away.
        try (AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(R.raw.bg_music2)) {
            music = DataSource.toDataSource("raw@" + fd.getStartOffset());
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(music) ? 3600000 : 100, 0));
    }

    private void start() {
        game = Robolectric.buildActivity(MainGame.class).setup().get();
        // idle(0) runs only what is already due, such as work posted during creation and resume,
        // without moving the clock.
        TestSupport.idle(0);
    }

    private void click(int id) {
        game.findViewById(id).performClick();
        // Running what is due after each click lets the click's immediate follow-up finish before
        // the next assertion.
        TestSupport.idle(0);
    }

    private static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        TestSupport.idle(0);
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Seconds the clock shows. */
    private int clock() {
        // Expects the timer as mm:ss; for example, "01:58" gives 1 * 60 + 58 = 118 seconds.
        String[] minutesSeconds = text(R.id.txtTimer).split(":");
        return Integer.parseInt(minutesSeconds[0]) * 60 + Integer.parseInt(minutesSeconds[1]);
    }

    /** Animations move the looper's clock too, so the time gained is a minute less what they took. */
    private void assertMinuteAdded(long left) {
        // For example, with left at 100000 and remainingTimeMs at 159500 afterwards, the gain is
        // 59500. That is inside the accepted range of more than 58000 up to 60000.
        long gained = game.remainingTimeMs - left;
        assertTrue("gained " + gained, gained > 58000 && gained <= 60000);
    }

    private int right() {
        // answerIndex is 1-based: 1 is answer A and 4 is answer D.
        return game.currentQuestion.answerIndex;
    }

    /** Answer numbers 1..4 that are wrong for the current question. */
    private List<Integer> wrongs() {
        List<Integer> wrong = new ArrayList<>();
        // Always three numbers, since exactly one of 1 to 4 equals the right answer.
        for (int i = 1; i <= 4; i++) if (i != right()) wrong.add(i);
        return wrong;
    }

    private void answerRight() {
        click(BUTTONS[right() - 1]);
    }

    private void reachLevel(int level) {
        // Each round answers right and then presses Continue, so reachLevel(9) leaves the player
        // facing the tenth question.
        for (int i = 0; i < level; i++) {
            answerRight();
            click(R.id.btnContinue);
        }
    }

    private void answerAllWrong() {
        // Starting from three lives, three wrong clicks spend every life. That is what brings up
        // the save-life offer or the end of the game in the tests below.
        for (int wrong : wrongs()) click(BUTTONS[wrong - 1]);
    }

    private static <T extends Dialog> T latest(Class<T> type) {
        // Only the newest dialog is checked, so an older dialog still on screen does not satisfy
        // the check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), type.isInstance(dialog));
        assertTrue(dialog.isShowing());
        return type.cast(dialog);
    }

    private TextToSpeech readyTts(TextToSpeech old) throws Exception {
        // The Vietnamese locale is made available first so the helper's language check can
        // succeed.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("vi", "VN"));
        TextToSpeech tts;
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms of wall-clock time, up to five seconds, until the helper holds an
        // engine other than old. The main looper does not run while it waits.
        while ((tts = helperTts()) == null || tts == old) {
            assertTrue("TTS engine not created", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // The successful init is reported by hand through the engine's own listener, then idle(0)
        // lets the helper react to it before isReady is checked.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        TestSupport.idle(0);
        assertTrue(TextToSpeechHelper.getInstance().isReady());
        return tts;
    }

    private static TextToSpeech helperTts() throws Exception {
        // The field is private and read by reflection, so renaming tts in TextToSpeechHelper
        // breaks these tests at run time, not at compile time.
        Field field = TextToSpeechHelper.class.getDeclaredField("tts");
        field.setAccessible(true);
        return (TextToSpeech) field.get(TextToSpeechHelper.getInstance());
    }

    private static void setBanners() throws Exception {
        // Both rotators are replaced directly on the DataManager instance. The top one is enabled
        // with no items, and the bottom one has a single item whose image is an android.resource
        // URI of a bundled drawable.
        DataManager.getInstance().topBannerAds = new ItemRotator(new JSONObject("{\"enable\":true,\"type\":0,\"items\":[]}"));
        DataManager.getInstance().bottomBannerAds = new ItemRotator(new JSONObject(
                "{\"enable\":true,\"type\":1,\"items\":[{\"link\":\"https://example.com/promo\",\"image\":\"android.resource://"
                        + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.drawable.top1 + "\"}]}"));
    }

    // ---- quiz ----

    @Test
    public void questionAndAnswersComeFromTheBankAndTheClockRunsFromTwoMinutes() {
        start();
        DailyQuestion q = game.currentQuestion;
        // The question is read again from the bank by id, so the shown text is compared with the
        // stored one rather than with the game's own copy.
        DailyQuestion bank = new QuestionDatabase(RuntimeEnvironment.getApplication()).getQuestionById(q.questionId);
        assertEquals(bank.text, text(R.id.txtQuestion));
        List<String> shown = new ArrayList<>();
        for (int id : TEXTS) shown.add(text(id));
        assertEquals(Arrays.asList(q.getOptionA(), q.getOptionB(), q.getOptionC(), q.getOptionD()), shown);
        List<String> bankOptions = Arrays.asList(bank.getOptionA(), bank.getOptionB(), bank.getOptionC(), bank.getOptionD());
        // The shown options match the bank's as a set, but their order may differ. The next check
        // makes sure the right answer followed its option through any reordering.
        assertEquals(new HashSet<>(bankOptions), new HashSet<>(shown));
        assertEquals(bankOptions.get(bank.answerIndex - 1), shown.get(right() - 1));
        assertEquals("3", text(R.id.txtLife));
        int seconds = clock();
        // At least 119 rather than 120, allowing for one second already counted when the check
        // runs.
        assertTrue(seconds >= 119);
        TestSupport.idle(5000);
        // The delta of 1 lets five seconds of looper time show as four to six seconds gone.
        assertEquals(seconds - 5, clock(), 1);
    }

    @Test
    public void rightAnswerGivesLevelAndDiamondsShowsTheNoteAndHoldsTheClockUntilContinue() {
        start();
        // Three seconds pass first, so a clock that kept running during the note would show less
        // than the value sampled next.
        TestSupport.idle(3000);
        DailyQuestion q = game.currentQuestion;
        int shown = clock();
        answerRight();
        // Five seconds after the right answer, the clock must still read the sampled value, which
        // proves it is held.
        TestSupport.idle(5000);
        assertEquals(1, game.levelCounter.getValue());
        // 50 diamonds for one right answer from an empty balance; ten right answers reach 500 in
        // the win test.
        assertEquals(50, AppPrefs.getDiamond());
        assertEquals("50", text(R.id.txtDiamond));
        // After a right answer the question area shows the note in place of the question.
        assertEquals(q.note, text(R.id.txtQuestion));
        assertEquals(View.VISIBLE, game.findViewById(R.id.btnContinue).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(MARKS[right() - 1]).getVisibility());
        assertTrue(AppPrefs.getMarkedQuestions().contains(q.questionId));
        assertEquals(shown, clock(), 1);

        click(R.id.btnContinue);
        // Continue draws a different question and lets the held clock run again from where it
        // stopped.
        assertNotEquals(q.questionId, game.currentQuestion.questionId);
        assertEquals(game.currentQuestion.text, text(R.id.txtQuestion));
        assertEquals(View.GONE, game.findViewById(R.id.btnContinue).getVisibility());
        TestSupport.idle(3000);
        assertEquals(shown - 3, clock(), 1);
    }

    @Test
    public void wrongAnswerCostsALifeAndDisablesOnlyThatAnswer() {
        start();
        int wrong = wrongs().get(0);
        int shown = clock();
        click(BUTTONS[wrong - 1]);
        assertEquals("2", text(R.id.txtLife));
        // Only the chosen wrong button stops being clickable; the other two wrong answers and the
        // right one stay open.
        for (int i = 1; i <= 4; i++) assertEquals(i != wrong, game.findViewById(BUTTONS[i - 1]).isClickable());
        TestSupport.idle(3000);
        // A wrong answer does not hold the clock.
        assertEquals(shown - 3, clock(), 1);
        // With two lives left, no dialog of any kind has been shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tenthRightAnswerShowsTheWinDialogWithoutBanners() throws Exception {
        // Banners are configured on purpose, so their absence below shows that the win dialog
        // skips them rather than that none were set.
        setBanners();
        start();
        reachLevel(9);
        // Nine rounds plus this answer make ten right answers, which is the win.
        answerRight();
        GameOverDialog dialog = latest(GameOverDialog.class);
        assertEquals("Chiến Thắng", text(dialog, R.id.txtTitle));
        assertEquals("10", text(dialog, R.id.tv_score));
        assertEquals("Chơi Tiếp", text(dialog, R.id.btn_play_again));
        assertEquals(0, ((ViewGroup) dialog.findViewById(R.id.topBannerAdsContainer)).getChildCount());
        assertEquals(0, ((ViewGroup) dialog.findViewById(R.id.bottomBannerAdsContainer)).getChildCount());
        // 10 right answers at 50 each give 500.
        assertEquals(500, AppPrefs.getDiamond());

        clickIn(dialog, R.id.btn_play_again);
        assertFalse(dialog.isShowing());
        // Play again after a win starts a fresh two-minute clock.
        assertTrue(clock() >= 119);
    }

    @Test
    public void signedInWinSavesTheNewWinsAndDiamondsToTheStore() throws Exception {
        FirebaseAuth.signInAs("u7", "Lan", "file:///lan.png");
        // The session starts with 4 wins and 100 diamonds. The win adds one win and 10 × 50 = 500
        // diamonds, so the stored document must read 5 and 600.
        GameProgress.getInstance().currentSession = new UserInfo("u7", "Lan", "file:///lan.png", new Counter(4), 0, new Counter(100));
        start();
        reachLevel(9);
        answerRight();
        // Whole numbers come back from the store as Long, hence 5L and 600L.
        Map<String, Object> saved = FirebaseFirestore.getInstance().collection("userdata3").document("u7").get().getResult().getData();
        assertEquals(5L, saved.get("winNum"));
        assertEquals(600L, saved.get("diamond"));

        // An account without a photo: the win is saved all the same, with no avatar URL.
        FirebaseAuth.signInAs("u8", "Minh", null);
        // A second game in the same test, saved to its own document: 8 + 1 = 9 wins and 1200 + 500
        // = 1700 diamonds.
        GameProgress.getInstance().currentSession = new UserInfo("u8", "Minh", null, new Counter(8), 0, new Counter(1200));
        start();
        reachLevel(9);
        answerRight();
        saved = FirebaseFirestore.getInstance().collection("userdata3").document("u8").get().getResult().getData();
        assertEquals(9L, saved.get("winNum"));
        assertEquals(1700L, saved.get("diamond"));
        assertNull(saved.get("avt"));
    }

    @Test
    public void settingsInTheGameAreSavedAndReportedToTheGame() {
        start();
        click(R.id.btnSetting);
        // The settings screen is a fragment found by its tag; requireView throws if it has no view
        // yet.
        View settings = game.getSupportFragmentManager().findFragmentByTag("fragment_setting").requireView();
        settings.findViewById(R.id.btnPromoteWatchAdsSaveLife).performClick();
        // The save-life promotion switch starts on, and one click turns it off with a toast.
        assertFalse(AppPrefs.isEnablePromoteSaveLife());
        assertEquals(game.getString(R.string.str_promote_watch_ads_save_life_disable), ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.btnExitGame).performClick();
        TestSupport.idle(0);
        // Exit removes only the settings fragment; the game itself stays open.
        assertNull(game.getSupportFragmentManager().findFragmentByTag("fragment_setting"));
    }

    // ---- MainGame branches: time out, last life ----

    @Test
    public void timeOutWithoutOfferEndsTheGameAndPlayAgainBringsTheQuestionBack() {
        // With the save-life offer off, running out of time goes straight to game over.
        AppPrefs.setEnablePromoteSaveLife(false);
        start();
        int lost = game.currentQuestion.questionId;
        // At 119 seconds there is still no dialog; two more seconds carry the clock past two
        // minutes.
        TestSupport.idle(119000);
        assertNull(ShadowDialog.getLatestDialog());
        TestSupport.idle(2000);
        assertEquals("00:00", text(R.id.txtTimer));
        GameOverDialog dialog = latest(GameOverDialog.class);
        assertEquals("Thua Cuộc", text(dialog, R.id.txtTitle));
        assertEquals("Chơi Lại", text(dialog, R.id.btn_play_again));

        clickIn(dialog, R.id.btn_play_again);
        assertFalse(dialog.isShowing());
        // Unlike play again after a win, play again after a loss repeats the lost question instead
        // of drawing a new one, with three lives and a full clock.
        assertEquals(lost, game.currentQuestion.questionId);
        assertTrue(clock() >= 119);
        assertEquals("3", text(R.id.txtLife));
    }

    @Test
    public void timeOutOffersSaveLifeAndCloseEndsTheGame() {
        start();
        // The offer is on by default, so this time-out shows the save-life dialog instead of game
        // over.
        TestSupport.idle(121000);
        SaveLifeDialog offer = latest(SaveLifeDialog.class);
        assertEquals(game.getString(R.string.str_title_save_life_time_over), text(offer, R.id.title));
        // With no diamonds, only the ad option is enabled.
        assertFalse(offer.findViewById(R.id.btnDiamond).isEnabled());
        assertTrue(offer.findViewById(R.id.btnWatchAds).isEnabled());
        clickIn(offer, R.id.btnClose);
        assertEquals("Thua Cuộc", text(latest(GameOverDialog.class), R.id.txtTitle));
    }

    @Test
    public void lastLifeOfferByAdGivesThreeLivesAndAMinuteOncePerGame() {
        start();
        // Three right answers come first: the offer needs some progress, while a game lost at
        // level 0 goes straight to game over.
        reachLevel(3);
        answerAllWrong();
        assertEquals("0", text(R.id.txtLife));
        SaveLifeDialog offer = latest(SaveLifeDialog.class);
        assertEquals(game.getString(R.string.str_title_save_life_life_over), text(offer, R.id.title));
        assertFalse(offer.findViewById(R.id.btnDiamond).isEnabled());
        // Remaining time is sampled before the reward so that assertMinuteAdded can measure the
        // gain.
        long left = game.remainingTimeMs;

        clickIn(offer, R.id.btnWatchAds);
        assertEquals(game.getString(R.string.str_save_life_success_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(R.id.txtLife));
        assertMinuteAdded(left);
        // After the rescue only the right answer can still be clicked, because all three wrong
        // answers had already been tried.
        for (int i = 1; i <= 4; i++) assertEquals(i == right(), game.findViewById(BUTTONS[i - 1]).isClickable());

        answerRight();
        click(R.id.btnContinue);
        // The rescue is given once per game: losing again at level 4 ends the game with score 4
        // and no second offer.
        answerAllWrong();
        assertEquals("4", text(latest(GameOverDialog.class), R.id.tv_score));
    }

    @Test
    public void lastLifeOfferBought8000DiamondsGivesThreeLivesAndAMinute() {
        // Three right answers raise 8000 to 8150, and paying the 8000 price leaves 150.
        AppPrefs.setDiamond(8000);
        start();
        reachLevel(3);
        answerAllWrong();
        SaveLifeDialog offer = latest(SaveLifeDialog.class);
        assertTrue(offer.findViewById(R.id.btnDiamond).isEnabled());
        long left = game.remainingTimeMs;
        clickIn(offer, R.id.btnDiamond);
        assertEquals(150, AppPrefs.getDiamond());
        assertEquals("3", text(R.id.txtLife));
        assertMinuteAdded(left);
    }

    @Test
    public void lastLifeWithOfferSwitchedOffEndsTheGameAndHomeOpensTheMenu() {
        AppPrefs.setEnablePromoteSaveLife(false);
        start();
        reachLevel(3);
        answerAllWrong();
        GameOverDialog dialog = latest(GameOverDialog.class);
        // The score is the level reached, here 3.
        assertEquals("3", text(dialog, R.id.tv_score));
        clickIn(dialog, R.id.btn_home);
        // Home starts MainMenu and finishes the game activity.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    // ---- banners of a lost game (here lost below the save-life level, so no offer) ----

    @Test
    public void lostGameShowsTheRemoteConfigBannersAndThePromoOpensItsLink() throws Exception {
        setBanners();
        start();
        answerAllWrong();
        GameOverDialog dialog = latest(GameOverDialog.class);
        ViewGroup top = dialog.findViewById(R.id.topBannerAdsContainer);
        ViewGroup bottom = dialog.findViewById(R.id.bottomBannerAdsContainer);
        assertEquals(1, top.getChildCount());
        // The item-less top config shows an AdView, and the bottom config with one item shows an
        // ImageView.
        assertTrue(top.getChildAt(0) instanceof AdView);
        assertEquals(1, bottom.getChildCount());
        assertTrue(bottom.getChildAt(0) instanceof ImageView);
        // Clicking the promo image starts an ACTION_VIEW intent for the item's link.
        bottom.getChildAt(0).performClick();
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/promo"), view.getData());
    }

    // ---- helps ----

    private void assertTwoWrongAnswersRemoved() {
        // For each answer, empty text and an unclickable button must go together. Exactly two
        // answers go, never the right one, and the 50/50 button is disabled after use.
        int removed = 0;
        for (int i = 1; i <= 4; i++) {
            boolean gone = text(TEXTS[i - 1]).isEmpty();
            assertEquals(!gone, game.findViewById(BUTTONS[i - 1]).isClickable());
            if (gone) removed++;
        }
        assertEquals(2, removed);
        assertFalse(text(TEXTS[right() - 1]).isEmpty());
        assertFalse(game.findViewById(R.id.btnHelp5050).isEnabled());
    }

    @Test
    public void help5050Bought2500RemovesTwoWrongAnswersAfterTheHelpSound() {
        AppPrefs.setDiamond(3000);
        start();
        click(R.id.btnHelp5050);
        HelpConfirmDialog dialog = latest(HelpConfirmDialog.class);
        assertTrue(dialog.findViewById(R.id.btnDiamond).isEnabled());
        // performClick is called directly rather than through clickIn, so the looper has not run
        // yet. That is why all four answers must still be shown at this point.
        dialog.findViewById(R.id.btnDiamond).performClick();
        // 3000 minus the 2500 price leaves 500.
        assertEquals(500, AppPrefs.getDiamond());
        for (int id : TEXTS) assertFalse(text(id).isEmpty());
        // The removal waits for the help sound, which lasts 100 ms under this setUp, so 500 ms is
        // enough.
        TestSupport.idle(500);
        assertTwoWrongAnswersRemoved();
    }

    @Test
    public void moreTimeBought2500AddsAMinute() {
        AppPrefs.setDiamond(2500);
        start();
        // Ten seconds pass first so the clock sits clearly below its start.
        TestSupport.idle(10000);
        long left = game.remainingTimeMs;
        click(R.id.btnHelpMoreTime);
        HelpConfirmDialog dialog = latest(HelpConfirmDialog.class);
        assertTrue(dialog.findViewById(R.id.btnDiamond).isEnabled());
        clickIn(dialog, R.id.btnDiamond);
        // 2500 minus the 2500 price leaves exactly 0, so the full price is allowed.
        assertEquals(0, AppPrefs.getDiamond());
        assertMinuteAdded(left);
        TestSupport.idle(2500);
        // left / 1000 is the time left before the purchase, in seconds. For example, 110000 ms
        // gives 110, so after the added minute and 2.5 s more, the clock must exceed 165.
        assertTrue(clock() > left / 1000 + 55);
    }

    @Test
    public void rewardedAdPaysForMoreTimeAnd5050() {
        start();
        long left = game.remainingTimeMs;
        click(R.id.btnHelpMoreTime);
        // Watching the ad to the end pays for the help instead of diamonds.
        clickIn(latest(HelpConfirmDialog.class), R.id.btnWatchAds);
        assertMinuteAdded(left);

        click(R.id.btnHelp5050);
        HelpConfirmDialog dialog = latest(HelpConfirmDialog.class);
        assertTrue(dialog.findViewById(R.id.btnWatchAds).isEnabled());
        clickIn(dialog, R.id.btnWatchAds);
        TestSupport.idle(500);
        assertTwoWrongAnswersRemoved();
        // The balance stays at 0 because both helps were paid for with ads.
        assertEquals(0, AppPrefs.getDiamond());
    }

    @Test
    public void rewardedAdClosedEarlyGivesNoHelpAndTheClockRunsOn() throws Exception {
        start();
        Field adField = MainGame.class.getDeclaredField("rewardedVideoAd");
        adField.setAccessible(true);
        // The game's ad field and the ad's listener field are private, so reflection reads them.
        RewardedVideoAd ad = (RewardedVideoAd) adField.get(game);
        Field listenerField = RewardedVideoAd.class.getDeclaredField("listener");
        listenerField.setAccessible(true);
        RewardedVideoAdListener listener = (RewardedVideoAdListener) listenerField.get(ad);
        // the player closes the ad before its end: every event but the reward
        ad.setRewardedVideoAdListener((RewardedVideoAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RewardedVideoAdListener.class},
                (proxy, method, args) -> method.getName().equals("onRewarded") ? null : method.invoke(listener, args)));
        for (int help : new int[]{R.id.btnHelpMoreTime, R.id.btnHelp5050}) {
            click(help);
            clickIn(latest(HelpConfirmDialog.class), R.id.btnWatchAds);
            // Closing the ad without the reward shows the must-watch-in-full toast.
            assertEquals(game.getString(R.string.str_you_must_watch_full_ads_to_get_reward), ShadowToast.getTextOfLatestToast());
            long left = game.remainingTimeMs;
            TestSupport.idle(3000);
            // The clock keeps running: at least two of the three seconds come off remainingTimeMs.
            assertTrue(game.remainingTimeMs < left - 2000);
        }
        // Neither help took effect, so all four answers are still shown.
        for (int id : TEXTS) assertFalse(text(id).isEmpty());
    }

    @Test
    public void notEnoughDiamondsShowsAToastAndChargesNothing() {
        // 2499 is one diamond short of the 2500 each help costs.
        AppPrefs.setDiamond(2499);
        start();
        int[] helps = {R.id.btnHelp5050, R.id.btnHelpMoreTime};
        String[] toasts = {"Bạn không đủ kim cương để thực hiện Trợ Giúp 50/50", "Bạn không đủ kim cương để thực hiện Trợ Giúp Thêm 1 Phút"};
        for (int i = 0; i < 2; i++) {
            click(helps[i]);
            View buy = latest(HelpConfirmDialog.class).findViewById(R.id.btnDiamond);
            // The buy button is disabled, yet performClick still runs its listener. The listener
            // must refuse with a toast and charge nothing.
            assertFalse(buy.isEnabled());
            buy.performClick();
            TestSupport.idle(500);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(2499, AppPrefs.getDiamond());
            for (int id : TEXTS) assertFalse(text(id).isEmpty());
        }
    }

    // ---- read aloud ----

    @Test
    public void speakerWithoutTtsOpensTheGuideWhoseCompleteReinitialisesTts() throws Exception {
        start();
        // With no ready speech engine, the speaker opens a guide dialog instead of reading aloud.
        click(R.id.btnSpeaker);
        Dialog fix = ShadowDialog.getLatestDialog();
        assertEquals("Khắc phục Đọc Câu Hỏi", text(fix, R.id.title));
        clickIn(fix, R.id.btnWatchAds);
        Fragment guide = game.getSupportFragmentManager().findFragmentByTag("fragment_support_vn_tts");
        assertNotNull(guide);
        String clock = text(R.id.txtTimer);
        TestSupport.idle(3000);
        // While the guide is open, the clock is paused.
        assertEquals(clock, text(R.id.txtTimer));

        // The guide's video link and its step-one link each start a view intent, checked by the
        // URI they carry.
        guide.getView().findViewById(R.id.tutYoutube).performClick();
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=zC3CwL_NCvM"), shadowOf(game).getNextStartedActivity().getData());
        guide.getView().findViewById(R.id.step1_detail).performClick();
        assertEquals(Uri.parse("market://details?id=com.google.android.tts"), shadowOf(game).getNextStartedActivity().getData());

        guide.getView().findViewById(R.id.btnCancel).performClick();
        // Cancel closes the guide, and the clock runs again.
        TestSupport.idle(2000);
        assertNull(game.getSupportFragmentManager().findFragmentByTag("fragment_support_vn_tts"));
        assertNotEquals(clock, text(R.id.txtTimer));

        click(R.id.btnSpeaker);
        clickIn(ShadowDialog.getLatestDialog(), R.id.btnWatchAds);
        guide = game.getSupportFragmentManager().findFragmentByTag("fragment_support_vn_tts");
        // The engine in place before Complete is kept so that readyTts waits for a newly created
        // one.
        TextToSpeech old = helperTts();
        guide.getView().findViewById(R.id.btnComplete).performClick();
        TestSupport.idle(0);
        assertEquals("Chúc mừng bạn đã hoàn thành bước trên!", ShadowToast.getTextOfLatestToast());
        assertNull(game.getSupportFragmentManager().findFragmentByTag("fragment_support_vn_tts"));
        TextToSpeech tts = readyTts(old);
        assertEquals("Kích hoạt đọc câu hỏi thành công!", shadowOf(tts).getLastSpokenText());
        // Once the engine is ready, the speaker icon switches to ic_speak.
        assertEquals(R.drawable.ic_speak, shadowOf(((ImageView) game.findViewById(R.id.ivSpeaker)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void speakerWithTtsSwitchedOffOffersToSwitchItOn() throws Exception {
        // The speaker is off in the settings but the engine is ready. Clicking offers to switch
        // reading on, and nothing is spoken before the player agrees.
        AppPrefs.setEnableSpeaker(false);
        start();
        TextToSpeech tts = readyTts(null);
        click(R.id.btnSpeaker);
        assertTrue(shadowOf(tts).getSpokenTextList().isEmpty());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Bật tính năng Đọc Câu Hỏi", text(offer, R.id.title));
        clickIn(offer, R.id.btnWatchAds);
        assertTrue(AppPrefs.isEnableSpeaker());
        assertEquals("Đã bật tính năng đọc câu hỏi", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void speakerReadsTheQuestionAndAnswersOrTheNote() throws Exception {
        start();
        TextToSpeech tts = readyTts(null);
        DailyQuestion q = game.currentQuestion;
        click(R.id.btnSpeaker);
        // Only the last nine utterances are compared, so anything spoken before the click does not
        // matter.
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // The order is the question, then each letter followed by its option, with every text
        // passed through AppUtils.expandAbbreviations.
        assertEquals(Arrays.asList(AppUtils.expandAbbreviations(q.text),
                "A", AppUtils.expandAbbreviations(q.getOptionA()), "B", AppUtils.expandAbbreviations(q.getOptionB()),
                "C", AppUtils.expandAbbreviations(q.getOptionC()), "D", AppUtils.expandAbbreviations(q.getOptionD())),
                spoken.subList(spoken.size() - 9, spoken.size()));

        answerRight();
        // After a right answer, the speaker reads the note alone.
        shadowOf(tts).clearLastSpokenText();
        click(R.id.btnSpeaker);
        assertEquals(AppUtils.expandAbbreviations(q.note), shadowOf(tts).getLastSpokenText());
    }

    // ---- more information ----

    private static int questionOfDifficulty(int difficulty) {
        // Reads thumb9.dat from the app's database path directly and picks the first id with this
        // difficulty and a non-empty category. Both the database and the cursor close at the end,
        // and the assert fails if no such question exists.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("thumb9.dat").getPath(), null, 0);
             Cursor c = db.rawQuery("SELECT id FROM tbl_questions WHERE difficulty = ? AND category <> '' LIMIT 1", new String[]{"" + difficulty})) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    @Test
    public void moreInformationSearchesTheCategoryOnTheWebOrForImages() {
        NotificationScheduler scheduler = NotificationScheduler.getInstance();
        int web = questionOfDifficulty(1);
        int image = questionOfDifficulty(2);
        scheduler.addQuestionById(image);
        // The image question is queued first, yet the web question must be asked first, so the
        // test expects the last one added to come out first.
        scheduler.addQuestionById(web);
        start();
        SearchFragment search = (SearchFragment) game.getSupportFragmentManager().findFragmentByTag("searchkeyword_fragment");
        // The search fragment is already attached but hidden when the game starts.
        assertTrue(search.isHidden());
        WebView webView = search.getView().findViewById(R.id.webView);

        // Difficulty 1 expects its label and a plain search; difficulty 2 expects its label and
        // the same search with &tbm=isch appended.
        String[][] cases = {{"Tìm hiểu thêm", ""}, {"Xem hình ảnh", "&tbm=isch"}};
        int[] ids = {web, image};
        for (int i = 0; i < 2; i++) {
            DailyQuestion q = game.currentQuestion;
            assertEquals(ids[i], q.questionId);
            // The more-information button appears only after a right answer.
            assertEquals(View.GONE, game.findViewById(R.id.btnMoreInformation).getVisibility());
            answerRight();
            assertEquals(View.VISIBLE, game.findViewById(R.id.btnMoreInformation).getVisibility());
            assertEquals(cases[i][0], text(R.id.btnMoreInformation));

            click(R.id.btnMoreInformation);
            // The category goes into the query as it is, without URL encoding.
            String url = "https://www.google.com.vn/search?q=" + q.category + cases[i][1];
            assertFalse(search.isHidden());
            assertEquals(url, shadowOf(webView).getLastLoadedUrl());
            assertEquals(q.category, ((TextView) search.getView().findViewById(R.id.tvTitle)).getText().toString());

            // the page loads and a link in it is followed (the shadow WebView keeps no history itself)
            shadowOf(webView).pushEntryToHistory(url);
            shadowOf(webView).pushEntryToHistory("https://example.com/followed-link");
            // Back steps back in the WebView instead of leaving the game, and onKeyDown returns
            // true to say it handled the key.
            assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals(url, webView.getUrl());

            search.getView().findViewById(R.id.btnClose).performClick();
            TestSupport.idle(0);
            assertTrue(search.isHidden());
            // Closing hides the fragment again, and isShowing agrees with that.
            assertFalse(search.isShowing());
            // Continue moves on to the second queued question for the next pass.
            click(R.id.btnContinue);
        }
    }

    // ---- share ----

    @Test
    public void shareAsksStoragePermissionThenSharesTheSavedScreenshot() {
        start();
        // One right answer comes first, so the shared message names question 1.
        answerRight();
        click(R.id.btnContinue);
        answerAllWrong();
        GameOverDialog dialog = latest(GameOverDialog.class);
        clickIn(dialog, R.id.btn_share);
        // Without storage permission, share first requests it with request code 1.
        assertEquals(1, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(game).getNextStartedActivity().getAction());

        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial shows a toast and starts nothing.
        game.onRequestPermissionsResult(1, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        // The grant is recorded on the application, then the result is delivered, and the pending
        // share goes ahead.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game.onRequestPermissionsResult(1, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        // Round 0 checks the share that follows the grant; round 1 checks a fresh click that needs
        // no new request.
        for (int round = 0; round < 2; round++) {
            // once granted, the next share goes straight to the chooser
            if (round == 1) clickIn(dialog, R.id.btn_share);
            Intent chooser = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Chia sẻ thành tích", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("câu số 1"));
            File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            // The screenshot file was written and is not empty.
            assertTrue(image.length() > 0);
        }
    }
}
