/*
 * Binds a list of UserInfo rows into leaderboard_item views. setItems swaps the whole list and
 * redraws every row, and onBindViewHolder fills one row from its list position. The ViewHolder
 * caches the row's views, applies the asset fonts once, and keeps the layout's own background so a
 * recycled row can return to it. The two typefaces are read from assets once per adapter and
 * shared by every holder the adapter creates.
 */
package com.syranor.nhanhnhuchop.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.syranor.nhanhnhuchop.model.UserInfo;
import com.syranor.nhanhnhuchop.utils.AppUtils;
import com.syranor.nhanhnhuchop.utils.TimeUtils;
import com.syranor.nhanhnhuchop.utils.UiHelper;
import com.mthstudio.nhanhnhuset.doccauhoi.R;

import java.util.ArrayList;

/**
 * Leaderboard rows, bound like LeaderboardFragment's pinned rows: rank is position + 1, and only
 * the signed-in user's own row gets the own-entry background.
 */
public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.ViewHolder> {
    private final Context context;
    private final Typeface boldTypeface, titleTypeface;
    /**
     * Starts as an empty list, so getItemCount returns 0 before the first setItems instead of
     * failing on null.
     */
    private ArrayList<UserInfo> items = new ArrayList<>();

    public LeaderboardAdapter(Context context) {
        this.context = context;
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
        titleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/CarterOne.ttf");
    }

    public void setItems(ArrayList<UserInfo> items) {
        // The caller's list is kept by reference, so edits the caller makes to it later reach the
        // screen only after another notify.
        this.items = items;
        // A full refresh with no diffing: every visible row is rebound and item animations are
        // lost.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.leaderboard_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserInfo user = items.get(position);
        // A null entry is hidden but still holds its position, so the rows after it keep the same
        // rank numbers.
        if (user == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        // Holders are recycled, so a holder hidden for an earlier null entry must be made visible
        // again here.
        holder.itemView.setVisibility(View.VISIBLE);

        int rank = position + 1;
        // lastActive is treated as epoch milliseconds and measured against the device clock. For
        // example, a value 90 minutes old gives 5,400,000 ms, which TimeUtils turns into 1 hour. A
        // value in the future gives a negative difference, which falls under one minute.
        holder.tvLastActive.setText(TimeUtils.formatTimestamp(System.currentTimeMillis() - user.lastActive));
        // Both views are set in each branch because a recycled holder may still show the other
        // branch's state. Ranks 1 to 3 get a medal image and the number is hidden; from 4 on, the
        // number shows and the image is hidden.
        if (rank <= 3) {
            holder.tvRank.setVisibility(View.GONE);
            holder.ivRank.setVisibility(View.VISIBLE);
            holder.ivRank.setImageResource(rank == 1 ? R.drawable.top1 : rank == 2 ? R.drawable.top2 : R.drawable.top3);
        } else {
            holder.tvRank.setVisibility(View.VISIBLE);
            holder.tvRank.setText(AppUtils.formatCount(rank));
            holder.ivRank.setVisibility(View.GONE);
        }
        holder.tvName.setText(user.displayName);
        holder.tvMoney.setText(String.valueOf(user.winStats));

        // The own row is found by uid, as GameProgress.updateRank finds the own rank.
        FirebaseUser me = FirebaseAuth.getInstance().getCurrentUser();
        // When nobody is signed in, me is null and no row is marked as the user's own.
        boolean mine = me != null && me.getUid().equals(user.userId);
        // normalBackground is the layout's background, captured when the holder was built. A
        // recycled row that was once the user's own row therefore loses the highlight when it is
        // bound to someone else.
        holder.itemView.setBackground(mine ? new ColorDrawable(UiHelper.getColor(R.color.rank_item_bg_mine)) : holder.normalBackground);

        // Glide binds the load to the adapter's context and replaces any request the recycled
        // ImageView still had, so a slow earlier avatar cannot land on this row.
        Glide.with(context).load(user.avatarUrl).circleCrop().into(holder.ivAvatar);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The holder is an inner, non-static class so that it can read the adapter's typefaces. Fonts
     * are applied once per holder, not on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvRank, tvName, tvMoney, tvLastActive;
        final ImageView ivRank, ivAvatar;
        final Drawable normalBackground;

        ViewHolder(View view) {
            super(view);
            tvRank = view.findViewById(R.id.tvRank);
            tvRank.setTypeface(titleTypeface);
            ivRank = view.findViewById(R.id.ivRank);
            ivAvatar = view.findViewById(R.id.ivAvatar);
            tvName = view.findViewById(R.id.tvName);
            tvName.setTypeface(boldTypeface);
            tvMoney = view.findViewById(R.id.tvMoney);
            tvMoney.setTypeface(titleTypeface);
            tvLastActive = view.findViewById(R.id.tvLastActive);
            normalBackground = view.getBackground();
        }
    }
}
