/*
 * An ImageView tied to one BidInfoObj. impression reports that bid as shown to Zena2d once for
 * this view. A touch that lifts inside the view reports a click with its position. onDestroyed
 * drops the drawable so the view no longer holds the image.
 */
package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * One creative file of one bid in the banner's flipper.
 */
@SuppressLint({"AppCompatCustomView", "ViewConstructor"})
public class BannerImageView extends ImageView
{
	private BidInfoObj bidInfoObj;
	private boolean isImpression = false;
	// Reused for every touch so onTouchEvent allocates nothing.
	private Rect hitRect = new Rect();

	BannerImageView(Activity activity, BidInfoObj bidInfoObj)
	{
		super(activity);
		this.bidInfoObj = bidInfoObj;
	}

	BidInfoObj getBidInfoObj()
	{
		return bidInfoObj;
	}

	/**
	 * Sent once for this image, and the bid counts as shown.
	 */
	void impression()
	{
		if (isImpression)
		{
			return;
		}

		isImpression = true;
		// The bid's flag is set too; the early return above checks only this view's flag, not the
		// bid's.
		bidInfoObj.setImpression(true);
		Zena2d.getInstance().adImpression(bidInfoObj.getProduct(), bidInfoObj.getMedID(), bidInfoObj.getBidInfo());
	}

	void onDestroyed()
	{
		setImageDrawable(null);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getActionMasked() == MotionEvent.ACTION_UP)
		{
			getHitRect(hitRect);
			// Only a lift inside the bounds counts; a finger dragged off the view before lifting
			// sends nothing.
			if (Util.isHit(event.getX(), event.getY(), hitRect))
			{
				Zena2d.getInstance().adClick(bidInfoObj.getProduct(), bidInfoObj.getMedID(), bidInfoObj.getBidInfo(), Util.posToStr(event.getX(), event.getY()));
			}
		}

		// Every event is consumed, so the view keeps receiving the gesture through ACTION_UP.
		return true;
	}
}
