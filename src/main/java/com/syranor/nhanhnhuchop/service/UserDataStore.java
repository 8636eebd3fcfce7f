/*
 * Reads and writes per-user game stats in the Firestore collection userdata3 and fetches the
 * leaderboard from it. Each document is keyed by the signed-in Firebase user's UID. saveUserData
 * and loadUserData return at once when no user is signed in, and loadUserData then never calls its
 * callback. Results reach callers only through the callback interfaces, from Firestore's
 * completion listener, after the static call has returned. The leaderboard is ordered by the
 * winNum field that saveUserData writes.
 */
package com.syranor.nhanhnhuchop.service;

import android.util.Log;

import com.syranor.nhanhnhuchop.util.Counter;
import com.syranor.nhanhnhuchop.model.UserInfo;
import com.syranor.nhanhnhuchop.utils.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserDataStore {
    public interface UserDataCallback {
        void onSuccess(UserInfo data);
        void onFailure();
    }

    public interface LeaderboardCallback {
        void onSuccess(ArrayList<UserInfo> topPlayer);
        void onFailure();
    }

    private static final String TAG = "UserDataStore";

    static String getLogTag() {
        return TAG;
    }

    public UserDataStore() {
    }

    /**
     * set replaces the whole document, so any field not put into this map is removed from the
     * stored record.
     */
    public static void saveUserData(UserInfo currentUser) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            return;
        }
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> data = new HashMap<>();
        // The UID is stored both as the document ID and as a field.
        data.put("uid", firebaseUser.getUid()); // Doc ID
        data.put("name", firebaseUser.getDisplayName());
        // Users without a profile photo get a null avt field.
        data.put("avt", firebaseUser.getPhotoUrl() == null ? null : firebaseUser.getPhotoUrl().toString());
        data.put("winNum", currentUser.winStats.getValue());
        // time is not a clock value but the score computeWinScore derives from wins, last-active
        // time and diamonds.
        data.put("time", AppUtils.computeWinScore(currentUser.winStats.getValue(), currentUser.lastActive, currentUser.diamondStats.getValue()));
        data.put("lastActive", currentUser.lastActive);
        data.put("diamond", currentUser.diamondStats.getValue());
        db.collection("userdata3")
                .document(firebaseUser.getUid())
                .set(data)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(getLogTag(), "DocumentSnapshot successfully written!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(getLogTag(), "Error writing document", e);
                    }
                });
    }

    public static void loadUserData(final UserDataCallback callback) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user the callback is never invoked, so a caller waiting on it gets no
        // answer.
        if (firebaseUser == null) {
            return;
        }
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("userdata3").document(firebaseUser.getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if(task.isSuccessful()) {
                    DocumentSnapshot user = task.getResult();
                    UserInfo currentUser;
                    // A user with no stored document gets a fresh UserInfo with zero counters and
                    // lastActive set to now, which is not written back here.
                    if(user.exists()) {
                        currentUser = new UserInfo(user.getData());
                    } else {
                        currentUser = new UserInfo(firebaseUser.getUid(), firebaseUser.getDisplayName(), firebaseUser.getPhotoUrl() == null ? null : firebaseUser.getPhotoUrl().toString(), new Counter(0L), System.currentTimeMillis(), new Counter(0L));
                    }
                    callback.onSuccess(currentUser);
                } else {
                    Log.w(getLogTag(), "Error getting documents.", task.getException());
                    callback.onFailure();
                }
            }
        });
    }

    public static void loadLeaderboard(final LeaderboardCallback callback) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Sorted by winNum, highest first, and capped at UserInfo.maxDisplayCount, so the list
        // arrives in rank order.
        Query query = db.collection("userdata3")
                .orderBy("winNum", Query.Direction.DESCENDING)
                .limit(UserInfo.maxDisplayCount);
        if(query != null) {
            query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    if(task.isSuccessful()) {
                        // An empty collection yields an empty list passed to onSuccess, not a call
                        // to onFailure.
                        ArrayList<UserInfo> leaderboard = new ArrayList<>(task.getResult().size());
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            UserInfo otherUser = new UserInfo(document.getData());
                            leaderboard.add(otherUser);
                        }
                        callback.onSuccess(leaderboard);
                    } else {
                        Log.w(getLogTag(), "Error getting documents.", task.getException());
                        callback.onFailure();
                    }
                }
            });
        }
    }
}
