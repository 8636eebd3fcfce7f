/*
 * Hosts an in-app web view panel that the parent shows and hides with fade transactions instead of
 * removing it. loadPage loads a URL and title. The back and next buttons walk the page history and
 * are enabled and tinted when a page finishes. The close button or backdrop hides the panel and
 * notifies a close listener. The visible flag mirrors the last show or hide call, and canClose
 * allows one close per show.
 */
package com.syranor.nhanhnhuchop.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syranor.nhanhnhuchop.utils.UiHelper;
import com.mthstudio.nhanhnhuset.doccauhoi.R;

public class SearchFragment extends Fragment implements View.OnClickListener {

    WebView webView;
    View rootView;
    View searchContainer;
    ProgressBar progressBar;

    TextView titleText;

    ImageView closeButton, backButton, nextButton;

    OnSearchCloseListener closeListener;

    /**
     * True only when onCreateView inflated and wired the views without an exception.
     */
    public boolean created = false;
    /**
     * Reset by show and cleared on the first close, so repeated taps during the fade close only
     * once.
     */
    boolean canClose = true;
    /**
     * Flipped right after each commit; commit runs later, so this can lead the actual fragment
     * state.
     */
    boolean visible = false;

    private void initViews() {
        searchContainer = rootView.findViewById(R.id.searchContainer);
        rootView.findViewById(R.id.closeableView).setOnClickListener(this);
        closeButton = rootView.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);

        backButton = rootView.findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);

        nextButton = rootView.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this);

        titleText = rootView.findViewById(R.id.tvTitle);
        progressBar = rootView.findViewById(R.id.progressBar);

        webView = rootView.findViewById(R.id.webView);
        // A transparent background lets the layout behind show through.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(100);
                // The bar stays visible while loading and disappears once progress reaches 100.
                if (progress < 100)
                    progressBar.setVisibility(View.VISIBLE);
                else if (progress == 100)
                    progressBar.setVisibility(View.GONE);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Once a page finishes, each arrow is enabled only if history allows that
                // direction, and tinted to match.
                backButton.setEnabled(view.canGoBack());
                nextButton.setEnabled(view.canGoForward());
                int backgroundEnable = UiHelper.getColor(R.color.web_btn_enable);
                int backgroundDisable = UiHelper.getColor(R.color.web_btn_disable);
                backButton.setColorFilter(backButton.isEnabled() ? backgroundEnable : backgroundDisable);
                nextButton.setColorFilter(nextButton.isEnabled() ? backgroundEnable : backgroundDisable);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return false;
            }
        });
    }

    /**
     * Pauses the web view after hiding and swallows any failure, such as when the fragment is not
     * attached to a manager.
     */
    private void hide() {
        try {
            getParentFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).hide(this).commit();
            visible = false;
            webView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // creates the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.search_keyword_fragment, container, false);
            initViews();
            created = true;
            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure rootView may be null or partly wired, so callers can check created before
            // use.
            created = false;
            return rootView;
        }
    }

    public void setCloseListener(OnSearchCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * A null or empty URL is ignored and the title left unchanged. Needs the view created, as
     * webView is used directly.
     */
    public void loadPage(String url, String title) {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            titleText.setText(title);
        }
    }

    /**
     * Null-safe, returning false before the view exists.
     */
    public boolean canGoBack() {
        return (webView != null && webView.canGoBack());
    }

    public void goBack() {
        if (webView != null)
            webView.goBack();
    }

    public boolean isShowing() {
        return visible;
    }

    /**
     * Re-arms closing and resumes the web view that hide paused.
     */
    public void show() {
        try {
            canClose = true;
            getParentFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).show(this).commit();
            visible = true;
            webView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                // History is checked again at tap time, since the enabled state is only refreshed
                // when a page finishes.
                if (webView.canGoBack())
                    webView.goBack();
                break;
            case R.id.btnNext:
                if (webView.canGoForward())
                    webView.goForward();
                break;
            case R.id.btnClose:
            case R.id.closeableView:
                if (canClose) {
                    canClose = false;
                    // Hides first, then notifies the listener, which may be null.
                    hide();
                    if (closeListener != null)
                        closeListener.onSearchClosed();
                }
                break;
        }
    }

    public interface OnSearchCloseListener {
        void onSearchClosed();
    }


}
