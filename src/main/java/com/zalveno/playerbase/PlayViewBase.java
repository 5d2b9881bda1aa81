/*
 * Hosts a video output surface in a FrameLayout that is placed over an anchor view inside the
 * activity's content frame, and drives a lazily created PlayController. The constructors pick a
 * TextureView on KitKat or later unless a SurfaceView is forced, and the surface callbacks hand
 * the resulting Surface or SurfaceHolder to the controller. attachToActivity must run before the
 * view can follow the anchor: a global layout listener then keeps its margins and size in step,
 * and toggleFullScreen swaps those bounds for the whole content area. Activity pause and resume,
 * Home presses and window detach lead into turnOff, turnScreenOff and turnScreenOn, which share
 * static state across all instances.
 */
package com.zalveno.playerbase;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zalveno.appbase.utils.HomeWatcher;
import com.zalveno.playerbase.utils.Log;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class PlayViewBase extends FrameLayout implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener, HomeWatcher.OnHomePressedListener {

	/**
	 * Started when this view is attached to a window and stopped on detach, so Home presses call
	 * turnOff only while the view is on screen.
	 */
	private HomeWatcher homeWatcher;

	/**
	 * View whose window position and measured size this view copies while windowed. Null means not
	 * attached, and toggleFullScreen then returns false.
	 */
	private View anchorView;

	/**
	 * Used to find android.R.id.content, both to add this view in attachToActivity and to remove
	 * it in detach.
	 */
	private Activity activity;

	/**
	 * Set only by the constructor that takes it. True turns off both TextureView use and
	 * screen-off support.
	 */
	private boolean forceSurfaceView = false;
	private TextureView textureView;
	/**
	 * Set when the texture becomes available and cleared by turnOff. Whether it is null decides
	 * what onSurfaceTextureDestroyed returns and gates the clean-up in turnScreenOn.
	 */
	private SurfaceTexture surfaceTexture = null;
	private SurfaceView surfaceView;
	/**
	 * Package-visible and also writable through setFullScreen, which changes no layout.
	 */
	boolean fullScreen = false;
	private OnToggleFullScreenListener fullScreenListener;
	private PlayController playController;
	private PlayMaskBase playMask;
	/**
	 * Cached windowed size of the mask, or of this view when there is no mask; 0 means not cached
	 * yet. Nothing here resets them to 0 once set.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;
	/**
	 * Child of the content frame with id R.id.root, hidden while in full screen and shown again on
	 * return.
	 */
	private FrameLayout rootLayout;

	/**
	 * These statics are shared by every instance, so a turnOff on one view clears
	 * globalPlayController for all of them.
	 */
	private static boolean screenTurnedOff;
	private static SurfaceTexture globalSurfaceTexture;
	private static IPlayController globalPlayController;


	/**
	 * Non-null only after turnScreenOff on a device that supports screen-off, and until a later
	 * turnOff or a qualifying turnScreenOn clears it.
	 */
	public static IPlayController getGlobalPlayController() {
		return globalPlayController;
	}

	public static SurfaceTexture getGlobalSurfaceTexture() {
		return globalSurfaceTexture;
	}

	public interface OnToggleFullScreenListener {
		public void onFullScreenToggled(boolean fullScreen);
	}
	
	/**
	 * Registered on the anchor's view tree in attachToActivity and removed in detach.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			// Skipped until this view has a parent. It is also skipped in full screen, where the
			// MATCH_PARENT bounds must not be overwritten with the anchor's.
			if (null == getParent())
				return;
			if (fullScreen)
				return;

			// The cast holds because attachToActivity adds this view to the content FrameLayout.
			FrameLayout.LayoutParams llp = (LayoutParams) getLayoutParams();
			int[] location = new int[2];
			anchorView.getLocationInWindow(location);
			// Re-laying out with unchanged bounds would start another layout pass, forever.
			if (llp.leftMargin == location[0] && llp.topMargin == location[1]
					&& llp.width == anchorView.getMeasuredWidth()
					&& llp.height == anchorView.getMeasuredHeight())
				return;
			llp.leftMargin = location[0];
			llp.topMargin = location[1];
			llp.width = anchorView.getMeasuredWidth();
			llp.height = anchorView.getMeasuredHeight();
			setLayoutParams(llp);
		}

	};

	/**
	 * Records the windowed size just before going full screen, while the mask still has it. For
	 * example, a 640x360 mask is cached, so returning to windowed mode lays the video out at 360
	 * high even though the mask was full size in between.
	 */
	private void cacheMaskSize() {
		if (0 == videoHeight || 0 == videoWidth) {
			videoHeight = null != playMask ? playMask.getHeight() : getHeight();
			videoWidth = null != playMask ? playMask.getWidth() : getWidth();
		}
	}

	private void setRootVisibility(int visible) {
		if (rootLayout != null) {
			rootLayout.setVisibility(visible);
		}
	}

	public PlayViewBase(Context context) {
		super(context);
		initView(context);
	}

	public PlayViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PlayViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public PlayViewBase(Context context, boolean forceSurfaceView) {
		super(context);
		// Must be assigned before initView, because supportsTextureView reads it there.
		this.forceSurfaceView = forceSurfaceView;
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initView(Context context) {

		homeWatcher = new HomeWatcher(context);
		homeWatcher.setOnHomePressedListener(this);

		FrameLayout.LayoutParams layoutParams;
		View child;
		// The TextureView path registers this view as the texture listener. The SurfaceView path
		// registers as the holder callback and also keeps the screen on, which the TextureView
		// path does not.
		if (supportsTextureView()) {
			Log.i("PlayViewBase", "init(). We are using TextureView.");
			textureView = new TextureView(context);
			textureView.setSurfaceTextureListener(this);

			layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			child = textureView;
		} else {
			Log.i("PlayViewBase", "init(). We are using SurfaceView.");
			surfaceView = new SurfaceView(context);
			surfaceView.getHolder().addCallback(this);
			surfaceView.getHolder().setKeepScreenOn(true);
			surfaceView.getHolder().setSizeFromLayout();

			layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			child = surfaceView;
		}
		// Index 0 keeps the surface beneath the mask view that attachToActivity adds later.
		addView(child, 0, layoutParams);
	}

	@Override
	public void onHomePressed() {
		Log.i("PlayViewBase", "onHomePressed");
		// Pressing Home fully releases playback rather than suspending it as a pause does.
		turnOff();
	}

	@Override
	public void onHomeLongPressed() {
		Log.i("PlayViewBase", "onHomeLongPressed");
	}

	public void onActivityDestroy(Activity activity) {
		// Calls getPlayController, so a controller is created even if none existed yet.
		getPlayController().stop();
	}

	/**
	 * There are three cases. A finishing activity calls turnOff. A paused activity on a device
	 * that supports screen-off only suspends through turnScreenOff. Any other pause calls turnOff.
	 */
	public void onActivityPause(Activity activity) {
		boolean isFinishing = activity.isFinishing();
		String message = "turnOff onActivityPause";
		if (isFinishing) {
			message = "turnOff onActivityPause isFinishing==true";
		} else if (supportsScreenOff()) {
			message = "turnScreenOff onActivityPause";
			Log.i("PlayViewBase", message);
			turnScreenOff();
			return;
		}
		Log.i("PlayViewBase", message);
		turnOff();
	}

	/**
	 * The branches mirror onActivityPause: a suspended controller is resumed, while a released one
	 * must reload from playInfo. playInfo is used only in the second branch.
	 */
	public void onActivityResume(Activity activity, IPlayInfo playInfo) {
		if (supportsScreenOff()) {
			Log.i("PlayViewBase", "turnScreenOn onActivityResume");
			turnScreenOn();
		} else {
			playWithInfo(playInfo);
		}
	}

	public void attachToActivity(View anchorView, Activity activity) {

		// Attaching again first detaches from the previous anchor. A null anchor leaves this view
		// detached but still records the activity.
		if (null != this.anchorView) {
			// already attached
			this.detach();
		}

		this.anchorView = anchorView;
		this.activity = activity;
		if (null == this.anchorView)
			return;
		this.anchorView.getViewTreeObserver().addOnGlobalLayoutListener(
				globalLayoutListener);

		if (null != activity) {
			FrameLayout rootView = (FrameLayout) activity
					.findViewById(android.R.id.content);
			// Uses the anchor's measured size at call time. If the anchor is not measured yet this
			// gives 0x0, which the layout listener corrects on the next pass.
			FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
					anchorView.getMeasuredWidth(),
					anchorView.getMeasuredHeight());
			int[] location = new int[2];
			anchorView.getLocationInWindow(location);
			llp.leftMargin = location[0];
			llp.topMargin = location[1];
			// Adds this view only when the content frame does not already hold a view with this
			// view's id.
			View view = rootView.findViewById(getId());
			if (view == null) {
				android.util.Log.d("PlayViewBase", "this is null");
				rootView.addView(this, rootView.getChildCount(), llp);
				// Scans every child, so the last child with id R.id.root wins.
				for (int i = 0; i < rootView.getChildCount(); ++i) {
					if (rootView.getChildAt(i).getId() == R.id.root) {
						rootLayout = (FrameLayout) rootView.getChildAt(i);
					}
				}
			}
		}

		// A new mask is created on every attach, and its view is built around this view's
		// controller.
		playMask = createPlayMask();
		if (null != playMask) {
			addView(playMask.createView(getPlayController(), null),
					new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
		}
	}

	public abstract boolean onError(ErrorType errType, int providerId,
			String description);

	public abstract boolean onPlaybackComplete();

	public abstract PlayMaskBase createPlayMask();

	/**
	 * Returns true when a paused controller is simply resumed. Otherwise the info loads
	 * asynchronously and the method returns false. The callback drops the result if the hosting
	 * activity is finishing or loading failed. On success it shows this view and hands the info to
	 * the controller.
	 */
	public boolean playWithInfo(IPlayInfo playInfo) {
		boolean playDirectly = false;
		if (getPlayController().isPaused()) {
			playDirectly = true;
			getPlayController().play(true);
		} else {
			playDirectly = false;
			playInfo.load(new IPlayInfo.IPlayInfoCallback() {

				@Override
				public void onInfoLoaded(IPlayInfo info, boolean result,
										 ErrorType errType, String description) {
					if (getContext() instanceof Activity
							&& ((Activity) getContext()).isFinishing()) {
						Log.w("PlayViewBase",
								" onPlayDataFetched activity is finishing()...");
						return;
					}
					if( result&& info!= null){
						setVisibility(View.VISIBLE);
						getPlayController().setPlayInfo(info, false);
					}
				}
			}, true);
		}
		return playDirectly;
	}

	public boolean supportsTextureView() {
		// Both checks share one condition, so screen-off support always matches TextureView use.
		return (!forceSurfaceView) && Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT;
	}

	public boolean supportsScreenOff() {
		return (!forceSurfaceView) && Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT;
	}

	/**
	 * This local videoWidth and videoHeight shadow the fields. In windowed mode the height comes
	 * from the cached mask size, in full screen from the display. The width is then derived from
	 * the height. For example, with a height of 720, mode 2 gives 720/9*16 = 1280 and any mode
	 * other than 0 or 2 gives 960. Mode 0 keeps the video's aspect, height/videoHeight*videoWidth,
	 * so a 1920x1080 video at a height of 720 gives 1280.
	 */
	protected void updateVideoLayout() {
		if(getPlayController() == null)
			return;
		int displayMode = getPlayController().getAspectMode();
		float width = getPlayController().getVideoWidth()*1.0f;
		float height = getPlayController().getVideoHeight()*1.0f;
		// Requires the view's context to be an Activity; the display size is the full-screen
		// default.
		int videoWidth = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
		int videoHeight = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getHeight();
		if(!fullScreen){
			if (0 != this.videoWidth && 0 != this.videoHeight) {
				videoWidth = this.videoWidth ;
				videoHeight = this.videoHeight;
			} else {
				videoHeight = null != playMask ? playMask.getHeight() : getHeight();
				videoWidth = null != playMask ? playMask.getWidth() : getWidth();
				this.videoWidth = videoWidth;
				this.videoHeight = videoHeight;
			}
		}
		// mode 0 scales by the video size, mode 2 forces 16:9, any other mode 4:3
		if(displayMode == 0){
			// For mode 0 with an unknown video size, the width stays at the display or cached
			// width.
			if (0 != width && 0 != height) {
				videoWidth = (int) (videoHeight / height * width);
			}
		}else{
			if (2 == displayMode) {
				videoWidth = (int) (videoHeight / 9.0f * 16.0f);
			}else{
				videoWidth = (int) (videoHeight / 3.0f * 4.0f);
			}
		}

		// Exactly one of the two surfaces exists, depending on which branch initView took.
		ViewGroup.LayoutParams layoutParams= textureView!=null?textureView.getLayoutParams(): surfaceView.getLayoutParams();
		layoutParams.width = videoWidth;
		layoutParams.height = videoHeight;
		if(surfaceView!=null)
			surfaceView.setLayoutParams(layoutParams);
		else
			textureView.setLayoutParams(layoutParams);
	}

	public PlayController getPlayController() {
		// Creates the controller on first use, as an anonymous subclass that keeps the aspect mode
		// in its own field starting at 0 and relays size events into updateVideoLayout. Errors and
		// completion both clear screenTurnedOff before delegating to the abstract onError and
		// onPlaybackComplete.
		if (null == playController) {
			playController = new PlayController(getContext()) {
				int displayMode = 0;

				@Override
				public void onPrepared(MediaPlayer mp) {
					super.onPrepared(mp);

					// Once the windowed size is cached, prepare no longer relays out;
					// onVideoSizeChanged still does.
					if (0 == PlayViewBase.this.videoWidth || 0 == PlayViewBase.this.videoHeight) {
						updateVideoLayout();
					}
				}

				@Override
				public boolean onPlayError(ErrorType errType, int providerId, String description) {
					screenTurnedOff = false;
					return PlayViewBase.this.onError(errType, providerId, description);
				}

				@Override
				public void setAspectMode(int displayMode) {
					this.displayMode = displayMode;
					updateVideoLayout();
				}

				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					super.onVideoSizeChanged(mp, width, height);
					updateVideoLayout();
				}

				@Override
				public int getAspectMode() {
					return displayMode;
				}

				@Override
				public boolean hasNextSource() {
					screenTurnedOff = false;
					return PlayViewBase.this.onPlaybackComplete();
				}

			};
			// Attached once, when the controller is first created.
			playController.addPlayObserver(new PlayLogBase("EmbededPlayLog"));
		}

		return playController;
	}

	public PlayMaskBase getPlayMask() {
		return playMask;
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	public TextureView getTextureView() {
		return textureView;
	}

	/**
	 * Releases the controller and mask and clears the shared controller and the local texture, so
	 * a later onSurfaceTextureDestroyed returns true.
	 */
	public void turnOff() {
		Log.i("PlayViewBase", "turnOff()");
		getPlayController().release();
		if (playMask != null) {
			playMask.release();
		}
		globalPlayController = null;
		surfaceTexture = null;
		screenTurnedOff = false;
	}

	public void pausePlayback(){
		getPlayController().pause();
	}

	public void resumePlayback(){
		setVisibility(View.VISIBLE);
		getPlayController().resume();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void turnScreenOn() {
		setVisibility(View.VISIBLE);
		getPlayController().play(true);
		if (screenTurnedOff && supportsScreenOff() && surfaceTexture != null) {
			Log.i("PlayViewBase", "turnScreenOn()");
			globalPlayController = null;
		}
	}

	public void turnScreenOff() {
		// Suspends rather than releases, and on screen-off-capable devices publishes the
		// controller through getGlobalPlayController.
		getPlayController().suspend();
		screenTurnedOff = true;
		if (screenTurnedOff && supportsScreenOff()) {
			Log.i("PlayViewBase", "turnScreenOff()");
			globalPlayController = getPlayController();
		}
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void detach() {

		if (null != anchorView) {
			// The listener is removed only on Jelly Bean or later, because the removal method does
			// not exist before that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(
						globalLayoutListener);
			anchorView = null;
		}
		// Restores the root layout hidden by full screen before clearing the flag.
		if (fullScreen)
			setRootVisibility(View.VISIBLE);
		fullScreen = false;
		if (null != activity) {
			FrameLayout fl = (FrameLayout) activity
					.findViewById(android.R.id.content);
			fl.removeView(this);
		}
		if (null != playMask) {
			this.removeView(playMask);
			playMask.release();
		}
	}

	public boolean toggleFullScreen() {
		if(null == anchorView)
			return false;
		// Leaving full screen copies the anchor's bounds back. Entering caches the windowed size
		// first, then fills the parent with zero margins.
		FrameLayout.LayoutParams llp = (LayoutParams) getLayoutParams();
		if (fullScreen) {
			int[] location = new int[2];
			anchorView.getLocationInWindow(location);
			llp.leftMargin = location[0];
			llp.topMargin = location[1];
			llp.width = anchorView.getMeasuredWidth();
			llp.height = anchorView.getMeasuredHeight();
			// Leaving full screen restarts playback whenever it is not playing, including when
			// paused.
			if(!getPlayController().isPlaying()){
				getPlayController().play(true);
			}
			fullScreen = false;
		} else {
			cacheMaskSize();
			llp.width = LayoutParams.MATCH_PARENT;
			llp.height = LayoutParams.MATCH_PARENT;
			llp.setMargins(0, 0, 0, 0);
			// Entering full screen starts playback only when it is neither playing nor paused, so
			// a paused video stays paused.
			if(!getPlayController().isPlaying() && !getPlayController().isPaused()){
				getPlayController().play(true);
			}
			fullScreen = true;
		}
		setLayoutParams(llp);
	    updateVideoLayout();
		if (fullScreen) {
			setFocusable(true);
			requestFocus();
			setRootVisibility(View.GONE);
			// The mask type is switched in a later message on the UI thread, after the new layout
			// params and video layout have been requested.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (null != playMask)
						playMask.setMaskType(IPlayMask.MaskType.MASK_TYPE_FULLSCREEN);
				}
			}, 1);
		} else {
			clearFocus();
			setFocusable(false);
			setRootVisibility(View.VISIBLE);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (null != playMask)
						playMask.setMaskType(IPlayMask.MaskType.MASK_TYPE_WINDOW);
				}
			},1);
		}
		if (fullScreenListener != null) {
			fullScreenListener.onFullScreenToggled(fullScreen);
		}
		return fullScreen;
	}

	@Override
	protected void onAttachedToWindow() {
		Log.i("PlayViewBase", "onAttachedToWindow()");

		homeWatcher.startWatch();

		super.onAttachedToWindow();
	}

	/**
	 * Leaving the window releases the engine through turnScreenOff but does not exit the
	 * controller.
	 */
	@Override
	protected void onDetachedFromWindow() {
		Log.i("PlayViewBase", "onDetachedFromWindow()");

		homeWatcher.stopWatch();

		super.onDetachedFromWindow();

		// Runs after the superclass detach and suspends playback whenever the view leaves a
		// window.
		turnScreenOff();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		Log.i("PlayViewBase", "onSurfaceTextureAvailable");

		// The texture is stored both per view and statically. The view is hidden until
		// playWithInfo, resumePlayback or turnScreenOn makes it visible.
		Surface s = new Surface(surface);
		getPlayController().setSurface(s);
		surfaceTexture = surface;
		globalSurfaceTexture = surface;

		setVisibility(View.GONE);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Return true here means you need to release the SurfaceTexture
		// immediately.
		// Otherwise, return false and later release it by your own.
		Log.i("PlayViewBase", "onSurfaceTextureDestroyed, " + (globalSurfaceTexture == null));
		// Takes the surface away from the controller before the texture goes away.
		getPlayController().setSurface((Surface)null);
		// Returns false while this view still holds the texture, so the system keeps it alive.
		// After turnOff clears surfaceTexture, the system releases it.
		return surfaceTexture == null;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		Log.i("PlayViewBase", "onSurfaceTextureSizeChanged");
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/**
	 * Only sets the flag: no layout change, no root visibility change and no listener call, unlike
	 * toggleFullScreen.
	 */
	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public void setOnToggleFullScreenListener(
			OnToggleFullScreenListener listener) {
		this.fullScreenListener = listener;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i("PlayViewBase", "surfaceChanged");
		getPlayController().getVideoWidth();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("PlayViewBase", "surfaceCreated");

		// Mirrors onSurfaceTextureAvailable for the SurfaceView path: the holder goes to the
		// controller and the view is hidden.
		getPlayController().setDisplay(holder);
		setVisibility(View.GONE);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// after we return from this we can't use the surface any more
		Log.i("PlayViewBase", "surfaceDestroyed");
		getPlayController().setDisplay((SurfaceHolder) null);
	}
}
