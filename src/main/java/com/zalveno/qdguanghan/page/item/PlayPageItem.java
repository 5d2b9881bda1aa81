/*
 * Embeds a small-window video player as one item of a content page. On construction it asks for
 * either a sale detail or a content detail for the item's content; the first successful reply
 * tries to start playback, and each reply loads a cover image. Outside full screen, a
 * self-reposting handler message checks whether the play frame lies fully on screen and pauses or
 * resumes playback to match, shrinking the video surface to one pixel when it is off screen.
 * Player callbacks swap between the cover and the player views, and activity callbacks pause,
 * restart or turn off the player. At the end of a video it steps through the sale's related
 * contents or shows a replay/exit dialog in full screen.
 */
package com.zalveno.qdguanghan.page.item;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.activity.IActivityObserver;
import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentDetail;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleDetail;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.IPlayObserver;
import com.zalveno.playerbase.PlayMaskBase;
import com.zalveno.playerbase.PlayViewBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.Settings;
import com.zalveno.qdguanghan.activity.ActivityBase;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.IFavorite;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.qdguanghan.player.PlayViewV2;
import com.zalveno.qdguanghan.player.ui.LoadingView;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.MainPagePlayerMask;
import com.zalveno.utils.AppUtils;
import com.zalveno.utils.EventEnum;
import com.zalveno.widget.PlayFrame;

import java.util.ArrayList;
import java.util.List;

import net.wellenia.ui.DialogWithAd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Acts as its own listener for the play view, the protocol handler and the host activity; the
 * surface texture callbacks do nothing.
 */
