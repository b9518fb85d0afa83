/*
 * onCreate stacks a video layer under a control layer, shows Zena2d's loading dialog, and then
 * calls the subclass's setListener and createView in that order. The protected methods are for the
 * subclass. setCommon adds the controls, setTimer starts the countdown, setImpression and
 * timeFinish send the reports, and videoPause pauses. The countdown calls getSeek every second on
 * a main-looper handler, so the subclass's getSeek runs on the main thread. Back before
 * isPlayComplete pauses playback and asks before closing; after it, the screen closes at once.
 */
package com.evrazo.aos_zena2d_sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The video ad screen, without its player: the two layers (the video and the controls above it),
 * the countdown of the remaining seconds, the mute button and the close dialog. The player itself
 * is the subclass's.
 */
public abstract class Video extends AdView {

    //region Field
    protected Rect hitRect = new Rect();
    /**
     * State shared with the subclass; isPlayComplete decides in onBackPressed whether to close at
     * once or to ask.
     */
    protected boolean isClick = false;
    protected boolean isPlayComplete = false;
    protected boolean isMute = false;
    /**
     * True while the close dialog is up; set before pausing and cleared by either button.
     */
    protected boolean isCloseDialog = false;
    protected long seek = 0;
    /**
     * Null when the bid is not eth; otherwise setCommon hides it.
     */
    protected ImageView ethMark;

    /**
     * Guards setImpression so that this screen instance sends the impression once.
     */
    private boolean isImpression = false;
    /**
     * Milliseconds, since the timer divides by 1000; it stays 0 until setTimer.
     */
    private int duration = 0;
    private TextView timeText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            // 남은 시간은 올림한 초
            int remain = Math.max(0, duration - getSeek());
            // With duration 15000 and seek 14001, 999 ms remain and (999 + 999) / 1000 shows 1; at
            // seek 15000 or past it, remain is 0 and 0 is shown.
            timeText.setText(String.valueOf((remain + 999) / 1000));
            // Reposts itself every 1000 ms until removeTimer removes it.
            handler.postDelayed(this, 1000);
        }
    };
    //endregion

    protected Video() {
        super(Zena2d.VIDEO);
    }

    protected abstract void setListener();

    protected abstract void createView(ViewGroup vgVideo, ViewGroup vgMain);

    protected abstract void loadVideo();

    protected abstract void setVideoPause(boolean isPause);

    /**
     * Called after isMute has been flipped, so the subclass reads isMute for the new state.
     */
    protected abstract void setMute();

    protected abstract int getDuration();

    /**
     * Must be in the same unit as the duration passed to setTimer, because the timer subtracts one
     * from the other.
     */
    protected abstract int getSeek();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        RelativeLayout vgVideo = new RelativeLayout(this);
        vgVideo.setGravity(Gravity.CENTER);
        RelativeLayout vgMain = new RelativeLayout(this);
        root.addView(vgVideo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(vgMain, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        // 영상이 준비될 때까지 로딩 다이얼로그
        Zena2d.getInstance().startDialog(this);
        // setListener runs before createView, so it is set up before the views exist.
        setListener();
        createView(vgVideo, vgMain);
    }

    /*
     * 남은 시간, 음소거 버튼, 닫기 버튼, 마크. eth 마크는 영상이 준비되면 보인다.
     */
    protected void setCommon(ViewGroup vgMain) {
        // onCreate passes a RelativeLayout as vgMain; any other ViewGroup would fail this cast.
        RelativeLayout layout = (RelativeLayout) vgMain;

        timeText = new TextView(this);
        timeText.setTextColor(Color.WHITE);
        timeText.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        timeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        timeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(timeText, timeParams);

        final Button mute = new Button(this);
        mute.setText(R.string.mute);
        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMute = !isMute;
                // The label names the action the next tap takes.
                mute.setText(isMute ? R.string.unmute : R.string.mute);
                setMute();
            }
        });
        RelativeLayout.LayoutParams muteParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        muteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        muteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(mute, muteParams);

        addCloseButton(layout);
        ethMark = addMarks(layout);
        if (ethMark != null) { ethMark.setVisibility(View.GONE); }
    }

    protected void setTimer(int duration) {
        // Removing first keeps a single timer chain even when setTimer is called again.
        removeTimer();
        this.duration = duration;
        // post runs the first tick at once and then every second.
        handler.post(timer);
    }

    protected void removeTimer() {
        handler.removeCallbacks(timer);
    }

    /*
     * 재생 완료: 시청 완료 전송. 보상과 화면 닫기는 그 응답에서 한다.
     */
    protected void timeFinish() {
        removeTimer();
        // Set directly, because the stopped timer will not tick again.
        timeText.setText("0");
        // OpOpt is sent empty.
        Zena2d.getInstance().adVideoWatch(product, medID, bidInfo, "");
    }

    protected void setImpression() {
        if (isImpression) { return; }
        isImpression = true;
        Zena2d.getInstance().adImpression(product, medID, bidInfo);
    }

    protected void videoPause() {
        // The timer stops with the video, so the countdown holds its value while paused.
        removeTimer();
        setVideoPause(true);
    }

    /*
     * 재생이 끝나기 전에는 일시정지하고 닫을지 묻는다.
     */
    @Override
    public void onBackPressed() {
        if (isPlayComplete) {
            onClose();
            return;
        }

        isCloseDialog = true;
        videoPause();
        // Not cancelable, so only the two buttons dismiss it and isCloseDialog is always cleared.
        new AlertDialog.Builder(this)
                .setMessage(R.string.closeVideoMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isCloseDialog = false;
                        onClose();
                    }
                })
                .setNegativeButton(R.string.closeVideoStay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isCloseDialog = false;
                        setVideoPause(false);
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        // The timer is removed before the base teardown, so no tick touches timeText once the
        // screen is going.
        removeTimer();
        super.onDestroy();
    }
}
