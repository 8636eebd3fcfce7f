/*
 * Checks data-layer rules that need no screen: Counter arithmetic, AppPrefs defaults and marked
 * questions, how GameProgress ranks the signed-in user from a leaderboard list and where it stores
 * diamonds, and how ItemRotator cycles its items and copes with bad config. GameProgress is a
 * shared singleton, so each test starts from TestSupport.reset.
 */
package com.syranor.nhanhnhuchop.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.syranor.nhanhnhuchop.TestSupport;
import com.syranor.nhanhnhuchop.model.ItemRotator;
import com.syranor.nhanhnhuchop.model.UserInfo;
import com.syranor.nhanhnhuchop.util.Counter;
import com.syranor.nhanhnhuchop.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void counterKeepsItsValueBehindTheOffset() {
        // 41 + 1 + 10 - 1 = 51; a Counter built with no argument starts at 0.
        Counter counter = new Counter(41);
        counter.increment();
        counter.add(10);
        counter.decrement();
        assertEquals(51, counter.getValue());
        assertEquals("51", counter.toString());
        assertEquals(0, new Counter().getValue());
    }

    @Test
    public void prefsDefaultsAndMarkedQuestions() {
        // Values on freshly reset prefs; the default schedule equals computeNextTrigger(10, 1),
        // which by the rule tested in UtilsRulesTest is 10:00 tomorrow.
        assertEquals(9, AppPrefs.getReminderTime());
        assertEquals(120, AppPrefs.getSpeechRate());
        assertEquals(100, AppPrefs.getSpeechPitch());
        assertEquals(3, AppPrefs.getHeartLifeConfig());
        assertEquals(50, AppPrefs.getRankLimitConfig());
        assertTrue(AppPrefs.isConfigNotification());
        assertTrue(AppPrefs.isEnableSpeaker());
        assertFalse(AppPrefs.isRateGame());
        assertEquals(0, AppPrefs.getDiamond());
        assertEquals(AppUtils.computeNextTrigger(10, 1), AppPrefs.getReminderSchedule());
        assertTrue(AppPrefs.getMarkedQuestions().isEmpty());

        // Marked questions are read back in ascending order.
        AppPrefs.setMarkedQuestions(new TreeSet<>(Arrays.asList(12, 3, 7)));
        assertEquals(Arrays.asList(3, 7, 12), new ArrayList<>(AppPrefs.getMarkedQuestions()));
    }

    /**
     * Builds count users whose first Counter falls from count to 1 down the list (count 3 gives 3,
     * 2, 1). Ids come from the arguments first, and after that they read other plus the index.
     */
    private static ArrayList<UserInfo> users(int count, String... ids) {
        ArrayList<UserInfo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String id = i < ids.length ? ids[i] : "other" + i;
            list.add(new UserInfo(id, id, "", new Counter(count - i), 0, new Counter()));
        }
        return list;
    }

    @Test
    public void rankFromTheLeaderboard() {
        GameProgress progress = GameProgress.getInstance();
        // Nobody is signed in, so the rank stays -1 even though an id me is listed.
        progress.updateRank(users(3, "a", "b", "me"));
        assertEquals(-1, progress.currentRank);

        FirebaseAuth.signInAs("me", "Tôi", null);
        // Signed in as me, the third entry, the rank is its 1-based position, 3.
        progress.updateRank(users(3, "a", "b", "me"));
        assertEquals(3, progress.currentRank);
        assertEquals("3", progress.getRankName());

        // A full list of maxDisplayCount users without me puts the user above the rank limit,
        // shown as > followed by the count.
        progress.updateRank(users(UserInfo.maxDisplayCount));
        assertTrue(progress.isAboveRankLimit());
        assertEquals(">" + UserInfo.maxDisplayCount, progress.getRankName());

        progress.reset();
        assertEquals("--", progress.getRankName());
    }

    @Test
    public void diamondsGoToTheSessionWhenThereIsOne() {
        GameProgress progress = GameProgress.getInstance();
        // With no session, diamonds go to AppPrefs; once a session exists they go to it, and the
        // stored 300 stays.
        progress.setDiamond(300);
        assertEquals(300, AppPrefs.getDiamond());
        progress.currentSession = new UserInfo("me", "Tôi", "", new Counter(2), 0, new Counter(10));
        progress.setDiamond(700);
        assertEquals(700, progress.getDiamond());
        assertEquals(300, AppPrefs.getDiamond());
    }

    @Test
    public void rotatorWrapsAndSurvivesBadConfig() throws Exception {
        ItemRotator rotator = new ItemRotator(new JSONObject(
                "{\"enable\":true,\"type\":1,\"items\":[{\"link\":\"l0\",\"image\":\"i0\"},{\"link\":\"l1\"},{\"link\":\"l2\"}]}"));
        assertTrue(rotator.enabled);
        assertEquals(1, rotator.type);
        // Starting at index 2, nextItem gives item 2 and then wraps to item 0; item 1 has no image
        // and gives an empty string.
        rotator.currentIndex = 2;
        assertEquals("l2", rotator.nextItem().link);
        assertEquals("i0", rotator.nextItem().image);
        assertEquals("", rotator.nextItem().image);

        // An empty array, an items value that is not an array, or no items at all each give null
        // instead of throwing.
        assertNull(new ItemRotator(new JSONObject("{\"enable\":true,\"items\":[]}")).nextItem());
        assertNull(new ItemRotator(new JSONObject("{\"enable\":true,\"items\":\"x\"}")).nextItem());
        assertNull(new ItemRotator(new JSONObject("{}")).nextItem());
    }
}
