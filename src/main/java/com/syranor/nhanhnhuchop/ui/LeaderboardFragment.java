/*
 * Shows the leaderboard in a list and keeps the player's own row pinned at the top or bottom while
 * that row is scrolled out of view. Creating the view wires the controls and starts loadRanking.
 * Its callback marks loading finished, updates the shared GameProgress rank, binds both pinned
 * rows and fills the adapter. Scrolling rechecks which pinned row to show, and tapping a pinned
 * row scrolls to the player's entry. The backdrop and exit button report to the host, which must
 * implement OnExitListener.
 */
package com.syranor.nhanhnhuchop.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syranor.nhanhnhuchop.MainApplication;
import com.syranor.nhanhnhuchop.adapter.LeaderboardAdapter;
import com.syranor.nhanhnhuchop.data.GameProgress;
import com.syranor.nhanhnhuchop.model.UserInfo;
import com.syranor.nhanhnhuchop.service.UserDataStore;
import com.syranor.nhanhnhuchop.utils.AppUtils;
import com.syranor.nhanhnhuchop.utils.TimeUtils;
import com.syranor.nhanhnhuchop.utils.UiHelper;
import com.mthstudio.nhanhnhuset.doccauhoi.R;

import java.util.ArrayList;

public class LeaderboardFragment extends Fragment implements View.OnClickListener {
    /**
     * Set once either load callback runs; until then the pinned rows stay hidden.
     */
    boolean loadFinished = false;

    LinearLayoutManager layoutManager;

    RecyclerView recyclerView;

    ProgressBar loadingBar;
    TextView errorText;

    View myRankTop;
    View myRankBottom;

    LeaderboardAdapter adapter;
    View rootView;

    /**
     * The hosting context, cast in onAttach.
     */
    OnExitListener exitListener;

    View containerView;
    View exitButton;

    /**
     * Loaded from assets in setupViews before any row is bound.
     */
    Typeface boldTypeface, titleTypeface;

    /**
     * Fills one pinned row with the user's stats; a null user hides the row. Ranks 1 to 3 show a
     * medal image, and higher ranks show the formatted number, e.g. rank 7 shows formatCount(7)
     * with the image hidden.
     */
    private void bindRankItem(View view, UserInfo user, int rank) {
        if (user == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);

        TextView tvRank = view.findViewById(R.id.tvRank);
        tvRank.setTypeface(titleTypeface);
        ImageView ivRank = view.findViewById(R.id.ivRank);
        ImageView ivAvatar = view.findViewById(R.id.ivAvatar);

        TextView tvName = view.findViewById(R.id.tvName);
        tvName.setTypeface(boldTypeface);

        TextView tvMoney = view.findViewById(R.id.tvMoney);
        tvMoney.setTypeface(titleTypeface);

        TextView tvLastActive = view.findViewById(R.id.tvLastActive);

        // Passes elapsed milliseconds, not the timestamp: a lastActive five minutes ago gives
        // formatTimestamp(300000).
        tvLastActive.setText(TimeUtils.formatTimestamp(System.currentTimeMillis() - user.lastActive));

        switch (rank) {
            case 1:
                tvRank.setVisibility(View.GONE);
                ivRank.setVisibility(View.VISIBLE);
                ivRank.setImageResource(R.drawable.top1);
                break;
            case 2:
                tvRank.setVisibility(View.GONE);
                ivRank.setVisibility(View.VISIBLE);
                ivRank.setImageResource(R.drawable.top2);
                break;
            case 3:
                tvRank.setVisibility(View.GONE);
                ivRank.setVisibility(View.VISIBLE);
                ivRank.setImageResource(R.drawable.top3);
                break;
            default:
                tvRank.setVisibility(View.VISIBLE);
                tvRank.setText(AppUtils.formatCount(rank));
                ivRank.setVisibility(View.GONE);
                break;
        }
        tvName.setText(user.displayName);
        tvMoney.setText(String.valueOf(user.winStats));
        // Always uses the own-row background, as this method only binds the player's pinned rows.
        view.setBackgroundColor(UiHelper.getColor(R.color.rank_item_bg_mine));

        Glide.with(this).load(user.avatarUrl).circleCrop().into(ivAvatar);
    }