public class PlayPageItem extends ContentPageItem implements
        TextureView.SurfaceTextureListener, IAppBaseCallback, IActivityObserver,
        IPlayObserver, PlayViewBase.OnToggleFullScreenListener {

    private static final String TAG = "PlayPageItem";

    /**
     * What codes for messageHandler: a repeating visibility check and a one-shot start after
     * focus.
     */
    private static final int MSG_CHECK_VISIBILITY = 0;
    private static final int MSG_DELAYED_PLAY = 1;

    /**
     * Each visibility check posts the next one this many milliseconds later, so the poll runs
     * about five times a second until its message is removed.
     */
    private static final long VISIBILITY_CHECK_INTERVAL_MS = 200;
    /**
     * Wait between the frame gaining focus and the start attempt; a newer focus event replaces the
     * pending one.
     */
    private static final long PLAY_START_DELAY_MS = 300;

    private PlayFrame playFrame;
    private PlayViewV2 playView;
    private FrameLayout playFrameLayout;
    private ImageView coverImage;
    private View coverContainer;

    /**
     * Set when this item paused the player itself (off screen, activity paused while playing, or
     * launching the full-screen activity). onActivityResumed restarts playback only when it is
     * set; manualPlay, startPlayback and resumePlayback clear it.
     */
    private boolean manuallyPaused;
    /**
     * Lets only the first successful detail reply call startPlayback; later replies only update
     * the stored detail and the cover.
     */
    private boolean detailLoaded = false;
    /**
     * True while the surface is shrunk to 1x1; hideSurfaceView and resumeSurfaceView check it so
     * each resize is applied once per switch.
     */
    private boolean surfaceHidden = false;
    /**
     * The loading view's background is cleared on the first start attempt that passes the
     * visibility check, and never again.
     */
    private boolean loadingBackgroundCleared = false;
    /**
     * True from a play request until onPrepared or onError; while set, the focus listener queues
     * no further start.
     */
    private boolean playStarting = false;
    /**
     * Makes isVisibleOnScreen report false between onActivityPaused and onActivityResumed.
     */
    private boolean activityPaused = false;

    /**
     * Numeric content type, -1 until refreshPosterView sets it.
     */
    private int contentType = -1;
    private int screenWidth;
    private int screenHeight;
    /**
     * Position in the sale's related contents of the episode now playing; -1 stands for the main
     * item, and replay or the end dialog resets it.
     */
    private int episodeIndex = -1;

    private GetSaleDetailData saleDetail;
    private GetContentDetailData.Content contentDetail;
    private AppBaseHandler protocolHandler;
    /**
     * Reused by every visibility check; after a check it holds the frame's bounds in window
     * coordinates.
     */
    private Rect visibleRect = new Rect();
    private MainPagePlayerMask playerMask;

    public PlayPageItem(GetContentListData.Content content, Context context) {
        super(content, context);
        this.content = content;
        this.context = context;
        // Must run before refreshPosterView, which calls into playView.
        initView(context);
        // No poster view asks for it: the detail request that starts playback is sent here, or
        // on setContent for an item built without content.
        if (content != null) {
            refreshPosterView();
        }
    }

    // True when the whole play frame lies on screen, below the top margin.
    private boolean isVisibleOnScreen() {
        if (playFrame == null) {
            return false;
        }

        // While the activity is paused the frame counts as hidden, so a running poll would pause
        // rather than resume.
        if (activityPaused) {
            return false;
        }

        int[] windowLocation = new int[2];
        int[] screenLocation = new int[2];
        playFrame.getLocationInWindow(windowLocation);
        playFrame.getLocationOnScreen(screenLocation);

        coverContainer.getLocationOnScreen(screenLocation);
        playFrame.getGlobalVisibleRect(visibleRect);

        int frameWidth = playFrame.getWidth();
        int frameHeight = playFrame.getHeight();
        // The rectangle is rebuilt from the window location and the full frame size, so a frame
        // partly past any screen edge fails the test below. For example, a frame whose top sits 10
        // px below the window top fails whenever the top margin is larger than 10 px.
        visibleRect.set(windowLocation[0], windowLocation[1],
                windowLocation[0] + frameWidth, windowLocation[1] + frameHeight);

        int topMargin = context.getResources().getDimensionPixelSize(R.dimen.d_25dp);

        boolean isInViewport = visibleRect.left >= 0
                && visibleRect.top >= topMargin
                && visibleRect.right <= screenWidth
                && visibleRect.bottom <= screenHeight;

        // A frame at window origin (0, 0) is reported as not visible, whatever the bounds test
        // says.
        if (windowLocation[0] == 0 && windowLocation[1] == 0) {
            return false;
        }

        return isInViewport;
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHECK_VISIBILITY:
                    checkVisibilityAndToggle();
                    // The check reposts itself, so the poll keeps running until
                    // MSG_CHECK_VISIBILITY is removed (full screen, stop, error, release).
                    scheduleVisibilityCheck();
                    break;
                case MSG_DELAYED_PLAY:
                    startPlayback();
                    break;
            }
        }
    };

    /**
     * Pauses only playback this item hasn't already paused. It resumes whenever the frame is
     * visible and the player isn't playing, which also clears manuallyPaused, so an off-screen
     * pause is undone once the frame is fully back on screen.
     */
    private void checkVisibilityAndToggle() {
        boolean isVisible = isVisibleOnScreen();

        if (!isVisible && !manuallyPaused && isPlaying()) {
            manualPause();
        } else if (isVisible && !isPlaying()) {
            manualPlay();
        }
    }

    private void scheduleVisibilityCheck() {
        Message msg = messageHandler.obtainMessage(MSG_CHECK_VISIBILITY);
        messageHandler.sendMessageDelayed(msg, VISIBILITY_CHECK_INTERVAL_MS);
    }

    /**
     * Picks the tag for the rate preferred in Settings and builds SHOP play parameters for the
     * content action. saleContent is dereferenced directly and must be non-null.
     */
    private IPlayInfo buildSalePlayInfo(GetSaleDetailData.Content saleContent) {
        Settings settings = new Settings(context);
        int rate = settings.getTagRate();
        GetSaleDetailData.Content.TvPlayUrlTags.Tag tag = saleContent.getTvPlayUrlTags() == null
                ? null : saleContent.getTvPlayUrlTags().getTagByRate(rate);
        // When no tag matches the preferred rate, 0 goes into the play parameters in place of a
        // tag code.
        int bytes = tag == null ? 0 : tag.getCode();

        JSONObject params = PlayInfoFactory.getInstance().buildParamsJson(
                saleContent.getId(), saleContent.getName(),
                GetContentListData.Content.ContentType.SHOP,
                1, bytes, 0, "", "", "");

        return PlayInfoFactory.getInstance().createInfo(
                context, "com.zalveno.action.content", params.toString());
    }

    private void initView(Context context) {
        // EventBus registration, and with it onEvent's scroll handling, happens only below API 16;
        // releasePlayback unregisters under the same check.
        if (android.os.Build.VERSION.SDK_INT < 16) {
            EventBus.getDefault().register(this);
        }

        // Screen size in pixels bounds the right and bottom edges in isVisibleOnScreen.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Replies to the detail requests come back through this handler to onProtocolSucceed or
        // the failure callbacks.
        protocolHandler = new AppBaseHandler(this);
        // initPlayer creates playFrame, which setupListeners and the lookups below need.
        initPlayer();
        setupListeners();

        coverImage = playFrame.findViewById(R.id.imageView);
        coverContainer = playFrame.findViewById(R.id.imageContainer);

        // Only ActivityBase contexts deliver lifecycle callbacks; with any other context the item
        // never sees pause, resume or destroy, and cleanup depends on release().
        if (context instanceof ActivityBase) {
            ((ActivityBase) context).registerActivityObserver(this);
        }
    }

    /**
     * Shows the favorite button only when the current play info implements IFavorite. The click
     * handler reads isFavorite at click time, toggles it, and relabels the button to match the new
     * state.
     */
    private void bindFavoriteButton(DialogWithAd dialog) {
        if (dialog == null) {
            return;
        }

        IPlayInfo playInfo = playView.getPlayController().getPlayInfo();
        if (!(playInfo instanceof IFavorite)) {
            return;
        }

        String favoriteText = context.getResources().getString(R.string.hf_button_favorite);
        String hasFavoriteText = context.getResources().getString(R.string.hf_button_has_favorite);
        IFavorite favorite = (IFavorite) playInfo;

        dialog.getFavoriteButton().setVisibility(View.VISIBLE);
        dialog.getFavoriteButton().setText(favorite.isFavorite() ? hasFavoriteText : favoriteText);
        dialog.getFavoriteButton().setOnClickListener(v -> {
            String changedText;
            if (favorite.isFavorite()) {
                favorite.removeFavorite();
                changedText = favoriteText;
            } else {
                favorite.addFavorite();
                changedText = hasFavoriteText;
            }
            dialog.getFavoriteButton().setText(changedText);
        });
    }

    /**
     * Playable means the first tag has a first series with a non-empty play URL; only tag 0 and
     * series 0 are checked, and getTags and getSeries are dereferenced without null checks.
     */
    private boolean hasPlayableContent(GetContentDetailData.Content content) {
        if (content == null) {
            return false;
        }

        if (content.getTvPlayUrlTags() == null) {
            return false;
        }

        List<GetSaleDetailData.Content.TvPlayUrlTags.Tag> tags = content.getTvPlayUrlTags().getTags();
        return !tags.isEmpty()
                && !tags.get(0).getSeries().isEmpty()
                && !TextUtils.isEmpty(tags.get(0).getSeries().get(0).getPlayUrl());
    }

    /**
     * Same rule as hasPlayableContent, applied to the sale's content; null sale data or content
     * counts as not playable.
     */
    private boolean hasPlayableSale(GetSaleDetailData saleDetail) {
        if (saleDetail == null) {
            return false;
        }

        GetSaleDetailData.Content content = saleDetail.getContent();
        if (content == null || content.getTvPlayUrlTags() == null) {
            return false;
        }

        List<GetSaleDetailData.Content.TvPlayUrlTags.Tag> tags = content.getTvPlayUrlTags().getTags();
        return !tags.isEmpty()
                && !tags.get(0).getSeries().isEmpty()
                && !TextUtils.isEmpty(tags.get(0).getSeries().get(0).getPlayUrl());
    }

    /**
     * Built like buildSalePlayInfo, except that the content type comes from the detail instead of
     * SHOP.
     */
    private IPlayInfo buildContentPlayInfo(GetContentDetailData.Content detail) {
        Settings settings = new Settings(context);
        int rate = settings.getTagRate();
        GetSaleDetailData.Content.TvPlayUrlTags.Tag tag = detail.getTvPlayUrlTags() == null
                ? null : detail.getTvPlayUrlTags().getTagByRate(rate);
        int bytes = tag == null ? 0 : tag.getCode();

        JSONObject params = PlayInfoFactory.getInstance().buildParamsJson(
                detail.getId(), detail.getName(),
                detail.getContentType(),
                1, bytes, 0, "", "", "");

        return PlayInfoFactory.getInstance().createInfo(
                context, "com.zalveno.action.content", params.toString());
    }

    private void requestSaleDetail(Context context) {
        // Asynchronous; the reply arrives through protocolHandler. Uses the item's content id, so
        // content must be set.
        new GetSaleDetail(context, Config.getInstance()).setContentId(
                content.getId()).execute(protocolHandler);
    }

    /**
     * A null or empty URL leaves the cover unchanged; dontAnimate shows the image without a fade.
     * Exceptions thrown by the call itself, such as Glide.with on a destroyed activity, are
     * printed and ignored.
     */
    private void loadCover(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            RequestOptions options = new RequestOptions().dontAnimate();
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(coverImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestContentDetail(Context context) {
        // Sends a single id; onProtocolSucceed reads only the first content of the reply.
        new GetContentDetail(context, Config.getInstance())
                .setContentIds(new String[]{content.getId()})
                .execute(protocolHandler);
    }

    private void initPlayer() {
        // Inflated without a parent; getView hands out this frame, and the list places it.
        playFrame = (PlayFrame) LayoutInflater.from(context).inflate(
                R.layout.player_page_item_layout, null);
        playFrameLayout = playFrame.findViewById(R.id.play_frame);

        // The second argument is the negation of AppUtils.supportTextureSmallScreen().
        playView = new PlayViewV2(context, !AppUtils.supportTextureSmallScreen());
        playView.getPlayController().addPlayObserver(this);
        playView.setFullScreen(false);
        playView.setRootView(playFrame);
        playView.setOnToggleFullScreenListener(this);
        // Casts context to Activity, so building the item with a non-activity context throws
        // ClassCastException.
        playView.attachToActivity(playFrameLayout, (Activity) context);

        // Kept as MainPagePlayerMask because startPlayback, playNextEpisode and onPreparing call
        // its createView and setMaskType.
        playerMask = (MainPagePlayerMask) playView.getPlayMask();
        playFrame.setPlayView(playView);

        playFrame.setFocusable(true);

        playView.setOnFocusChangeListener((v, hasFocus)
                -> Log.e(TAG, "onFocusChange :playView2 " + hasFocus));
    }

    private void setupListeners() {
        playFrame.setOnFocusChangeListener((v, hasFocus) -> {
            Log.e(TAG, "onFocusChange : " + hasFocus);
            // Focus starts playback only when the player is neither playing, paused nor starting.
            // Removing the pending message first keeps a single start, so several quick focus
            // changes lead to one attempt 300 ms after the last.
            if (hasFocus && !playView.getPlayController().isPlaying()
                    && !playView.getPlayController().isPaused() && !playStarting) {
                messageHandler.removeMessages(MSG_DELAYED_PLAY);
                messageHandler.sendEmptyMessageDelayed(MSG_DELAYED_PLAY, PLAY_START_DELAY_MS);
            }
        });

        playFrame.setOnClickListener(view -> {
            if (playView.isFullScreen()) {
                // In full screen, clicks are left to the play view.
                return;
            }

            Log.d(TAG, "Msg:onClick: Called toggleFullScreen");
            if (!isPlaying()) {
                // startPlayback itself does nothing while the frame isn't fully visible.
                startPlayback();
            }

            // When isHi3751Allowed is false, the small window isn't expanded; a separate play
            // activity is launched instead, and manuallyPaused is set so onActivityResumed can
            // restart this player.
            if (!playView.isHi3751Allowed()) {
                if (hasPlayableSale(saleDetail) || hasPlayableContent(contentDetail)) {
                    manuallyPaused = true;
                    Context context = view.getContext();
                    Intent intent = null;
                    // Sale detail takes precedence and passes playView's current position; the
                    // content branch passes 0.
                    if (saleDetail != null && saleDetail.getContent() != null) {
                        GetSaleDetailData.Content detail = saleDetail.getContent();
                        intent = PlayInfoFactory.getInstance().createIntent(context,
                                detail.getId(), detail.getName(), GetContentListData.Content.ContentType.SHOP,
                                0, new Settings(context).getTagRate(), playView.getPosition(), "", "", "");

                    } else if (contentDetail != null) {
                        GetContentDetailData.Content detail = contentDetail;
                        intent = PlayInfoFactory.getInstance().createIntent(context,
                                detail.getId(), detail.getName(), detail.getContentType(),
                                0, new Settings(context).getTagRate(), 0, "", "", "");
                    } else {
                        return;
                    }

                    // FLAG_ACTIVITY_NEW_TASK allows starting the activity from a context that
                    // isn't an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("smallToLarge", true);
                    intent.putExtra("showToastOnExit", true);
                    context.startActivity(intent);
                }
            } else {
                playView.toggleFullScreen();
            }
        });
    }

    private boolean isPlaying() {
        return playView.getPlayController().isPlaying();
    }

    /**
     * Hides the play view and pauses; the surface is shrunk as well when the frame is still off
     * screen, which is the usual case since the poll calls this only after seeing the frame
     * hidden.
     */
    private void manualPause() {
        Log.i(TAG, "manualPause...");
        manuallyPaused = true;
        playView.setVisibility(View.INVISIBLE);
        pausePlayback();

        if (!isVisibleOnScreen()) {
            hideSurfaceView();
        }
    }

    /**
     * Restores the surface to full size before resuming; resumePlayback resumes only when a detail
     * has a playable URL.
     */
    private void manualPlay() {
        Log.i(TAG, "manualPlay...");
        manuallyPaused = false;
        playView.setVisibility(View.VISIBLE);
        resumeSurfaceView();
        resumePlayback();
    }

    private void startPlayback() {
        // A start refused here is tried again by the next focus, click, first detail reply or
        // activity resume; the poll resumes only through manualPlay and starts only after onStart
        // or leaving full screen.
        if (!isVisibleOnScreen()) {
            return;
        }

        if (!loadingBackgroundCleared) {
            PlayMaskBase mask = playView.getPlayMask();
            if (mask != null) {
                // Clears the background of the first LoadingView child of the mask.
                for (int i = 0; i < mask.getChildCount(); i++) {
                    View view = mask.getChildAt(i);
                    if (view instanceof LoadingView) {
                        view.setBackgroundResource(0);
                        break;
                    }
                }
            }
            loadingBackgroundCleared = true;
        }

        if (surfaceHidden) {
            resumeSurfaceView();
        }
        if (manuallyPaused) {
            // After a manual pause, turnScreenOn is posted on the play view 1500 ms later.
            playView.postDelayed(() -> playView.turnScreenOn(), 1500);
        }
        manuallyPaused = false;

        IPlayInfo info = null;
        if (saleDetail != null) {
            info = buildSalePlayInfo(saleDetail.getContent());
        }
        // Both checks run, so when both details are present the content detail's info is the one
        // played.
        if (contentDetail != null) {
            info = buildContentPlayInfo(contentDetail);
        }

        // With no detail loaded yet nothing plays and playStarting stays false.
        if (info != null) {
            playStarting = true;
            // The mask is given the same info before playback begins.
            playerMask.createView(playView.getPlayController(), info);
            playView.playWithInfo(info);
        }
    }

    // Shrinks the video surface to 1x1 pixel.
    private void hideSurfaceView() {
        Log.i(TAG, "hideSurfaceView...");
        // Chooses between TextureView and SurfaceView with supportsTextureView; the view's layout
        // params are cast to FrameLayout params. Only the size changes; the view's visibility is
        // left as it was.
        if (playView.supportsTextureView()) {
            TextureView textureView = playView.getTextureView();
            if (textureView == null || surfaceHidden) {
                return;
            }
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) textureView.getLayoutParams();
            layoutParams.height = 1;
            layoutParams.width = 1;
            textureView.setLayoutParams(layoutParams);
        } else {
            SurfaceView surfaceView = playView.getSurfaceView();
            if (surfaceView == null || surfaceHidden) {
                return;
            }
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            layoutParams.height = 1;
            layoutParams.width = 1;
            surfaceView.setLayoutParams(layoutParams);
        }
        surfaceHidden = true;
    }

    /**
     * Reverses hideSurfaceView by setting both sizes to MATCH_PARENT. It does nothing when the
     * surface isn't hidden; when the view is missing, surfaceHidden stays true.
     */
    private void resumeSurfaceView() {
        Log.i(TAG, "resumeSurfaceView...");
        if (playView.supportsTextureView()) {
            TextureView textureView = playView.getTextureView();
            if (textureView == null || !surfaceHidden) {
                return;
            }
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) textureView.getLayoutParams();
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            textureView.setLayoutParams(layoutParams);
        } else {
            SurfaceView surfaceView = playView.getSurfaceView();
            if (surfaceView == null || !surfaceHidden) {
                return;
            }
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            surfaceView.setLayoutParams(layoutParams);
        }
        surfaceHidden = false;
    }

    /**
     * Falls back to the first picture when the cover URL is empty, and may return an empty or null
     * URL, which loadCover ignores. saleDetail and its content must be non-null.
     */
    private String getSaleCoverUrl() {
        GetSaleDetailData.Content content = saleDetail.getContent();
        String url = content.getCoverUrl();
        if (TextUtils.isEmpty(url)) {
            List<GetSaleDetailData.Content.Pic> pics = content.getPics();
            if (!pics.isEmpty()) {
                url = pics.get(0).getUrl();
            }
        }
        return url;
    }

    /**
     * Prefers the large image URL and falls back to the normal one; contentDetail must be
     * non-null.
     */
    private String getContentCoverUrl() {
        String url = contentDetail.getLargeImageUrl();
        if (TextUtils.isEmpty(url)) {
            url = contentDetail.getImageUrl();
        }
        return url;
    }

    private void playNextEpisode() {
        if (saleDetail != null) {
            ArrayList<GetContentListData.Content> episodes = saleDetail.getRelatedContents();
            // Moves on only while a later entry exists. With three related contents and
            // episodeIndex -1, the index becomes 0; if entry 0 is the main item, it becomes 1 and
            // entry 1 plays.
            if (episodes != null && episodeIndex < episodes.size() - 1 && !episodes.isEmpty()) {
                episodeIndex++;

                // Skips the entry that is this item's own sale content (the main item).
                if (episodes.get(episodeIndex).getId().equals(
                        saleDetail.getContent().getId())) {
                    episodeIndex++;
                    // When skipping the main item runs past the end (the main item is the last
                    // entry), the end dialog is shown instead.
                    if (episodeIndex >= episodes.size()) {
                        showEndDialog();
                        return;
                    }
                }

                GetContentListData.Content episode = episodes.get(episodeIndex);
                IPlayInfo playInfo = PlayInfoFactory.getInstance().createInfoForContent(context, episode);
                if (playerMask != null) {
                    playerMask.createView(playView.getPlayController(), playInfo);
                }
                // Swaps the controller's play info in place and seeks to 0; no new playWithInfo
                // call is made.
                playView.getPlayController().setPlayInfo(playInfo, false);
                playView.getPlayController().seekTo(0);
                return;
            }
        }
        // Reached with no sale detail, no related list, or the last entry already played.
        showEndDialog();
    }

    /**
     * Rebuilds the main sale item's play info through an intent, as the click path does, and
     * restarts it at 0. For an item with only content detail, it just resets the index.
     */
    private void replayFromStart() {
        episodeIndex = -1;
        if (saleDetail != null && saleDetail.getContent() != null) {
            GetSaleDetailData.Content detail = saleDetail.getContent();
            Intent intent = PlayInfoFactory.getInstance().createIntent(context,
                    detail.getId(), detail.getName(), GetContentListData.Content.ContentType.SHOP,
                    0, new Settings(context).getTagRate(), playView.getPosition(), "", "", "");
            IPlayInfo infoSale = PlayInfoFactory.getInstance().createInfoFromIntent(context, intent);
            if (playerMask != null) {
                playerMask.createView(playView.getPlayController(), infoSale);
            }
            playView.getPlayController().setPlayInfo(infoSale, false);
            playView.getPlayController().seekTo(0);
        }
    }

    /**
     * Shared by release and onActivityDestroyed: stops the visibility poll, then turns the player
     * off.
     */
    private void releasePlayback() {
        if (android.os.Build.VERSION.SDK_INT < 16 && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        messageHandler.removeMessages(MSG_CHECK_VISIBILITY);

        if (playView != null) {
            playView.turnOff();
        }
    }

    /**
     * Ignores position and convertView and always returns the one frame built in initPlayer.
     */
    @Override
    public View getView(int position, View convertView) {
        return playFrame;
    }

    @Override
    public void onTimeChanged(int max, int current, int min) {
        // Progress is only logged.
        Log.i(TAG, "QMSG:onProgress: " + current);
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Clears playStarting; if the frame left the screen during preparation, playback is paused at
     * once.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        playStarting = false;
        if (!isVisibleOnScreen()) {
            pausePlayback();
        }
    }

    @Override
    public void onSeeking(MediaPlayer mediaPlayer, int i) {
    }

    @Override
    public void onPreparing(MediaPlayer mediaPlayer, boolean playing) {
        // The mask type follows the current screen mode at each preparation.
        if (playView.isFullScreen()) {
            playerMask.setMaskType(IPlayMask.MaskType.MASK_TYPE_FULLSCREEN);
        } else {
            playerMask.setMaskType(IPlayMask.MaskType.MASK_TYPE_WINDOW);
        }
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        // Each branch starts playback only on the first success. detailLoaded is set after
        // startPlayback even if that returned early because the frame wasn't visible, so a later
        // start has to come from focus, a click or an activity resume.
        if (protocol instanceof GetSaleDetail) {
            saleDetail = (GetSaleDetailData) protocol.getData();
            if (!detailLoaded) {
                startPlayback();
                detailLoaded = true;
            }

            String imageUrl = getSaleCoverUrl();
            loadCover(imageUrl);
        } else if (protocol instanceof GetContentTVPlayUrl) {
            if (!detailLoaded) {
                startPlayback();
                detailLoaded = true;
            }
        } else if (protocol instanceof GetContentDetail) {
            GetContentDetailData data = (GetContentDetailData) protocol.getData();
            // Only the first content of the reply is used; the reply must hold at least one.
            contentDetail = data.getContents().get(0);
            if (!detailLoaded) {
                startPlayback();
                detailLoaded = true;
            }
            String imageUrl = getContentCoverUrl();
            loadCover(imageUrl);
        }
    }

    @Override
    public void onUrlChanged(String s) {
    }

    @Override
    public void onFullScreenToggled(boolean isFullScreen) {
        // Full screen stops the visibility poll and posts an event; going back to the window
        // restarts the poll.
        if (isFullScreen) {
            EventBus.getDefault().post(EventEnum.EVENT_PLAYER_FULL_SCREEN);
            messageHandler.removeMessages(MSG_CHECK_VISIBILITY);
        } else {
            scheduleVisibilityCheck();
            EventBus.getDefault().post(EventEnum.EVENT_PLAYER_SMALL_SCREEN);
        }
    }

    @Override
    public boolean play() {
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Leaves full screen, stops the poll and shows the cover in place of the player;
        // playStarting is cleared so focus can queue a new start.
        playStarting = false;
        if (playView.isFullScreen()) {
            playView.toggleFullScreen();
        }
        messageHandler.removeMessages(MSG_CHECK_VISIBILITY);
        coverContainer.setVisibility(View.VISIBLE);
        playFrameLayout.setVisibility(View.GONE);
        playView.setVisibility(View.GONE);

        return false;
    }

    @Override
    protected void refreshPosterView() {
        super.refreshPosterView();
        // The content's type goes to the play view, and its toString must be a decimal number for
        // the parse below.
        playView.setContentType(content.getContentType());
        // contentType keeps the numeric form of the type; onCompletion compares against it.
        contentType = Integer.parseInt(content.getContentType().toString());
        // SHOP items ask for a sale detail and every other type asks for a content detail; each
        // reply goes to onProtocolSucceed.
        switch (content.getContentType()) {
            case SHOP:
                requestSaleDetail(context);
                break;
            default:
                requestContentDetail(context);
                break;
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
        return false;
    }

    @Override
    public void onAudioFocusChange(MediaPlayer mediaPlayer, int i) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * Restarts only playback this item paused itself, and only when the frame is fully visible.
     * Unlike startPlayback, sale detail wins here when both details are present.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        activityPaused = false;
        if (manuallyPaused && isVisibleOnScreen()) {
            if (playView != null) {
                if (surfaceHidden) {
                    resumeSurfaceView();
                }
                IPlayInfo info = null;
                if (saleDetail != null) {
                    info = buildSalePlayInfo(saleDetail.getContent());
                } else if (contentDetail != null) {
                    info = buildContentPlayInfo(contentDetail);
                }
                if (info != null) {
                    playStarting = true;
                    playView.onActivityResume(activity, info);
                }
            }
        }
    }

    /**
     * Cancels a pending focus start, makes visibility checks fail, records a running player in
     * manuallyPaused so resume can restart it, then shows the cover and calls the play view's
     * onActivityDestroy.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        messageHandler.removeMessages(MSG_DELAYED_PLAY);
        activityPaused = true;
        if (playView != null) {
            if (isPlaying()) {
                manuallyPaused = true;
            }
            coverContainer.setVisibility(View.VISIBLE);
            playView.onActivityDestroy(activity);
        }
    }

    /**
     * Calls the play view's onActivityPause when the activity stops.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        if (playView != null) {
            playView.onActivityPause(activity);
        }
    }

    /**
     * Turns the player off when the host activity is destroyed.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        releasePlayback();
    }

    /**
     * Failures are ignored; detailLoaded stays false, so neither playback nor a cover follows
     * until a later success.
     */
    @Override
    public void onProtocolFailed(IProtocol protocol) {
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
    }

    /**
     * Runs the superclass release first, then stops the poll and the player.
     */
    @Override
    public void release() {
        super.release();
        releasePlayback();
    }

    /**
     * Pauses only when the player is playing.
     */
    public void pausePlayback() {
        if (isPlaying()) {
            playView.pausePlayback();
        }
    }

    /**
     * In the small window the poll stops and the cover replaces the player; in full screen nothing
     * changes here.
     */
    @Override
    public void onStopPlaying() {
        if (!playView.isFullScreen()) {
            messageHandler.removeMessages(MSG_CHECK_VISIBILITY);
            coverContainer.setVisibility(View.VISIBLE);
            playFrameLayout.setVisibility(View.GONE);
            playView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the player views and hides the cover; outside full screen the visibility poll starts
     * here.
     */
    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        Log.i(TAG, "QMSG:onStartPlaying: ");
        coverContainer.setVisibility(View.GONE);
        playFrameLayout.setVisibility(View.VISIBLE);
        playView.setVisibility(View.VISIBLE);
        if (playView.getSurfaceView() != null) {
            playView.getSurfaceView().setVisibility(View.VISIBLE);
        }

        if (!playView.isFullScreen()) {
            scheduleVisibilityCheck();
        }
    }

    /**
     * Outside full screen, a paused player is hidden behind the cover.
     */
    @Override
    public void onPausePlaying(MediaPlayer mediaPlayer) {
        if (!playView.isFullScreen()) {
            coverContainer.setVisibility(View.VISIBLE);
            playFrameLayout.setVisibility(View.GONE);
            playView.setVisibility(View.GONE);
        }
    }

    /**
     * Outside full screen, the player views replace the cover again.
     */
    @Override
    public void onResumePlaying(MediaPlayer mediaPlayer) {
        if (!playView.isFullScreen()) {
            coverContainer.setVisibility(View.GONE);
            playFrameLayout.setVisibility(View.VISIBLE);
            playView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.i(TAG, "QMSG:onCompletion");
        // Items whose type code is 15 stop at the end with no next episode and no dialog.
        if (contentType == 15) {
            return;
        }

        // With the CHANNEL_SHARP channel, the end dialog is shown instead of a next episode.
        if (Config.getInstance().getChannelEnum() == ChannelEnum.CHANNEL_SHARP) {
            showEndDialog();
            return;
        }

        playNextEpisode();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {
    }

    /**
     * Clears manuallyPaused even when no detail is playable and nothing resumes.
     */
    public void resumePlayback() {
        manuallyPaused = false;
        if (hasPlayableSale(saleDetail) || hasPlayableContent(contentDetail)) {
            playView.resumePlayback();
        }
    }

    public void showEndDialog() {
        // Outside full screen no dialog appears; only the episode index resets.
        if (!playView.isFullScreen()) {
            episodeIndex = -1;
            return;
        }

        DialogWithAd dialog = new DialogWithAd(context);
        // The favorite button appears only when the current play info supports favorites.
        bindFavoriteButton(dialog);

        dialog.getOkButton().setText(R.string.replay);
        // Replay resets the index and restarts the main sale item from 0.
        dialog.getOkButton().setOnClickListener(view -> {
            episodeIndex = -1;
            dialog.dismiss();
            replayFromStart();
        });

        dialog.getCancelButton().setText(R.string.exit);
        // Exit stops the controller and leaves full screen; it is the button focused by default.
        dialog.getCancelButton().setOnClickListener(view -> {
            episodeIndex = -1;
            dialog.dismiss();
            playView.getPlayController().stop();
            playView.toggleFullScreen();
        });
        dialog.setDefaultFocus(dialog.getCancelButton());
        // The dialog was just created, so this shows it on each call.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Called only while the item is registered with EventBus, which happens below API 16. Scroll
     * start shrinks the surface of a playing player whose frame is off screen; scroll idle
     * restores it while playing.
     */
    @Subscribe
    public void onEvent(EventEnum event) {
        EventEnum eventEnum = event;

        switch (eventEnum) {
            case EVENT_SCROLL_START:
                if (isPlaying() && !isVisibleOnScreen()) {
                    hideSurfaceView();
                }
                break;

            case EVENT_SCROLL_IDLE:
                if (isPlaying()) {
                    resumeSurfaceView();
                }
                break;
        }
    }
}
