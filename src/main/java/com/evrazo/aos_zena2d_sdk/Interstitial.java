/*
 * onCreate builds the screen from the bidInfo that AdView.onCreate read. It lays out a black
 * full-screen layout with the image fitted to the center, then the marks and the close button on
 * top. A tap that lifts inside the image reports a click to Zena2d with the tap position. The
 * first creation also reports the impression.
 */
package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

/**
 * The full-screen image ad: the first creative file, the marks and a close button.
 */
public class Interstitial extends AdView {

    /**
     * Reused for every touch on the image.
     */
    private final Rect hitRect = new Rect();

    public Interstitial() {
        super(Zena2d.INTERSTITIAL);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.BLACK);

        ImageView image = new ImageView(this);
        // A missing name or an uncached file gives null, and the image stays blank while the
        // screen still opens.
        File file = FileManager.getFile(Util.getValueStr(bidInfo, "MatNames", 0));
        if (file != null) {
            // decodeFile returns null for a file it cannot decode, which also leaves the image
            // blank.
            image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        }
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every event is consumed so that ACTION_UP arrives; only the lift is checked.
                if (event.getActionMasked() != MotionEvent.ACTION_UP) { return true; }
                // getHitRect gives the bounds in the parent, but isHit uses only its width and
                // height against the view-relative event coordinates.
                view.getHitRect(hitRect);
                if (Util.isHit(event.getX(), event.getY(), hitRect)) {
                    Zena2d.getInstance().adClick(product, medID, bidInfo, Util.posToStr(event.getX(), event.getY()));
                }
                return true;
            }
        });
        layout.addView(image, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Added after the image so the marks and the button draw above it.
        addMarks(layout);
        addCloseButton(layout);
        setContentView(layout);

        // 화면을 다시 만들 때는 노출을 다시 보내지 않는다.
        if (savedInstanceState == null) {
            Zena2d.getInstance().adImpression(product, medID, bidInfo);
        }
    }
}