    /**
     * Needs rootView already inflated. It ends by starting a leaderboard load, so every view
     * creation fetches the list again.
     */
    private void setupViews() {
        boldTypeface = Typeface.createFromAsset(MainApplication.getInstance().getAssets(), "fonts/OpenSans-Bold.ttf");
        titleTypeface = Typeface.createFromAsset(MainApplication.getInstance().getAssets(), "fonts/CarterOne.ttf");
        containerView = rootView.findViewById(R.id.container);
        containerView.setOnClickListener(this);
        exitButton = rootView.findViewById(R.id.btnExitGame);
        exitButton.setOnClickListener(this);


        myRankTop = rootView.findViewById(R.id.my_rank_top);
        myRankTop.setOnClickListener(this);
        myRankBottom = rootView.findViewById(R.id.my_rank_bottom);
        myRankBottom.setOnClickListener(this);

        adapter = new LeaderboardAdapter(requireActivity());

        recyclerView = rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll step rechecks which pinned row to show.
                updateMyRankVisibility();
            }
        });

        errorText = rootView.findViewById(R.id.tvError);
        errorText.setVisibility(View.GONE);
        loadingBar = rootView.findViewById(R.id.pb_loading);
        // The spinner shows from the start and is hidden by either load callback.
        loadingBar.setVisibility(View.VISIBLE);

        loadRanking();
    }

    // creates the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.leaderboard_fragment, container, false);
        setupViews();
        return rootView;
    }

    // shows the pinned own-rank row at the top or bottom while the own entry is scrolled out of view
    void updateMyRankVisibility() {
        int childCount = recyclerView.getChildCount();
        layoutManager.findLastVisibleItemPosition();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int rank = GameProgress.getInstance().currentRank - 1;
        // rank - 1 is the own entry's adapter position. Example: firstVisible 10 with 8 children
        // covers positions 10 to 17, so rank 12 hides both rows. No rank (-1), or a load still in
        // progress, also hides both.
        if (rank < 0 || !loadFinished || (firstVisible <= rank &&
                rank <= (firstVisible + childCount - 1))) {
            myRankTop.setVisibility(View.GONE);
            myRankBottom.setVisibility(View.GONE);
            return;
        }
        // Here rank lies outside the shown range. At or after firstVisible it is below the list, so
        // the bottom row shows. Otherwise it is above, so the top row shows.
        if (rank >= firstVisible) {
            myRankTop.setVisibility(View.GONE);
            myRankBottom.setVisibility(View.VISIBLE);
        } else {
            myRankTop.setVisibility(View.VISIBLE);
            myRankBottom.setVisibility(View.GONE);
        }
    }

    // attaches to the hosting context, which listens for exit
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement OnExitListener.
        exitListener = (OnExitListener) context;
    }

    /**
     * Results arrive through the callback. Any exception inside either path is printed and
     * dropped, which leaves the screen as far as it got.
     */
    public void loadRanking() {
        UserDataStore.loadLeaderboard(new UserDataStore.LeaderboardCallback() {
            @Override
            public void onFailure() {
                try {
                    // Failure sets loadFinished and shows the error text; the list and pinned rows
                    // are not updated.
                    loadFinished = true;
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Lỗi xảy ra khi tải bảng xếp hạng");
                    loadingBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(ArrayList<UserInfo> users) {
                try {
                    loadFinished = true;
                    if (users != null && users.size() != 0) {
                        // Must run before refreshMyRank and the visibility check, which read the
                        // updated currentRank.
                        GameProgress.getInstance().updateRank(users);
                        refreshMyRank();
                        // Copies the list so appending the player's own session does not touch the
                        // list passed in.
                        ArrayList<UserInfo> data = new ArrayList<>(users);
                        // When isAboveRankLimit holds, the player's own session is appended as the
                        // last row.
                        if (GameProgress.getInstance().isAboveRankLimit())
                            data.add(GameProgress.getInstance().currentSession);
                        adapter.setItems(data);
                        updateMyRankVisibility();
                    } else {

                        // An empty or null result shows a no-data message and leaves the pinned
                        // rows untouched here.
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("Chưa có dữ liệu");
                    }
                    loadingBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds the same session and rank to both pinned rows; which one shows is decided by
     * updateMyRankVisibility.
     */
    void refreshMyRank() {
        UserInfo user = GameProgress.getInstance().currentSession;
        int rank = GameProgress.getInstance().currentRank;
        bindRankItem(myRankTop, user, rank);
        bindRankItem(myRankBottom, user, rank);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.container:
                // A backdrop tap reports onExit(false); the exit button below reports
                // onExit(true).
                exitListener.onExit(false);
                break;
            case R.id.my_rank_top:
            case R.id.my_rank_bottom:
                // A currentRank of -1 means the player has no rank, and the tap does nothing.
                int rank = GameProgress.getInstance().currentRank;
                if (rank != -1) {
                    // Rank 1 is adapter position 0.
                    recyclerView.smoothScrollToPosition(rank - 1);
                }
                break;
            case R.id.btnExitGame:
                exitListener.onExit(true);
                break;
        }
    }

    public interface OnExitListener {
        void onExit(boolean full);
    }
}
