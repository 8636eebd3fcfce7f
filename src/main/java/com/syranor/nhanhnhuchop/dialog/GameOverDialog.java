/*
 * Builds the end-of-game screen from a score and three listeners through its nested Builder.
 * create inflates gameover_dialog full-screen, with no cancel and no outside-touch dismissal. A
 * score of 10 or more takes the win branch, with the win texts, colour and both animation views. A
 * lower score takes the lose branch, which also fills the top and bottom ad containers from
 * DataManager's banner rotators. loadBannerAd shows either an AdMob banner or a clickable promo
 * image, and forwards image taps to ImageClickListener.
 */
package com.syranor.nhanhnhuchop.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syranor.nhanhnhuchop.data.DataManager;
import com.syranor.nhanhnhuchop.utils.UiHelper;
import com.syranor.nhanhnhuchop.model.ItemRotator;
import com.syranor.nhanhnhuchop.views.AlphaClickImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mthstudio.nhanhnhuset.doccauhoi.R;

/**
 * Dialog to show game result (Win or lose)
 *
 */
public class GameOverDialog extends BaseDialog {

    public GameOverDialog(Context context) {
        super(context);
    }

    /**
     * Consumes only the search key and returns false for every other key, without calling the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }


    /**
     * The listener fields are read when a button is tapped, not when create runs, so a setter
     * called after create still affects that dialog.
     */
    public static class Builder {
        private Context context;
        private long score;
        private DialogInterface.OnClickListener playAgainListener;
        private DialogInterface.OnClickListener homeListener;
        private DialogInterface.OnClickListener shareListener;
        private ImageClickListener imageListener;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHomeListener(DialogInterface.OnClickListener homeListener) {
            this.homeListener = homeListener;
            return this;
        }

        public Builder setImageListener(ImageClickListener mImageListener) {
            this.imageListener = mImageListener;
            return this;
        }

        public Builder setScore(long score) {
            this.score = score;
            return this;
        }

        public Builder setShareListener(OnClickListener shareListener) {
            this.shareListener = shareListener;
            return this;
        }

        public Builder setPlayAgainListener(OnClickListener playAgainListener) {
            this.playAgainListener = playAgainListener;
            return this;
        }

        public GameOverDialog create() {
            // The typeface is loaded from assets on every create call and applied to the title and
            // all three buttons.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/UVNBaiSau_R.ttf");
            final GameOverDialog dialog = new GameOverDialog(context);

            dialog.setContentView(R.layout.gameover_dialog);

            // Together with the next line, this stops back and outside taps from closing the
            // dialog. Nothing in this class dismisses it, so closing falls to the listeners.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            TextView scoreTxt = dialog.findViewById(R.id.tv_score);
            scoreTxt.setText(String.valueOf(score));

            TextView title = dialog.findViewById(R.id.txtTitle);
            title.setTypeface(typeface);
            final View animationView = dialog.findViewById(R.id.animation_view);
            final View animationView2 = dialog.findViewById(R.id.animation_view2);
            TextView btnPlayAgain = dialog.findViewById(R.id.btn_play_again);
            btnPlayAgain.setTypeface(typeface);
            // All three buttons call their listener without a null check and pass BUTTON_POSITIVE.
            // Each listener must therefore be set before its button is tapped, and a listener
            // shared between buttons cannot tell them apart by the which argument.
            btnPlayAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAgainListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            TextView btnShare = dialog.findViewById(R.id.btn_share);
            btnShare.setTypeface(typeface);
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            TextView btnHome = dialog.findViewById(R.id.btn_home);
            btnHome.setTypeface(typeface);
            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            // The threshold is inclusive: a score of 10 takes the win branch and 9 takes the lose
            // branch.
            if (score >= 10) {
                title.setTextColor(UiHelper.getColor(R.color.win_title_color));
                title.setText("Chiến Thắng");
                btnPlayAgain.setText("Chơi Tiếp");
                animationView.setVisibility(View.VISIBLE);
                animationView2.setVisibility(View.VISIBLE);
            } else {
                title.setTextColor(UiHelper.getColor(R.color.loose_title_color));
                title.setText("Thua Cuộc");
                btnPlayAgain.setText("Chơi Lại");
                animationView.setVisibility(View.GONE);
                animationView2.setVisibility(View.GONE);

                // Banners load only on a loss; the win branch leaves both containers empty.
                LinearLayout topContainer = dialog.findViewById(R.id.topBannerAdsContainer);
                loadBannerAd(DataManager.getInstance().topBannerAds, topContainer);

                LinearLayout bottomContainer = dialog.findViewById(R.id.bottomBannerAdsContainer);
                loadBannerAd(DataManager.getInstance().bottomBannerAds, bottomContainer);
            }
            // Clears the default window background so only the layout draws.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            return dialog;
        }

        // Type 0 shows an AdMob banner, type 1 shows a clickable promo image
        void loadBannerAd(final ItemRotator bannerAds, LinearLayout container) {
            // Does nothing unless the container exists and the rotator is non-null and enabled. A
            // type other than 0 or 1 also adds nothing.
            if (container != null && bannerAds != null && bannerAds.enabled) {
                switch (bannerAds.type) {
                    case 0:
                        // The unit id comes from the banner_ads string resource, not from
                        // DataManager.adUnitId. loadAd runs asynchronously while the view is added
                        // at once.
                        AdView adView = new AdView(context);
                        adView.setAdSize(AdSize.SMART_BANNER);
                        adView.setAdUnitId(context.getString(R.string.banner_ads));
                        AdRequest request = new AdRequest.Builder().build();
                        adView.loadAd(request);
                        container.addView(adView);
                        break;
                    case 1:
                        try {
                            // Asks the rotator for an item on each call; a null item adds nothing.
                            final ItemRotator.RotationItem item = bannerAds.nextItem();
                            if (item != null) {
                                AlphaClickImageView imageView = new AlphaClickImageView(context, 0.8f);
                                // The view is added before its layout params are touched, because
                                // addView gives it default LinearLayout params and getLayoutParams
                                // would return null before that. The width then fills the
                                // container and the height is fixed at 110 dp.
                                container.addView(imageView);
                                imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                imageView.getLayoutParams().height = UiHelper.dpToPx(110);
                                imageView.setAdjustViewBounds(true);
                                Glide.with(context).load(item.image).into(imageView);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (imageListener != null) {
                                            imageListener.onImageClick(item.link);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any failure while building the image is printed and swallowed. A
                            // view that was already added stays in the container.
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Receives the link of the tapped promo item.
     */
    public interface ImageClickListener {
        void onImageClick(String link);
    }
}
