package com.syranor.nhanhnhuchop.model;

/**
 * Leaderboard row pairing a rank with user info.
 */
public class ScoredUser {
    public int rank;
    public UserInfo user;

    /**
     * Rank is stored as given; nothing checks it against other rows.
     */
    public ScoredUser(int rank, UserInfo user) {
        this.rank = rank;
        this.user = user;
    }
}
