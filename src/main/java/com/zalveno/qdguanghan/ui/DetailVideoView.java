/*
 * Shows a sale item's video preview in a small window, with a row of segment tiles built from the
 * item's SRT subtitle track and a row of product pictures. bindContent fills all of these from one
 * content object and stores it. The later play requests in startPreview, onActivityResumed and
 * onCompletion rebuild play info from that stored content, so bindContent has to run first. The
 * view also observes the activity and the player: it releases picture memory on pause, reloads it
 * on resume, and replays the same content when playback completes.
 */
package com.zalveno.qdguanghan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.zalveno.appbase.activity.IActivityHost;
import com.zalveno.appbase.activity.IActivityObserver;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.IPlayObserver;
import com.zalveno.playerbase.PlayViewBase;
import com.zalveno.playerbase.utils.SubRipParser;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.Settings;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.qdguanghan.player.PlayViewV2;
import com.zalveno.qdguanghan.player.ui.widget.TextFlipView;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.MainPagePlayerMask;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tvui.widget.FocusFrameLayout;
import com.zalveno.tvui.widget.FocusLinearLayout;
import com.zalveno.tvui.widget.RecyclingNetworkImageView;
import com.zalveno.utils.TongJi;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DetailVideoView extends RelativeLayout implements
		IActivityObserver, IPlayObserver {
	private FocusFrameLayout playWindowLayout;
	private RelativeLayout playWindow;
	private FrameLayout playFrame;
	private PlayViewV2 playView;
	private TextFlipView textFlipView;
	private HorizontalScrollView previewSegScroll;
	private FocusLinearLayout previewSegList;
	private LinearLayout previewDetailImage;
	private LinearLayout previewSegImageContainer;
	private Context context;
	private View messageView;
	private GetSaleDetailData.Content content;
	private MainPagePlayerMask playerMask;
	/**
	 * Hides the play-window hint two seconds after the window is selected. It is kept so that a
	 * new selection or a deselection can cancel a hide that is still pending.
	 */
	private Timer hideTimer;
	/**
	 * True once pictures have been requested into the image container, and false after
	 * releaseListImages. onActivityResumed reloads the pictures only while it is false.
	 */
	private boolean imagesLoaded = false;
	public DetailVideoView(Context context) {
		this(context, null);
	}

	public DetailVideoView(Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The view gets activity lifecycle callbacks only when its context is an IActivityHost;
		// otherwise nothing calls the onActivity methods.
		if (context instanceof IActivityHost) {
			((IActivityHost) context).addActivityObserver(this);
		}
		int padding = getResources().getDimensionPixelSize(
				R.dimen.d_56dp);
		int paddingTop = getResources().getDimensionPixelSize(
				R.dimen.d_10dp);
		setPadding(padding, paddingTop, 0, 0);
		inflate(context, R.layout.view_detail_video, this);
		messageView = findViewById(R.id.message_tv);

		playWindowLayout = (FocusFrameLayout) findViewById(R.id.play_window_layout);
		playWindowLayout
				.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
		playWindowLayout.setFocusScale(1f, 1f);
		playWindow = (RelativeLayout) findViewById(R.id.play_window);
		playFrame = (FrameLayout) findViewById(R.id.play_frame);
		playView = new PlayViewV2(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.width = playWindow.getMeasuredWidth();
		params.height = playWindow.getMeasuredHeight();
		playView.setLayoutParams(params);
		playView.setFullScreen(false);
		// Registering as a play observer routes onCompletion here, which is how the preview
		// restarts after it ends.
		playView.getPlayController().addPlayObserver(this);
		playWindowLayout
				.setOnChildViewSelectedListener((view, selected) -> {
					// Only selection of the play window drives the hint; other children of the
					// focus layout are ignored.
					if (view.equals(playWindow)) {
						if (selected) {
							messageView.setVisibility(View.VISIBLE);
							// A pending hide is cancelled first, so reselecting within two seconds
							// restarts the countdown instead of letting the old task hide the hint
							// early.
							cancelHideTimer();
							hideTimer = new Timer();
							hideTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									// TimerTask runs on the Timer's own thread, so the visibility
									// change is posted to the UI thread.
									post(new Runnable() {
										@Override
										public void run() {
											messageView
													.setVisibility(View.GONE);
										}
									});
								}
							}, 2000);
						} else {
							messageView.setVisibility(View.GONE);
							cancelHideTimer();
						}
					}
				});

		textFlipView = (TextFlipView) findViewById(R.id.textFlipView);

		List<TextView> textViews = textFlipView.getTextViews();
		// TextFlipView must expose at least two text views here, or get(1) throws.
		textViews.get(0).setGravity(Gravity.CENTER);
		textViews.get(1).setGravity(Gravity.CENTER);

		previewSegScroll = (HorizontalScrollView) findViewById(R.id.preview_seg_scroll);
		previewSegScroll.setHorizontalScrollBarEnabled(false);
		previewSegScroll.setVerticalScrollBarEnabled(false);
		previewSegScroll.setFocusable(false);
		previewSegList = (FocusLinearLayout) findViewById(R.id.preview_seg_list);
		// Blocking descendant focus keeps focus on the list itself, which reports the selected
		// child through the listener below.
		previewSegList
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		previewSegList
				.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
		previewSegList.setExcludePadding(false);
		previewSegList.setFocusScale(1f, 1f);
		previewSegList
				.setOnChildViewSelectedListener((view, selected) -> {
					if (view == null) {
						return;
					}
					View item = (View) view.getParent();
					// left and right are the item's gaps to the visible edges. With width 1000 and
					// scrollX 1200, an item spanning 1250..1550 has left 50, so the view scrolls
					// to 1550+100-1000 = 650; the item's right edge then lands 100px from the
					// right edge.
					int left = item.getLeft()
							- previewSegScroll.getScrollX();
					int right = previewSegScroll.getWidth()
							- (item.getRight() - previewSegScroll
									.getScrollX());

					// keep the selected segment at least 100px away from either edge
					if (left < 100) {
						previewSegScroll.smoothScrollTo(item.getRight()
								+ 100 - previewSegScroll.getWidth(), 0);
					} else if (right < 100) {
						previewSegScroll
								.smoothScrollTo(item.getLeft() - 100, 0);
					}
				});
		previewDetailImage = (LinearLayout) findViewById(R.id.preview_detail_image);
		previewSegImageContainer = (LinearLayout) findViewById(R.id.preview_seg_image_container);
	}

	/**
	 * Serialises content id, title, SHOP type and the chosen tag code to JSON and passes it to
	 * PlayInfoFactory with the content action string. Every play request calls this again instead
	 * of reusing earlier info.
	 */
	private IPlayInfo createPlayInfo(GetSaleDetailData.Content content) {
		// Chooses the stream tag that matches the rate saved in Settings. When no tag matches,
		// code 0 is passed to the player, which looks tags up by code.
		GetSaleDetailData.Content.TvPlayUrlTags.Tag tag = content.getTvPlayUrlTags() == null ? null
				: content.getTvPlayUrlTags().getTagByRate(new Settings(this.getContext()).getTagRate());
		IPlayInfo info = null;
		JSONObject params = PlayInfoFactory.getInstance().buildParamsJson(
				content.getContentId(), content.getTitle(),
				GetContentListData.Content.ContentType.SHOP, 1,
				tag == null ? 0 : tag.getCode(), 0, "", "", "");
		info = PlayInfoFactory.getInstance().createInfo(getContext(),
				"com.zalveno.action.content",
				params.toString());
		return info;
	}

	/**
	 * Checks only the first tag's first series for a non-empty play URL; later tags and series are
	 * ignored. A null content gives false, so startPreview, resumePreview and pausePreview do
	 * nothing before bindContent.
	 */
	private boolean hasPlayableSeries(GetSaleDetailData.Content content) {
		return (content != null 
				&& content.getTvPlayUrlTags() != null
				&& !content.getTvPlayUrlTags().getTags().isEmpty()
				&& !content.getTvPlayUrlTags().getTags().get(0).getSeries().isEmpty()
				&& !TextUtils.isEmpty(content.getTvPlayUrlTags().getTags().get(0).getSeries().get(0).getPlayUrl()));
	}

	/**
	 * Nulling after cancel makes repeated calls harmless.
	 */
	private void cancelHideTimer() {
		if (hideTimer != null) {
			hideTimer.cancel();
			hideTimer = null;
		}
	}

	/**
	 * Reloads each picture tile from the URL stored on its item view, restoring the images cleared
	 * by releaseListImages without rebuilding the tiles.
	 */
	private void loadListImages() {
		imagesLoaded = true;
		for (int i = 0; i < previewSegImageContainer.getChildCount(); i++) {
			View child = previewSegImageContainer.getChildAt(i);
			if (child instanceof ContentListItemView) {
				ContentListItemView listItemView = (ContentListItemView) child;
				try {
					GlideApp.with(this.getContext())
							.load(listItemView.getImageUrl())
							.apply(new RequestOptions()
									.placeholder(R.drawable.item_default_pic)
									.error(R.drawable.item_default_pic)
									.dontAnimate())
							.into(listItemView.getForegroundView());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clears each tile's Glide request, then empties Glide's shared memory cache, not only the
	 * entries for these tiles.
	 */
	private void releaseListImages() {
		Log.debug("DetailVideoView", "releaseImageView...");
		imagesLoaded = false;
		for (int i = 0; i < previewSegImageContainer.getChildCount(); i++) {
			View child = previewSegImageContainer.getChildAt(i);
			if (child instanceof ContentListItemView) {
				ContentListItemView listItemView = (ContentListItemView) child;
				final android.widget.ImageView imageView = listItemView
						.getForegroundView();
				GlideApp.with(getContext()).clear(imageView);
			}
		}
		try {
			GlideApp.get(getContext()).clearMemory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startPreview() {
		if (hasPlayableSeries(content)) {
			// Starts playback with freshly built play info for the current content.
			playView.playWithInfo(createPlayInfo(content));
		}
	}

	@Override
	public void onActivityCreated(Activity activity) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Before bindContent there is no content, so the player gets no resume call, but the
		// pictures are still reloaded when flagged as unloaded.
		IPlayInfo info = content != null ? createPlayInfo(content) : null;
		if (info != null && playView != null) {
			playView.onActivityResume(activity, info);
		}
		if (!imagesLoaded) {
			loadListImages();
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (playView != null) {
			playView.onActivityDestroy(activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Releasing the pictures sets imagesLoaded to false, which is what makes onActivityResumed
		// load them again.
		releaseListImages();
		if (playView != null) {
			playView.onActivityPause(activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (playView != null) {
			// Stopping turns the player off, drops any pending hint hide and stops the text flip.
			// Only bindContent starts the flip again.
			playView.turnOff();
		}
		cancelHideTimer();
		if (textFlipView != null) {
			textFlipView.stopFlip();
		}
	}

	/**
	 * The context must be an Activity, since it is cast to one to attach the player to playFrame.
	 */
	public void bindContent(GetSaleDetailData.Content content) {
		this.content = content;
		playView.attachToActivity(playFrame, (Activity) context);
		// Mask setup and playback are posted to run after the attach. The mask is created only on
		// the first run, with that run's play info.
		playView.post(new Runnable() {
			@Override
			public void run() {
				IPlayInfo info = null;
				if (DetailVideoView.this.content != null) {
					info = createPlayInfo(DetailVideoView.this.content);
				}
				if (playerMask == null) {
					playerMask = (MainPagePlayerMask) playView
							.getPlayMask();
					playerMask.createView(playView.getPlayController(),
							info);

					playerMask
							.setMaskType(IPlayMask.MaskType.MASK_TYPE_WINDOW);
				}
				playView.setVisibility(View.VISIBLE);
				playView.playWithInfo(info);
			}
		});
				
		playView.setImageStill(content.getStillImage());
		playView.setReturnFocusView(this);
		playWindow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				playView.toggleFullScreen();
				// Each click toggles full screen and logs a playVideo event carrying the bound
				// title and id.
				TongJi.onEvent(
						getContext(),
						"playVideo",
						DetailVideoView.this.content.getTitle(),
						DetailVideoView.this.content.getContentId());
				playWindow.requestFocus();
			}
		});

		// The flip text is read from the field 200 ms later, so content bound again within that
		// window is the one shown.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				textFlipView.setText(DetailVideoView.this.content.getFlipText());
				textFlipView.startFlip(-1, null);
			}
		}, 200);

		List<SubRipParser.Subtitle> subtitles = null;
		// A parse IOException leaves subtitles null, which skips the segment row and instead
		// widens the detail title's margins to 100px on each side.
		try {
			subtitles = SubRipParser.parse(content.getSegmentSrt());
		} catch (IOException e) {
			e.printStackTrace();
		}

		Resources res = getContext().getResources();
		int hMargin = res.getDimensionPixelOffset(R.dimen.d_15dp);

		if (subtitles != null) {
			previewSegScroll.setVisibility(View.VISIBLE);

			int len = subtitles.size();
			// Each segment is a 280dp tile. The first gets only a right margin and the last only a
			// left margin, leaving 2*hMargin between neighbours; a single subtitle takes the i ==
			// 0 case.
			int width = res.getDimensionPixelSize(R.dimen.d_280dp);
			for (int i = 0; i < len; i++) {
				SubRipParser.Subtitle subtitle = subtitles.get(i);
				VideoSegView segView = new VideoSegView(getContext());
				IPlayInfo info = createPlayInfo(this.content);
				// Each segment gets its own play info call, with setCurrentRate given the subtitle
				// start truncated to int.
				info.setCurrentRate((int) (subtitle.start));
				segView.setData(subtitle, playView, info);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width, LinearLayout.LayoutParams.MATCH_PARENT);
				if (i == 0) {
					params.setMargins(0, 0, hMargin, 0);
				} else if (i == len - 1) {
					params.setMargins(hMargin, 0, 0, 0);
				} else {
					params.setMargins(hMargin, 0, hMargin, 0);
				}
				previewSegList.addView(segView, params);

			}
		} else {
			View title = previewDetailImage
					.findViewById(R.id.preview_detail_title);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
			params.setMargins(100, 0, 100, 0);
		}

		int spaceSize = res.getDimensionPixelOffset(R.dimen.d_10dp);
		// Pictures with an empty URL are skipped, but each tile's tag is still its index in
		// getPics, so tags can have gaps.
		int itemSize = res.getDimensionPixelOffset(R.dimen.d_190dp);
		List<GetSaleDetailData.Content.Pic> images = content.getPics();
		int imageCount = images.size();

		for (int i = 0; i < imageCount; i++) {
			GetSaleDetailData.Content.Pic pic = images.get(i);
			String iconUrl = pic.getUrl();
			if (!TextUtils.isEmpty(iconUrl)) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						itemSize, itemSize);
				// Only the first picture has no left margin, so neighbours sit 2*spaceSize apart.
				if (i == 0) {
					params.setMargins(0, 0, spaceSize, 0);
				} else {
					params.setMargins(spaceSize, 0, spaceSize, 0);
				}
				ContentListItemView item = new ContentListItemView(getContext());
				item.setLayoutParams(params);
				item.getTitleView().setVisibility(View.GONE);
				item.setImageSize(-1, -1);
				item.setTag(i);
				item.setImageUrl(iconUrl);
				item.setPlayContIcon(false);
				previewSegImageContainer.addView(item);
				try {
					GlideApp.with(getContext())
							.load(iconUrl)
							.apply(new RequestOptions()
									.placeholder(R.drawable.item_default_pic)
									.error(R.drawable.item_default_pic)
									.dontAnimate())
							.into(item.getForegroundView());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The flag is set on every pass, including skipped URLs, so it stays unset only when
			// the list is empty.
			imagesLoaded = true;
		}
		// Only an empty list hides the picture block; a list with only empty URLs keeps the block
		// visible with no tiles.
		if (imageCount <= 0) {
			previewDetailImage.setVisibility(View.GONE);
		}
	}

	public PlayViewV2 getPlayView() {
		return playView;
	}

	public void resumePreview() {
		if (hasPlayableSeries(content)) {
			playView.resumePlayback();
		}
	}

	public void pausePreview() {
		if (hasPlayableSeries(content)) {
			// Turns the player off rather than pausing it, and does nothing without a playable
			// first series.
			playView.turnOff();
		}
	}

	final void requestPlayFocus() {
		// Shows the highlight at once, in addition to requesting focus.
		playWindowLayout.requestFocus();
		playWindowLayout.showFocusHighlight();
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what,
						int extra) {
		// Reports the event as not handled by this view.
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int what,
					   int extra) {
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {

	}

	@Override
	public void onStart(MediaPlayer mediaPlayer) {

	}

	@Override
	public void onPausePlaying(MediaPlayer mediaPlayer) {

	}

	@Override
	public void onResumePlaying(MediaPlayer mediaPlayer) {

	}

	@Override
	public void onSeekComplete(MediaPlayer mediaPlayer) {

	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Full screen is left before the same content is played again, so the preview loops in its
		// window.
		if (playView.isFullScreen()) {
			playView.toggleFullScreen();
		}
		if (content != null) {
			IPlayInfo info = createPlayInfo(content);
			playView.playWithInfo(info);
		}
	}

	@Override
	public void onStopPlaying() {

	}

	@Override
	public void onTimeChanged(int current, int total, int extra) {

	}

	@Override
	public void onPreparing(MediaPlayer mediaPlayer, boolean playing) {

	}

	@Override
	public void onAudioFocusChange(MediaPlayer mediaPlayer, int position) {

	}

	@Override
	public void onUrlChanged(String status) {
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {

	}

	@Override
	public void onSeeking(MediaPlayer mediaPlayer, int percent) {

	}

	public void setOnToggleFullScreenListener(PlayViewBase.OnToggleFullScreenListener listener) {
		// The listener is forwarded to the player.
		if (playView != null) {
			playView.setOnToggleFullScreenListener(listener);
		}
	}
}
