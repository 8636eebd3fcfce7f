/*
 * Shows a guide screen for setting up a Vietnamese text-to-speech engine. Tapping the styled video
 * link opens a web video, and tapping the step-one detail opens the engine's store listing. The
 * exit and cancel views both report cancel to the host, and complete reports completion. The host
 * activity must implement TtsGuideListener, because onAttach casts it.
 */
package com.syranor.nhanhnhuchop.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syranor.nhanhnhuchop.utils.AppUtils;
import com.syranor.nhanhnhuchop.utils.LinkStyler;
import com.mthstudio.nhanhnhuset.doccauhoi.R;

public class TtsGuideFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    View rootView, container, exitButton, cancelButton;
    View completeButton;
    TextView youtubeLink, step1Text, step1DetailText;
    TtsGuideListener listener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.support_vn_tts_fragment, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        container = rootView.findViewById(R.id.container);
        // The backdrop and step1Text have click listeners but no case in onClick. Their taps are
        // taken and ignored.
        container.setOnClickListener(this);
        exitButton = rootView.findViewById(R.id.btnExitGame);
        exitButton.setOnClickListener(this);

        youtubeLink = rootView.findViewById(R.id.tutYoutube);
        // The guide string resource is styled with the link colour before it is shown, and the
        // whole TextView is the click target.
        youtubeLink.setText(LinkStyler.styleLinks(getString(R.string.tut_youtube), R.color.link_color, 1));
        youtubeLink.setOnClickListener(this);

        step1Text = rootView.findViewById(R.id.step1);
        step1Text.setOnClickListener(this);
        step1DetailText = rootView.findViewById(R.id.step1_detail);
        step1DetailText.setOnClickListener(this);
        completeButton = rootView.findViewById(R.id.btnComplete);
        completeButton.setOnClickListener(this);
        cancelButton = rootView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement TtsGuideListener.
        listener = (TtsGuideFragment.TtsGuideListener) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tutYoutube:
                AppUtils.openWebUrl(requireActivity(), "https://www.youtube.com/watch?v=zC3CwL_NCvM");
                break;
            case R.id.step1_detail:
                AppUtils.openStoreListing(requireActivity(), "com.google.android.tts");
                break;
            // The exit and cancel views share one case, so both end in onCancelClicked.
            case R.id.btnExitGame:
            case R.id.btnCancel:
                listener.onCancelClicked();
                break;
            case R.id.btnComplete:
                listener.onCompleteClicked();
                break;

        }
    }

    /**
     * Host callbacks. The fragment does no work of its own when either button is pressed.
     */
    public interface TtsGuideListener {
        void onCancelClicked();
        void onCompleteClicked();
    }
}
