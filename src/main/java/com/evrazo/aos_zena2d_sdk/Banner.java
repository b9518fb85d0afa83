/*
 * Shows a rotating strip of ad images in a popup window at the bottom of the activity, with the
 * width taken from Util.getDisplaySizeShort. The constructor builds the popup, a ViewFlipper and a
 * once-per-second timer. Bids arrive later through addBidInfoObj or addBidInfoObjs, which rebuild
 * the flipper's images from each bid's file names. The timer counts seconds while not paused and
 * posts showNext to the UI thread once the rolling interval is reached. The in-animation listener
 * then records the impression, releases the outgoing image and asks Zena2d for another bid when
 * the last image is showing.
 */
package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Banner 
{
	private Activity activity;
	private ViewFlipper flipper;
	/**
	 * Popup and image width in pixels. It stays 0 until checkOrientation runs.
	 */
	private int bannerWidth = 0;
	private Timer timer;
	private TimerTask timerTask;
	private PopupWindow popupWindow;
	/**
	 * Seconds counted toward the next flip. It is seeded from the constructor and read back by
	 * getTimeCount.
	 */
	private int timeCount = 0;
	/**
	 * product and medID are copied from the newest or first bid and passed back to Zena2d.adBid
	 * when more images are needed.
	 */
	private int product = 0;
	/**
	 * When false, onCreate returns at once. onCreate also clears it after its first run, so the
	 * create callback fires at most once per banner.
	 */
	private boolean isCreateMode = true;
	/**
	 * Volatile because the Timer's background thread reads it while onPaused and onResumed write
	 * it from their caller's thread.
	 */
	private volatile boolean isPause = false;
	/**
	 * Mirrors getEth of the first bid in bidInfoObjs and drives ethMark's visibility.
	 */
	private boolean isEth = false;
	private ImageView ethMark;
	private String medID = "";
	private ArrayList<BidInfoObj> bidInfoObjs = new ArrayList<>();

	Banner(Activity activity, int timeCount, boolean isCreateMode)
	{
		this.activity = activity;
		this.timeCount = timeCount;
		this.isCreateMode = isCreateMode;
		// Must run before createView, because setPopupWindow and setResource size their views from
		// bannerWidth.
		checkOrientation();
		createView();
	}

	private void checkOrientation()
	{
		bannerWidth = Util.getDisplaySizeShort(activity);
	}

	private void createView()
	{
		final RelativeLayout layout = new RelativeLayout(activity);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		// The popup is shown before the flipper is added. Views added to the layout afterwards
		// still appear, because the layout is the popup's content view.
		setPopupWindow(layout);
		setBannerFlipper(layout);
		setTimer();
		final ImageView zenaMark = setMarkZena(layout);

		// The eth mark is placed relative to the zena mark once its id is laid out
		zenaMark.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				setMarkEth(layout, zenaMark);
				ethMark.setVisibility(isEth ? View.VISIBLE : View.GONE);
				
				// removeOnGlobalLayoutListener needs API 16 (JELLY_BEAN). Below that level the
				// listener stays attached.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					zenaMark.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
	}

	private void setPopupWindow(ViewGroup layout) 
	{
		popupWindow = new PopupWindow(layout, bannerWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Gravity.BOTTOM with zero offsets puts the popup at the bottom centre of the window.
		popupWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
		int flags = activity.getWindow().getAttributes().flags;
		popupWindow.getContentView().setSystemUiVisibility(flags);
		
		try 
		{
			// setWindowLayoutType is reached through reflection and sets the popup to a sub-panel
			// window type. Any failure is only logged, and the popup keeps its default type.
			Method method = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", int.class);
		    method.setAccessible(true);
		    method.invoke(popupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
		} 
		catch (NoSuchMethodException e)
		{
			 Log.d(Config.LOG_TAG, e.getLocalizedMessage());
		}
		catch (IllegalAccessException e)
		{
			Log.d(Config.LOG_TAG, e.getLocalizedMessage());
		}
		catch (InvocationTargetException e)
		{
			Log.d(Config.LOG_TAG, e.getLocalizedMessage());
		}
	}

	@SuppressLint("ResourceType")
	private void setBannerFlipper(ViewGroup layout)
	{
		// The in-animation slides from one full width to the right into place, and the
		// out-animation slides one width to the left, so images move right to left. Both use the
		// configured duration, 1000 ms by default.
		Animation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		inAnimation.setDuration(Config.getBannerRollingDuration()); 
		
		Animation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		outAnimation.setDuration(Config.getBannerRollingDuration()); 
		
		flipper = new ViewFlipper(activity);
		flipper.setInAnimation(inAnimation);
		flipper.setOutAnimation(outAnimation);
		
		// The listener is attached only to the in-animation, so it runs once per flip for the
		// incoming image.
		flipper.getInAnimation().setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) 
			{
				// At animation start, getDisplayedChild already points at the incoming image.
				impressionImageView(flipper.getDisplayedChild());
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The previous image is at displayedChild-1. On wrapping back to child 0 this
				// gives -1, and unCountImageView ignores it. For example, with three children,
				// flipping from 2 to 0 passes -1.
				unCountImageView(flipper.getDisplayedChild()-1);
				nextReady();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
        });
		
		layout.addView(flipper);
	}

	private ImageView setMarkZena(ViewGroup layout)
	{
		// The mark gets a fresh id so ethMark can be placed LEFT_OF it. It is pinned to the right
		// edge with a width of 48 pixels.
		ImageView zenaMark = Util.getMark(activity, R.drawable.zena_48x48);
		zenaMark.setId(Util.getUniqueId());
		layout.addView(zenaMark);
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) zenaMark.getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.width = 48;
		
		return zenaMark;
	}

	private void setMarkEth(ViewGroup layout, View zenaMark)
	{
		// The eth mark is stored in the ethMark field. Its visibility is set by the layout
		// listener and later by onCreate and unCountImageView.
		ethMark = Util.getMark(activity, R.drawable.eth_48x48);
		layout.addView(ethMark);
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ethMark.getLayoutParams();
		layoutParams.addRule(RelativeLayout.LEFT_OF, zenaMark.getId());
		layoutParams.width = 48;
	}

	private void setTimer()
	{
		// Converts the interval in milliseconds into whole timer ticks. The default 60000 gives
		// 60, so a flip comes after 60 one-second ticks. Any interval under 1000 gives 0, and the
		// banner then flips on every tick.
		final int time = (Config.getBannerRollingInterval()/1000);
		// The timer runs as a daemon thread. It waits 1 s, then ticks every 1 s.
		timer = new Timer(true);
		timerTask = new TimerTask() 
		{
			@Override
			public void run()
			{
				if(!isPause)
				{
					timeCount++;
					
					if(time <= timeCount)
					{
						timeCount = 0;
						
						// The counter resets even when fewer than two images exist, because a
						// single image is never flipped.
						if(flipper != null && 1 < flipper.getChildCount())
						{
							// Posts through Zena2d's client activity rather than this.activity.
							Zena2d.getInstance().getClientActivity().runOnUiThread(new Runnable() 
							{
								@Override
								public void run()
								{
									// The banner may have been destroyed since this was posted.
									if(flipper != null)
									{
										flipper.showNext();
									}
								}
						    });
						}
					}
				}
			}
		};
		timer.schedule(timerTask, 1000, 1000);
	}

	private void impressionImageView(int position)
	{
		// The cast holds because addImageView adds only BannerImageView children.
		BannerImageView imageView = (BannerImageView) flipper.getChildAt(position);
		imageView.impression();
	}

	private void unCountImageView(int position)
	{
		if(position < 0)
		{
			return;
		}
		
		BannerImageView imageView = (BannerImageView) flipper.getChildAt(position);
		BidInfoObj bidInfoObj = imageView.getBidInfoObj();
		
		// When minusLoadCount returns true, the bid is dropped from bidInfoObjs. The eth flag
		// below is then re-read from the new first bid.
		if(bidInfoObj.minusLoadCount())
		{
			bidInfoObjs.remove(bidInfoObj);
		}
		
		imageView.onDestroyed();
		
		isEth = bidInfoObjs.get(0).getEth();

		if(ethMark != null)
		{
			ethMark.setVisibility(isEth ? View.VISIBLE : View.GONE);
		}
	}

	private void nextReady()
	{
		// Requests a new bid only while the last child is displayed. A banner with one image
		// therefore requests right after initFlipper.
		if(flipper.getDisplayedChild() != (flipper.getChildCount() - 1))
		{
			return;
		}
		
		Zena2d.getInstance().adBid(product, medID, true);
	}

	void addBidInfoObj(BidInfoObj bidInfoObj)
	{
		// Appends the bid, then rebuilds every image from the whole list.
		medID = bidInfoObj.getMedID();
		product = bidInfoObj.getProduct();
		bidInfoObjs.add(bidInfoObj);
		initFlipper();
	}
    
	void addBidInfoObjs(ArrayList<BidInfoObj> bidInfoObjs)
	{
		medID = bidInfoObjs.get(0).getMedID();
		product = bidInfoObjs.get(0).getProduct();
		// Stores the caller's list itself, not a copy. Later removals in unCountImageView change
		// the caller's list too.
		this.bidInfoObjs = bidInfoObjs;
		initFlipper();
	}
    
	private void initFlipper()
	{
		// All images are rebuilt from bidInfoObjs on every call. nextReady and onCreate then run
		// against the new children.
		flipper.removeAllViews();

		for(final BidInfoObj bidInfoObj : bidInfoObjs)
		{
			createImageView(bidInfoObj);
		}
		
		nextReady();
		onCreate();
	}

	private void createImageView(BidInfoObj bidInfoObj) 
	{
		ArrayList<String> fileNames = bidInfoObj.getFileNames();
		
		if(fileNames == null)
		{
			return;
		}
		
		int loadCount = bidInfoObj.getLoadCount();
		// Only the last loadCount file names are used. With 5 names and loadCount 2, indices 3 and
		// 4 are used. If loadCount exceeds the size, the start index is negative and the 0 <=
		// index test ends the loop at once. Files that FileManager cannot find are skipped.
		int startIndex = fileNames.size() - loadCount;
		int finishIndex = fileNames.size();
		
		for(int index=startIndex; index<finishIndex && 0 <= index && fileNames.size() > index; index++)
		{
			File file = FileManager.getFile(fileNames.get(index));

			if(file != null)
			{
				ImageView imageView = addImageView(bidInfoObj);
				setResource(imageView, file);
			}
		}
	}

	private ImageView addImageView(BidInfoObj bidInfoObj) 
	{
		BannerImageView imageView = new BannerImageView(activity, bidInfoObj);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setAdjustViewBounds(true);
		flipper.addView(imageView);
		return imageView;
	}

	private void setResource(ImageView imageView, File file)
	{
		imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.getLayoutParams().width = bannerWidth;
		// Height is one sixth of the width by integer division. For example, 1080 gives 180.
		imageView.getLayoutParams().height = (bannerWidth/6);
	}

	private void onCreate()
	{
		if(!isCreateMode)
		{
			return;
		}
		
		isCreateMode = false;
		isEth = bidInfoObjs.get(0).getEth();
		
		if(ethMark != null)
		{
			ethMark.setVisibility(isEth ? View.VISIBLE : View.GONE);
		}
		
		impressionImageView(flipper.getDisplayedChild());
		// Reports success for this product with an empty message to the main listener.
		ListenerManager.getInstance().getMainListener().onCreate(product, true, "");
	}

	ArrayList<BidInfoObj> getBidInfoObjs()
	{
		return bidInfoObjs;
	}

	String getMedID()
	{
		return medID;
	}
	
	int getTimeCount()
	{
		return timeCount;
	}

	void onResumed() 
	{
		Log.d(Config.LOG_TAG, "bannerResumed");
		isPause = false;
	}
	
	void onPaused()
	{
		Log.d(Config.LOG_TAG, "bannerPaused");
		isPause = true;
	}

	void onDestroyed() 
	{
		// Cancels the timer, clears the flipper and dismisses the popup, then nulls the fields.
		// The UI runnable checks flipper for null, so a flip posted before this call does nothing.
		if(timer != null)
		{
			timer.cancel();
		}
		
		if(timerTask != null)
		{
			timerTask.cancel();
		}
		
		if(flipper != null)
		{
			flipper.setAutoStart(false);
			flipper.clearAnimation();
			flipper.removeAllViews();
		}
		
		if(popupWindow != null)
		{
			popupWindow.dismiss();
		}
	
		timer = null;
		timerTask = null;
		flipper = null;
		popupWindow = null;
	}
}
