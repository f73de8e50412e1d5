/*
 * Full-screen interstitial overlay built on the image holder. Its sizes live in static arrays
 * shared by all instances and are set through the static setters; onLayout uses them to centre the
 * ad, shrink it when it is too large and place the close button at its top right. show adds a
 * wrapping container to the window manager once the images are showing. updateVisibility either
 * starts the hide animation or removes the overlay at once, depending on closable. Static flags
 * record whether the container is attached and the display state.
 */
package net.talveren.android.tracker.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.talveren.android.tracker.GreeServiceTracker;
import net.talveren.android.tracker.common.InterstitialListener;

public final class InterstitialView extends ImageHolder {

	/**
	 * Ad size in density-independent units, 300 by 300 until a setter changes it; it is read both
	 * in the constructor and in onLayout.
	 */
	private static int[] adSize;
	private static int[] buttonSize;
	private static int[] frameSize;
	private static int[] frameOffset;
	private static boolean isAdded;
	
	/**
	 * Set to 0 on construction, 1 after show, 3 when the hide animation starts and -1 after
	 * removal.
	 */
	public static int displayState;
	public static boolean isShown;
	
	static {
		isShown = true;
		InterstitialView.adSize = new int[] {300, 300};
		InterstitialView.buttonSize = new int[] {0, 0};
		InterstitialView.frameOffset = new int[] {0, 0};
		InterstitialView.frameSize = new int[] {0, 0};
	}
	
	protected static void setAdWidth(final int width)
	{
		InterstitialView.adSize[0] = width;
	}

	protected static void setFrameOffset(final int[] offset)
	{
		frameOffset[0] = offset[0];
		frameOffset[1] = offset[1];
	}
	protected static void setAdHeight(final int height)
	{
		InterstitialView.adSize[1] = height;
	}
	protected static void setButtonWidth(final int width)
	{
		InterstitialView.buttonSize[0] = width;
	}
	protected static void setButtonHeight(final int height)
	{
		InterstitialView.buttonSize[1] = height;
	}	
	protected static void setFrameWidth(final int width)
	{
		InterstitialView.frameSize[0] = width;
	}
	protected static void setFrameHeight(final int height)
	{
		InterstitialView.frameSize[1] = height;
	}
	
	/**
	 * Builds a black rectangle the size of the display with the given alpha, where 0 is fully
	 * transparent; the MATCH_PARENT placeholders are always replaced by the measured size. It
	 * needs the tracker's activity to be set.
	 */
	static Drawable createBackground(int alpha) 
	{
		int[] size = {LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT};
		
		@SuppressWarnings("deprecation")
		final Activity activity = GreeServiceTracker.getInstance().getActivity();
		
		// Display.getSize exists from API 13, so ICE_CREAM_SANDWICH and later use it, and older
		// versions fall back to the deprecated width and height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
		{
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point size_point = new Point();
			display.getSize(size_point);
			size[0] = size_point.x;
			size[1] = size_point.y;
		}
		else 
		{
			Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			size[0] = display.getWidth();
			size[1] = display.getHeight();
		}
		
		ShapeDrawable background = new ShapeDrawable(new RectShape());
		background.setBounds( 0, 0, size[0], size[1] );
		
		Paint paint = background.getPaint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.FILL);
		paint.setAlpha(alpha);
		
