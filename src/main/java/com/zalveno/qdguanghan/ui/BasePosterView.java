/*
 * Base class for poster tiles that load a picture into the foreground image with Glide, lazily and
 * only once per URL. setContent or setPosterUrl records the URL and clears the loaded flag when
 * the URL changes. scheduleLoad then posts loadImage after a delay that grows with the tile's
 * position, and the Glide listener sets the flag once the image arrives. Losing position or
 * leaving the window cancels the pending load and clears the image, so it is fetched again next
 * time. posterUrl, imageLoaded and the single loadRunnable are the shared state linking these
 * steps.
 */
package com.zalveno.qdguanghan.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.tools.glide.BylGlideModule;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.utils.AppUtils;
import com.zalveno.widget.PosterViewEx;

public class BasePosterView extends PosterViewEx {
    /**
     * Set and cleared by the attach and detach callbacks below.
     */
    protected boolean attached = false;
    protected GetContentListData.Content content;
    private String posterUrl;
    /**
     * True only after Glide reports a ready image for the current URL; reset when the URL changes,
     * a load fails or the foreground is cleared.
     */
    private boolean imageLoaded = false;
    /**
     * Last index passed to onPosChanged; it scales the load delay.
     */
    private int focusIndex = 0;

    /**
     * Both callbacks return false so Glide still delivers the image or the error to the target as
     * usual.
     */
    RequestListener<Drawable> loadListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            imageLoaded = false;
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            imageLoaded = true;
            return false;
        }
    };

    public BasePosterView(Context context) {
        super(context);
    }

    /**
     * One shared Runnable instance, so removeCallbacks can cancel a load posted earlier.
     */
    private Runnable loadRunnable = this::loadImage;

    /**
     * 判断Activity是否还活着
     * @return true 活着, false 死了
     */
    private boolean isActivityAlive() {
        // Assumes the view's context is an Activity. isDestroyed exists only from API 17, so older
        // devices check isFinishing alone.
        Activity activity = (Activity) getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
        } else {
            if (activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    private void clearForeground() {
        imageLoaded = false;
        // Cancels a delayed load that has not run yet.
        removeCallbacks(loadRunnable);
        ImageView image = getForegroundView();
        if (getContext() != null && image != null) {
            Activity activity = (Activity) getContext();
            // Glide is not used for an activity that is finishing or destroyed, so the clear is
            // skipped in that case.
            if (!activity.isFinishing() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                GlideApp.with(getContext())
                        .clear(image);
            }
        }
    }

    /**
     * 优先使用内容自带的url, 否则按两个参数的大小关系挑选图片url, 选中的为空时取任一非空url
     *
     * @return url
     */
    protected String selectUrl(int contentOrientation, int screenOrientation) {
        String url = "";
        if (content == null) {
            return url;
        }

        // A cover URL, when present, takes priority over the orientation-based choice.
        url = content.getCoverUrl();
        if (null != url && !TextUtils.isEmpty(url)) {
            return url;
        }

        String hLandUrl = content.getHLandUrl();
        String vLandUrl = content.getVLandUrl();
        String hPortUrl = content.getHPortUrl();

        // Equal arguments pick hLandUrl, a larger content value picks vLandUrl and a smaller one
        // picks hPortUrl; setContent passes 0, 0, so it always gets the equal case.
        if (contentOrientation == screenOrientation) {
            url = hLandUrl;
        }

        if (contentOrientation > screenOrientation) {
            url = vLandUrl;
        }

        if (contentOrientation < screenOrientation) {
            url = hPortUrl;
        }

        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        // 任意提供一个图片
        if (!TextUtils.isEmpty(hLandUrl)) {
            return hLandUrl;
        } else if (!TextUtils.isEmpty(vLandUrl)) {
            return vLandUrl;
        } else if (!TextUtils.isEmpty(hPortUrl)) {
            return hPortUrl;
        } else {
            return "";
        }
    }

    /**
     * 不加载就延迟加载，已加载就不需要再次加载
     */
    protected void scheduleLoad() {
        if (imageLoaded) {
            return;
        }
        // Drops any earlier pending load so at most one is queued.
        removeCallbacks(loadRunnable);
        // Tiles further along wait longer: index 0 waits 20 ms and index 3 waits 80 ms.
        long delayMills = 20L + 20L * focusIndex;
        postDelayed(loadRunnable, delayMills);
    }

    @Override
    public void onPosChanged(boolean gainUp, int index) {
        super.onPosChanged(gainUp, index);
        // The index is stored before scheduling, so the delay uses the new position.
        focusIndex = index;

        if (gainUp) {
            scheduleLoad();
        } else {
            // Losing position cancels the pending load and frees the image; imageLoaded becomes
            // false, so regaining position loads the image again.
            clearForeground();
        }
    }

    protected void loadImage() {
        ImageView foreground;
        foreground = getForegroundView();
        // These checks run when the delayed Runnable fires, so an emptied URL, a closed activity
        // or an image loaded in the meantime all stop the request.
        if (TextUtils.isEmpty(posterUrl)) {
            return;
        }
        if (!isActivityAlive()) {
            return;
        }
        if (imageLoaded) {
            return;
        }
        try {
            // 可获得的堆大小
            int heapSize = AppUtils.getHeapSize();
            // Heap values under 256 count as small (0) and all others as large (1); the channel
            // switch below can override this.
            heapSize = heapSize < 256 ? 0 : 1;
            ChannelEnum channelEnum = Config.getInstance().getChannelEnum();
            // One channel always takes the small-heap path and another always takes the cross-fade
            // path; every other channel keeps the heap-based choice.
            switch (channelEnum) {
                case CHANNEL_SHARP:
                    heapSize = 0;
                    break;
                case CHANNEL_SKYWORTH:
                    heapSize = 1;
                    break;
                default:
                    break;
            }
            if (heapSize == 0) {
                // 小堆时不使用淡入淡出
                GlideApp.with(foreground)
                        .load(posterUrl)
                        .apply(BylGlideModule.fallbackOptions)
                        .listener(loadListener)
                        .into(foreground);
            } else {
                // 大堆时启用淡入淡出
                GlideApp.with(foreground)
                        .load(posterUrl)
                        .apply(BylGlideModule.defaultOptions)
                        .transition(new DrawableTransitionOptions().crossFade(150))
                        .listener(loadListener)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(foreground);
            }
        } catch (Exception e) {
            // Failures are only logged; imageLoaded stays false, so a later scheduleLoad tries
            // again.
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // loadOnDeAttach is inherited from PosterViewEx; when it is set, attaching to a window
        // starts a load.
        if (loadOnDeAttach) {
            scheduleLoad();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        // Runs before the superclass detach, dropping the pending Runnable and the Glide request.
        clearForeground();
        super.onDetachedFromWindow();
    }

    public void setContent(GetContentListData.Content content) {
        this.content = content;
        final String newUrl = selectUrl(0, 0);
        // The loaded flag is reset only when the new URL differs or no URL was held yet, so
        // setting the same content again does not reload an image already shown.
        if(TextUtils.isEmpty(posterUrl) || !posterUrl.equals(newUrl)) {
            imageLoaded = false;
        }
        this.posterUrl = newUrl;
    }

    public void setPosterUrl(String posterUrl) {
        // Same rule as setContent: an unchanged non-empty URL keeps imageLoaded, so the next
        // scheduleLoad returns at once.
        if (TextUtils.isEmpty(this.posterUrl) || !this.posterUrl.equals(posterUrl)) {
            imageLoaded = false;
        }
        this.posterUrl = posterUrl;
    }
}
