/*
 * The ad screens share this base. onCreate reads medID, isEth and bidInfo from the launching
 * intent and registers the screen with Zena2d before a subclass builds its layout. Subclasses then
 * call addMarks and addCloseButton to place the overlays. The close button, the back key and
 * subclass code all end in onClose, which clears Zena2d's state, tells the main listener and
 * finishes the screen.
 */
package com.evrazo.aos_zena2d_sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrazo.aos_zena2d_sdk.listener.IListenerZena2d;

import org.json.JSONObject;

/**
 * The ad screens' Activity. While it lives it is Zena2d's sub activity, so Zena2d does not launch
 * the stored intent again; onClose drops both and reports onClose(product, medID).
 */
public abstract class AdView extends Activity {

    /**
     * Set by each subclass constructor and sent with every close callback and server report from
     * this screen.
     */
    protected int product;
    protected String medID;
    protected boolean isEth;
    protected JSONObject bidInfo;

    protected AdView(int product) {
        this.product = product;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        medID = intent.getStringExtra("medID");
        // Defaults to false, so without the extra addMarks adds only the zena mark.
        isEth = intent.getBooleanExtra("isEth", false);
        // Null when the extra is missing or is not a JSON object; Util's JSON helpers then give ""
        // or empty lists, so subclasses still build their views.
        bidInfo = Util.strToJson(intent.getStringExtra("bidInfo"));
        Zena2d.getInstance().setSubActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If another screen has registered itself since, it keeps the slot; only this screen's own
        // registration is cleared.
        if (Zena2d.getInstance().getSubActivity() == this) {
            Zena2d.getInstance().setSubActivity(null);
        }
    }

    @Override
    public void onBackPressed() {
        onClose();
    }

    void onClose() {
        // Both are cleared before the listener is called, so the listener already sees no sub
        // intent or activity.
        Zena2d.getInstance().setSubIntent(null);
        Zena2d.getInstance().setSubActivity(null);

        IListenerZena2d listener = ListenerManager.getInstance().getMainListener();
        if (listener != null) {
            listener.onClose(product, medID);
        }
        finish();
    }

    /*
     * zena 마크는 오른쪽 아래, eth 마크는 그 왼쪽. eth 마크는 isEth 일 때만 만들어 반환한다.
     */
    protected ImageView addMarks(RelativeLayout layout) {
        ImageView zenaMark = Util.getMark(this, R.drawable.zena_48x48);
        // A generated id is needed because the eth mark is placed with LEFT_OF this view.
        zenaMark.setId(Util.getUniqueId());
        // RelativeLayout.LayoutParams takes raw pixels, so the mark is 48 px wide; the height
        // follows the image because getMark sets adjustViewBounds.
        RelativeLayout.LayoutParams zenaParams = new RelativeLayout.LayoutParams(48, RelativeLayout.LayoutParams.WRAP_CONTENT);
        zenaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        zenaParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(zenaMark, zenaParams);

        if (!isEth) {
            return null;
        }
        ImageView ethMark = Util.getMark(this, R.drawable.eth_48x48);
        RelativeLayout.LayoutParams ethParams = new RelativeLayout.LayoutParams(48, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ethParams.addRule(RelativeLayout.LEFT_OF, zenaMark.getId());
        ethParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(ethMark, ethParams);
        return ethMark;
    }

    /*
     * 닫기 버튼은 오른쪽 위, 누르면 뒤로가기와 같다.
     */
    protected void addCloseButton(RelativeLayout layout) {
        Button close = new Button(this);
        close.setText(R.string.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going through onBackPressed lets Video's override pause and ask before closing
                // instead of closing at once.
                onBackPressed();
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(close, params);
    }
}