		return background;
	}
	
	public static boolean isAdded()
	{
		return isAdded;
	}
	
	public static int getDisplayState()
	{
		return displayState;
	}
	
	private ImageView closeButton;
	private TrackerCallback stateListener;
	private RelativeLayout container;
	private boolean closable; 
	private WindowManager windowManager;
	private TrackerListener layoutListener;
	ScaleAnimation hideAnimation;
	ScaleAnimation showAnimation;
	private int timeout = 40000;
	
	public InterstitialView(Context context)
	{
		super(context);
		displayState = 0;
		ButtonAnimationListener listener = new ButtonAnimationListener(this);
		this.closable = true;
		DisplayMetrics metrics = GreeServiceTracker.getInstance().getContext().getResources().getDisplayMetrics();
		// The pivot is given in absolute pixels at the screen centre: the show animation grows the
		// view from 0 to full size around it in 300 ms, and the hide animation shrinks it back in
		// 200 ms.
		this.showAnimation = new ScaleAnimation(0, 1, 0, 1, metrics.widthPixels / 2, metrics.heightPixels / 2);
		this.hideAnimation = new ScaleAnimation(1, 0, 1, 0, metrics.widthPixels / 2, metrics.heightPixels / 2);
		this.showAnimation.setDuration(300);
		this.hideAnimation.setDuration(200);
		showAnimation.setAnimationListener(listener);
		hideAnimation.setAnimationListener(listener);
		this.windowManager = (WindowManager) GreeServiceTracker.getInstance().getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			this.setBackground(createBackground(0));
		} 
		else
		{
			@SuppressWarnings("deprecation")
			Drawable drawable = createBackground(0);
			this.setBackgroundDrawable(drawable);
		}
		
		InterstitialView.isAdded = false;
		this.stateListener = new InterstitialStateListener(this);
		this.layoutListener = new InterstitialLayoutListener(this);
		this.closeButton = new ImageView(context);
		this.closeButton.setLayoutParams(imageView.getLayoutParams()); 
		
		this.closeButton.setOnClickListener(new CloseClickListener(this));
		this.addView(this.closeButton);
		// The view sits inside this container, and the container, not the view, is what goes into
		// the window manager.
		this.container = new RelativeLayout(context);
		this.container.addView(this);
		
	}
	
	public final void setImage(final Bitmap bitmap)
	{
		closeButton.setImageBitmap(bitmap);
	} 
	
	@Override
	protected final int getAdWidth()
	{
		return InterstitialView.adSize[0];
	}
	
	@Override
	protected final int getAdHeight()
	{
		return InterstitialView.adSize[1];
	}
	
	/**
	 * If the images are not showing, the tasks are cancelled first. With nothing attached, the
	 * method stops there. Otherwise, if closable, the tracker's interstitial gets a transparent
	 * background and plays the hide animation; if not, it is removed at once.
	 */
	public final void updateVisibility()
	{
		if (!isShowing())
			cancelAll();

		if (!InterstitialView.isAdded)
			return; 

		// Acts on the interstitial registered with the tracker, which may differ from this
		// instance.
		final InterstitialView adView = GreeServiceTracker.getInstance().getInterstitial(); 
		if (adView.closable) 
		{ 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				setBackground(createBackground(0));
			} 
			else
			{
				@SuppressWarnings("deprecation")
				Drawable drawable = createBackground(0);
				setBackgroundDrawable(drawable);
			}
			adView.startAnimation(hideAnimation); 
			InterstitialView.isShown = true; 
			InterstitialView.displayState = 3; 
		} 
		else 
		{ 
			adView.removeFromWindow(); 
			InterstitialView.isShown = false; 
			InterstitialView.displayState = -1; 
		} 
	
	}
	
	/**
	 * Succeeds only when the image task reports showing and the container is not yet attached; a
	 * refused window add returns false.
	 */
	public final boolean show()
	{
		if (!isShowing())
			return false;
		
		if (InterstitialView.isAdded)
			return false;

		try {
			// A full-screen, translucent system-alert window that does not take focus.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,  
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,  
						WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,  
						PixelFormat.TRANSLUCENT);
			
			this.windowManager.addView(this.container, params);
			// only a view the window took counts as added
			InterstitialView.isAdded = true;
			
			this.invalidate();
			
			final InterstitialView adView = GreeServiceTracker.getInstance().getInterstitial();
			adView.startAnimation(showAnimation);
			
			InterstitialView.displayState = 1;
		} catch (Exception e) {
			return false;
		}

		return true;
	}
	
	public final void disableClose()
	{
		this.closable = false;
	}
	
	/**
	 * A holder whose images are not showing can always close; while showing, disableClose makes
	 * this false.
	 */
	public final boolean canClose()
	{
		return !isShowing() ? true : this.closable;
	}
	
	/**
	 * True once an ad's images are loaded.
	 */
	public final boolean isReady()
	{
		return ImageHolder.state == 3;
	}
	
	/**
	 * Loads a fresh ad request into this view.
	 */
	public final void open()
	{
		load(new InterstitialListener());
	}
	
	/**
	 * Hides the ad, animated when it can be closed.
	 */
	public final void close()
	{
		if (canClose())
			updateVisibility();
	}
	
	/**
	 * Takes the ad off the screen at once.
	 */
	public final void dismiss()
	{
		// The running request and image load are stopped before the view leaves the window.
		cancelAll();
		removeFromWindow();
		// Dropping the task makes isShowing false, so show is refused until a new load succeeds.
		showTask = null;
		InterstitialView.displayState = -1;
	}
	
	/**
	 * The hide animation has ended: the ad leaves the window.
	 */
	final void onHideFinished()
	{
		dismiss();
	}
	
	final void removeFromWindow() {

		// Cleared before the removal, so the flag is false even when the container was never
		// attached.
		InterstitialView.isAdded = false;
		try {
			// removeViewImmediate throws IllegalArgumentException for a view that is not attached;
			// that case is ignored, so dismiss can run more than once.
			this.windowManager.removeViewImmediate(this.container);
		} catch (IllegalArgumentException e) {
		}
	}
	
	/**
	 * With frame 0, a 720 by 1280 screen and a 600 by 600 ad exceed 75% of the width (540).
	 * x_ratio 1.2 is below y_ratio 2.13, so ratio 540/600 = 0.9 gives a 540 by 540 ad. In a 720 by
	 * 1280 view it sits at left 90 and top 370, and a 40 by 40 button with no offset spans 590 to
	 * 630 across and 370 to 410 down.
	 */
	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {

		final int width = right - left;
		final int height = bottom - top;
		
		int ad_width = getAdWidth();
		int ad_height = getAdHeight();
		int frame_width = InterstitialView.frameSize[0];
		int frame_height = InterstitialView.frameSize[1];

		int screen_width = this.imageView.getRootView().getWidth();
		int screen_height = this.imageView.getRootView().getHeight();

		// shrink the ad so that it fits into 75% of the screen
		if (screen_width * 0.75F < ad_width + frame_width || screen_height * 0.75F < ad_height + frame_height)
		{
			double x_ratio = (double)screen_width / (ad_width + frame_width);
			double y_ratio = (double)screen_height / (ad_height + frame_height);
			
			double ratio;
			
			// The side with the smaller ratio is the tighter one. The scale is 75% of that screen
			// side over the ad size alone, and the frame size is added back unscaled.
			if (x_ratio < y_ratio)
			{
				ratio = screen_width * 0.75F / ad_width;
				ad_width = (int)(ad_width * ratio);
				ad_height = (int)(ad_height * ratio);
			}
			else
			{
				ratio = screen_height * 0.75F / ad_height;
				ad_width = (int)(ad_width * ratio);
				ad_height = (int)(ad_height * ratio);
			}
		}

		// Centres the ad plus frame in this view; r2 is the right edge of that box.
		int l2 = (width - ad_width - frame_width) / 2;
		int t2 = (height - ad_height - frame_height) / 2;
		int r2 = l2 + ad_width + frame_width;

		int diff_height = InterstitialView.buttonSize[1];

		int diff_width = InterstitialView.buttonSize[0];

		this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		this.imageView.layout(l2, t2, l2 + ad_width + frame_width, t2 + ad_height + frame_height);

		// The close button is right-aligned to r2 and top-aligned to t2, then shifted by the frame
		// offset.
		this.closeButton.layout(l2 + ad_width + frame_width - diff_width + InterstitialView.frameOffset[0], 
				t2 + InterstitialView.frameOffset[1],
				r2 + InterstitialView.frameOffset[0], 
				t2 + diff_height + InterstitialView.frameOffset[1]);

		// Re-applies the container's window params after each layout pass.
		this.windowManager.updateViewLayout(this.container, this.container.getLayoutParams());
	
	}

}
