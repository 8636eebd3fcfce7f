/*
 * Singleton that tracks the signed-in player's session and leaderboard rank, and routes the
 * diamond count either to that session or to AppPrefs. While currentSession is null, the win count
 * reads 0, win updates are dropped, and diamonds go through local preferences. Once a session is
 * set, both come from its counters. reset clears the session and returns the rank to -1, the value
 * used before any rank is known.
 */
package com.syranor.nhanhnhuchop.data;

import com.syranor.nhanhnhuchop.utils.AppUtils;
import com.syranor.nhanhnhuchop.model.UserInfo;
import com.syranor.nhanhnhuchop.service.UserDataStore;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;

public class GameProgress {
    private static GameProgress instance;
    public int currentRank = -1;
    public UserInfo currentSession;

    private GameProgress() {
    }

    public static GameProgress getInstance() {
        if (instance == null) {
            instance = new GameProgress();
        }
        return instance;
    }

    public long getWinCount() {
        if (currentSession != null) {
            return currentSession.winStats.getValue();
        }
        return 0;
    }

    /**
     * Stores winCount only when it is larger than the current value, so this path never lowers it.
     * lastActive is refreshed and the session is saved either way.
     */
    public void updateWinCount(long winCount) {
        if (currentSession != null) {
            if (winCount > currentSession.winStats.getValue()) {
                currentSession.winStats.setValue(winCount);
            }
            currentSession.lastActive = System.currentTimeMillis();
            UserDataStore.saveUserData(currentSession);
        }
    }

    /**
     * Takes the leaderboard in display order and sets currentRank to the 1-based position of the
     * Firebase user, e.g. an entry at index 4 gives rank 5. Returns without change when nobody is
     * signed in or the list is null or empty. A list shorter than maxDisplayCount that lacks the
     * user also leaves the previous rank in place.
     */
    public void updateRank(ArrayList<UserInfo> list) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }

        if (list == null || list.isEmpty()) {
            return;
        }

        boolean inTheList = false;
        for (int i = 0; i < list.size(); i++) {
            UserInfo info = list.get(i);
            if (info.userId.equals(currentUser.getUid())) {
                inTheList = true;
                currentRank = i + 1;
                break;
            }
        }

        // A full list without the current user puts them just below the last shown rank
        if (list.size() == UserInfo.maxDisplayCount && !inTheList) {
            currentRank = UserInfo.maxDisplayCount + 1;
        }
    }

    public void reset() {
        currentSession = null;
        currentRank = -1;
    }

    public void setDiamond(long diamond) {
        if (currentSession != null) {
            currentSession.diamondStats.setValue(diamond);
        } else {
            AppPrefs.setDiamond(diamond);
        }
    }

    public String getRankName() {
        return AppUtils.formatCount(currentRank);
    }

    public long getDiamond() {
        if (currentSession != null) {
            return currentSession.diamondStats.getValue();
        } else {
            return AppPrefs.getDiamond();
        }
    }

    /**
     * True once the rank lies past the displayed list, including the maxDisplayCount + 1 assigned
     * by updateRank. It is false for the initial -1.
     */
    public boolean isAboveRankLimit() {
        return currentRank > UserInfo.maxDisplayCount;
    }
}
