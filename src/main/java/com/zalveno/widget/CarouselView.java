/*
 * Horizontal RecyclerView carousel that advances one item every five seconds while it is fully on
 * screen and unfocused. D-pad left and right either scroll it by one item or post edge and page
 * events on the EventBus. A key-driven scroll stores targetPosition and sets pendingFocus, and
 * when scrolling goes idle refreshFocusView moves focus and the shared focus highlight to that
 * item. Focus entering and leaving is tracked through a global focus listener, which records an
 * offset that requestFocus later uses to restore the same slot. Item images are loaded and
 * released through a debouncing handler, driven by page state and activity lifecycle callbacks.
 */
package com.zalveno.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.zalveno.appbase.activity.IActivityObserver;
import com.zalveno.qdguanghan.activity.ActivityBase;
import com.zalveno.qdguanghan.adapter.MainGalleryAdapter;
import com.zalveno.qdguanghan.page.IPageStateObserver;
import com.zalveno.qdguanghan.page.item.CarouselItemView;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.tvui.widget.RecyclingNetworkImageView;
import com.zalveno.utils.EventEnum;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 无限循环轮播图
 *
 */
public class CarouselView extends RecyclerView implements
        ViewTreeObserver.OnGlobalFocusChangeListener, IActivityObserver,
        IPageStateObserver, IWin8PageItem {
    /**
     * The view treats getCount and getRealCount as two sizes. Auto-scroll runs only when getCount
     * exceeds getRealCount, and key handling reduces positions modulo either one. getFocusedIndex
     * gives the adapter position used when the target view is not laid out, and when recording the
     * focus offset.
     */
    public abstract static class CarouselAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
        public abstract int getCount();

        public abstract int getRealCount();

        public abstract int getFocusedIndex();
    }

    /**
     * Resolved lazily by ensureFocusHelper from the parent hierarchy and cached after the first
     * success.
     */
    private GlobalFocusHelp focusHelper;
    private FocusLinearLayoutManager layoutManager;
    /**
     * True while focus is inside this view; it is only updated in onGlobalFocusChanged.
     */
    private boolean focusInside = false;
    private View lastFocusedView = null;
    /**
     * Adapter position that a D-pad scroll is heading to. onKeyDown resets it to -1 at the start
     * of each left or right press.
     */
    private int targetPosition = -1;
    /**
     * Set when a scroll was started and focus must be moved to the new item once the scroll state
     * becomes idle.
     */
    private boolean pendingFocus = false;
    private CarouselAdapter carouselAdapter = null;
    private boolean scrolledByKey = false;
    /**
     * Offset of the last focused item from the first visible position, or -1 while focus is inside
     * or nothing was recorded.
     */
    private int lastFocusOffset = -1;
    /**
     * Makes the first smoothScrollToPosition call jump without animation.
     */
    private boolean initialScroll = true;
    private boolean imagesLoaded = false;
    private int itemPosition = -1;

    public CarouselView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Takes the helper from a Win8FocusRecycleView parent. When the parent is a LinearLayout, it
     * takes it from the grandparent instead, cast to Win8FocusScrollView. For any other parent it
     * leaves the field null.
     */
    private void ensureFocusHelper() {
        if (null == focusHelper) {
            if (getParent() instanceof Win8FocusRecycleView)
                focusHelper = ((Win8FocusRecycleView) getParent()).getFocusHelper();
            else if (getParent() instanceof LinearLayout)
                focusHelper = ((Win8FocusScrollView) getParent().getParent()).getFocusHelper();
            else
                return;
        }
    }

    /**
     * Picks the view at targetPosition. If that position is not laid out (including -1), it keeps
     * the currently focused descendant when it is a CarouselItemView, and otherwise uses the view
     * at getFocusedIndex. With pendingFocus set, it moves the highlight and real focus there and
     * clears the flag. Without it, it only remembers the view for later.
     */
    private void refreshFocusView() {
        Log.i("CarouselView", "refreshFocusView...");
        View fv = layoutManager.findViewByPosition(targetPosition);
        if (fv == null) {
            Log.i("CarouselView", "refreshFocusView...null..." + carouselAdapter.getFocusedIndex() + " " + layoutManager.findFirstVisibleItemPosition() + " " + layoutManager.findLastVisibleItemPosition());
            fv = findFocus();
            if (fv instanceof CarouselItemView)
                ;
            else {
                int toFocusIndex = carouselAdapter.getFocusedIndex();
                fv = layoutManager.findViewByPosition(toFocusIndex);
            }
        }
        if (pendingFocus) {
            ensureFocusHelper();
            focusHelper.setFocusView(fv, true);
            fv.requestFocus();
            pendingFocus = false;
        } else {
            lastFocusedView = fv;
        }
    }

    private Rect visibleRect = new Rect();

    /**
     * Combines the size of the global visible rect with the view's window location, then rejects
     * any edge outside the display's pixel bounds. For example, a view whose window x is -50 gives
     * left -50, so the result is false and auto-scroll skips that tick.
     */
    private boolean isFullyVisible() {
        DisplayMetrics displaySize = getContext().getResources()
                .getDisplayMetrics();
        int[] loc = new int[2];
        this.getLocationInWindow(loc);
        getGlobalVisibleRect(visibleRect);
        int width = visibleRect.width();
        int height = visibleRect.height();
        visibleRect.set(loc[0], loc[1], loc[0] + width, loc[1] + height);
        if (visibleRect.left < 0 || visibleRect.top < 0
                || visibleRect.right > displaySize.widthPixels
                || visibleRect.bottom > displaySize.heightPixels)
            return false;
        return true;
    }

    /**
     * Calls loadImage on every laid-out view from the first to the last visible position, so
     * adapter item views must be CarouselItemView. With no items both positions are -1,
     * findViewByPosition returns null, and nothing is loaded.
     */
    private void loadImageViews() {
        imagesLoaded = true;
        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        int lastIndex = layoutManager.findLastVisibleItemPosition();
        for (int i = firstIndex; i <= lastIndex; i++) {
            View v = layoutManager.findViewByPosition(i);
            if (v != null) {
                ((CarouselItemView) v).loadImage();
            }
        }
    }

    /**
     * Clears Glide requests on direct children that are RecyclingNetworkImageView, then flushes
     * Glide's memory cache. Exceptions from the flush are caught and printed, so release never
     * throws.
     */
    private void releaseImageViews() {
        Log.i("CarouselView", "releaseImageView...");
        imagesLoaded = false;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof RecyclingNetworkImageView) {
                RecyclingNetworkImageView nw = (RecyclingNetworkImageView) v;
                GlideApp.with(getContext()).clear(nw);
            }
        }
        try{
            GlideApp.get(getContext()).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The carousel itself is not focusable and lets descendants take focus first, so D-pad focus
     * always lands on an item view.
     */
    private void initView(Context context) {
        layoutManager = new FocusLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        setLayoutManager(layoutManager);
        setHasFixedSize(true);
        setChildrenDrawingOrderEnabled(true);
        setWillNotDraw(true);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // The listener sees every focus change in the window, which is how focus entering or
        // leaving the carousel is detected.
        getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is SCROLL_STATE_IDLE. When a key-driven scroll ends and focus is still
                // inside, focus moves to the target item. Drawing is turned back on after
                // onKeyDown switched the helper to locked drawing, and the parent is invalidated
                // to repaint the highlight.
                if (newState == 0) {
                    if (pendingFocus && hasFocus()) {
                        refreshFocusView();
                        focusHelper.setFocusDrawing(true);
                        View parent = (View) getParent();
                        if(parent != null) {
                            parent.invalidate();
                        }
                    }
                }
            }
        });

        // Lifecycle callbacks arrive only when the view is created with an ActivityBase context.
        if (context instanceof ActivityBase)
            ((ActivityBase) context).addActivityObserver(this);
        // Message 1 is MSG_AUTOSCROLL; this starts the loop that the handler keeps re-posting.
        autoScrollHandler.sendEmptyMessageDelayed(1, 5000);
    }

    /**
     * Returns the adapter position of the layout manager's focused child, or -1 when no child has
     * focus.
     */
    private int getFocusPosition() {
        View v = layoutManager.getFocusedChild();
        if (v != null)
            return getChildAdapterPosition(v);
        return -1;
    }

    /**
     * Only the first call jumps; onKeyDown clears initialScroll, so scrolls started by keys always
     * animate.
     */
    @Override
    public void smoothScrollToPosition(int position) {
        if (initialScroll) {
            super.scrollToPosition(position);
            initialScroll = false;
        } else {
            super.smoothScrollToPosition(position);
        }
    }

    final static int MSG_AUTOSCROLL = 1;

    /**
     * Each tick runs autoScroll and re-posts itself five seconds later. The loop stops only when
     * onActivityDestroyed removes the message, and onGlobalFocusChanged resets the delay when
     * focus enters.
     */
    @SuppressLint("HandlerLeak")
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_AUTOSCROLL:
                    autoScroll();
                    autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTOSCROLL, 5000);
                    break;
            }
        }

    };

    /**
     * Each guard returns early. It needs getCount greater than getRealCount, no focus inside, full
     * visibility, a non-empty adapter and laid-out children. It then scrolls to the position after
     * the last visible one, which brings one more item into view.
     */
    public void autoScroll() {

        if (carouselAdapter != null) {
            final int realCount = carouselAdapter.getRealCount();
            if (carouselAdapter.getCount() <= realCount)
                return;
        }
        if (hasFocus() == true)
            return;
        if (isFullyVisible() == false)
            return;
        if (carouselAdapter != null && carouselAdapter.getCount() > 0) {
        } else {
            return;
        }
        if (getChildCount() == 0) {
            return;
        }
        // firstPos holds the last visible adapter position. For example, if it is 3 the carousel
        // smooth-scrolls to 4, and if it is 0 or -1 the tick does nothing.
        int firstPos = layoutManager.findLastVisibleItemPosition();
        android.util.Log.i("", "MSG_CHANGE_POSITION..." + targetPosition
                + " last pos:" + firstPos);
        if (firstPos >= 1) {
            int pos = firstPos + 1;
            if (pos <= 0) {
                if (hasFocus() == true) {
                    pendingFocus = true;
                    refreshFocusView();
                }
                return;
            }
            smoothScrollToPosition(pos);
            if (hasFocus() == true) {
                pendingFocus = true;
                return;
            }
        } else {
            return;
        }
    }

    final static int MSG_LOAD_IMAGES = 1000;
    final static int MSG_RELEASE_IMAGES = MSG_LOAD_IMAGES + 1;

    /**
     * Every caller removes both pending messages before posting a new one, so only the latest load
     * or release request within its delay actually runs.
     */
    @SuppressLint("HandlerLeak")
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_IMAGES:
                    loadImageViews();
                    break;
                case MSG_RELEASE_IMAGES:
                    releaseImageViews();
                    break;
            }
        }
    };


    /**
     * State 1 always schedules a load after 300 ms, and state 3 does so only when images are not
     * loaded. State 2 schedules a release after 300 ms. State 5 checks on-screen visibility: a
     * hidden, loaded carousel is released at once, and a visible, unloaded one loads after 100 ms.
     * Other states are ignored.
     */
    @Override
    public void onPageStateChanged(int state) {
        switch (state) {
            case 1:
                imageHandler.removeMessages(MSG_LOAD_IMAGES);
                imageHandler.removeMessages(MSG_RELEASE_IMAGES);
                imageHandler.sendEmptyMessageDelayed(MSG_LOAD_IMAGES, 300);
                break;
            case 3:
                if (imagesLoaded == false) {
                    imageHandler.removeMessages(MSG_LOAD_IMAGES);
                    imageHandler.removeMessages(MSG_RELEASE_IMAGES);
                    imageHandler.sendEmptyMessageDelayed(MSG_LOAD_IMAGES, 300);
                }
                break;
            case 2:
                imageHandler.removeMessages(MSG_LOAD_IMAGES);
                imageHandler.removeMessages(MSG_RELEASE_IMAGES);
                imageHandler.sendEmptyMessageDelayed(MSG_RELEASE_IMAGES, 300);
                break;
            case 5:
                if (UIUtils.isViewVisible(getContext(), this) == false) {
                    if (imagesLoaded == true) {
                        imageHandler.removeMessages(MSG_LOAD_IMAGES);
                        imageHandler.removeMessages(MSG_RELEASE_IMAGES);
                        releaseImageViews();
                    }
                } else {
                    if (imagesLoaded == false) {
                        imageHandler.removeMessages(MSG_LOAD_IMAGES);
                        imageHandler.removeMessages(MSG_RELEASE_IMAGES);
                        imageHandler.sendEmptyMessageDelayed(MSG_LOAD_IMAGES, 100);
                    }
                }
                break;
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
        // Reloads only when images were released and the view is currently visible.
        if (imagesLoaded == false) {
            if (UIUtils.isViewVisible(getContext(), this)) {
                imageHandler.removeMessages(MSG_LOAD_IMAGES);
                imageHandler.removeMessages(MSG_RELEASE_IMAGES);
                imageHandler.sendEmptyMessageDelayed(MSG_LOAD_IMAGES, 300);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrolledByKey) {
        }
    }

    /**
     * Routes ACTION_DOWN through this view's onKeyDown before the focused child sees the key, so
     * left and right handling runs even though the carousel itself never holds focus. A consumed
     * key never reaches the children.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        if (ev.getAction() == KeyEvent.ACTION_DOWN) {
            if (onKeyDown(ev.getKeyCode(), ev))
                return true;
        }
        return super.dispatchKeyEvent(ev);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Releases synchronously rather than through imageHandler, so a pending delayed load may
        // still run afterwards.
        releaseImageViews();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Stops the auto-scroll loop; images are not released here.
        autoScrollHandler.removeMessages(MSG_AUTOSCROLL);
    }


    @Override
    public int getItemPosition() {
        return itemPosition;
    }

    /**
     * Turns the saved offset back into a position by adding the first visible position. For
     * example, offset 2 with first visible 10 gives the view at 12. An offset of -1, or one
     * outside the max of the two counts, falls back to the first visible view.
     */
    public View getLastFocusView() {
        View v = null;
        int offset = lastFocusOffset;
        final int realCount = Math.max(carouselAdapter.getCount(), carouselAdapter.getRealCount());
        if (offset >= 0 && offset < realCount) {
            offset += layoutManager.findFirstVisibleItemPosition();
            if (offset >= 0)
                v = layoutManager.findViewByPosition(offset);
        }
        if (v == null) {
            int offsetIdx = layoutManager.findFirstVisibleItemPosition();
            v = layoutManager.findViewByPosition(offsetIdx);
        }

        return v;
    }

    @Subscribe
    public void onEvent(EventEnum event) {
        // The switch has only a default branch, so every event is ignored.
        EventEnum EVENT = event;

        switch (EVENT) {
            default:
                break;
        }
    }

    /**
     * On entry from outside the parent, it re-enables focus drawing if a view was focused here
     * before and drawing is off. The first entry also restarts the five-second auto-scroll delay
     * and clears lastFocusOffset. On leaving, it records the view that had focus and its offset
     * from the first visible position, modulo the max of the two counts. For example, focused
     * index 7, first visible 5 and max 20 give 2.
     */
    @Override
    public void onGlobalFocusChanged(View oldView, View newView) {
        boolean fromParent = UIUtils.isDescendant((View) getParent(), oldView);
        if (UIUtils.isDescendant(this, newView)) {
            if (!focusInside && lastFocusedView != null && fromParent == false) {
                ensureFocusHelper();
                if (!focusHelper.isDrawingFocus()) {
                    focusHelper.setFocusDrawing(true);
                    ((View) getParent()).invalidate();
                }
            }
            if (!focusInside) {
                autoScrollHandler.removeMessages(MSG_AUTOSCROLL);
                autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTOSCROLL, 5000);
            }
            focusInside = true;
            lastFocusOffset = -1;

        } else if (focusInside) {
            // The local shadows the field. When oldView is null, the helper's current focus view
            // stands in for the view that lost focus.
            View lastFocusedView = oldView;
            if (oldView == null) {

                ensureFocusHelper();
                lastFocusedView = focusHelper.getFocusView();
            }
            if (UIUtils.isDescendant(this, lastFocusedView)) {
                this.lastFocusedView = lastFocusedView;
                int offset = carouselAdapter.getFocusedIndex();
                int firstIdx = layoutManager.findFirstVisibleItemPosition();
                final int realCount = Math.max(carouselAdapter.getCount(), carouselAdapter.getRealCount());
                lastFocusOffset = (offset - firstIdx) % realCount;
            }
            focusInside = false;
        }
    }


    /**
     * Precondition: getCount must be nonzero, or the modulo throws ArithmeticException. With no
     * focused child the offset is -1, and in Java -1 % count stays -1. Only the page events and
     * the scroll cases consume the key; edge events are posted and the key still goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            initialScroll = false;
            int offset = getFocusPosition();
            int count = carouselAdapter.getCount();
            int pageIndex = offset % count;
            final int realCount = carouselAdapter.getRealCount();
            targetPosition = -1;
            ensureFocusHelper();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // When getRealCount exceeds getCount, nothing scrolls here. Item 0 with first
                    // visible 0 posts EVENT_PAGE_LEFT and consumes the key, and item 1 with first
                    // visible 0 posts EVENT_LEFT_EDGE.
                    if (realCount > count) {
                        int current = offset % realCount;
                        int first = layoutManager.findFirstVisibleItemPosition() % realCount;
                        if (current == 1 && first == 0)
                            EventBus.getDefault().post(EventEnum.EVENT_LEFT_EDGE);
                        if (current == 0 && first == 0) {
                            EventBus.getDefault().post(EventEnum.EVENT_PAGE_LEFT);
                            return true;
                        }
                        break;
                    }
                    int firstIdx = layoutManager.findFirstVisibleItemPosition() % count;
                    // When focus sits on the first visible item and it is not item 0, the carousel
                    // scrolls back one. For example, count 10, focused 4 and first visible 4 give
                    // targetPosition 3. The focus move waits for the idle scroll state, and the
                    // highlight switches to locked drawing meanwhile.
                    if (pageIndex == firstIdx && firstIdx > 0) {
                        targetPosition = offset - 1;
                        smoothScrollToPosition(targetPosition);
                        pendingFocus = true;
                        focusHelper.setFocusLocked(false, null);
                        scrolledByKey = true;
                        return true;
                    }
                    if (pageIndex == 1 && firstIdx == 0)
                        EventBus.getDefault().post(EventEnum.EVENT_LEFT_EDGE);
                    if (pageIndex == 0 && firstIdx == 0) {
                        EventBus.getDefault().post(EventEnum.EVENT_PAGE_LEFT);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (realCount > count) {
                        // Same split for right. pageIndex count-2 with the last visible at
                        // realCount-1 posts EVENT_RIGHT_EDGE, and pageIndex realCount-1 that is
                        // also the last visible posts EVENT_PAGE_RIGHT and consumes the key.
                        int last = layoutManager.findLastVisibleItemPosition() % realCount;
                        if (pageIndex == count - 2 && last == realCount - 1)
                            EventBus.getDefault().post(EventEnum.EVENT_RIGHT_EDGE);

                        if (pageIndex == realCount - 1
                                && last == pageIndex) {
                            EventBus.getDefault().post(EventEnum.EVENT_PAGE_RIGHT);
                            return true;
                        }
                        break;
                    }
                    int lastIdx = layoutManager.findLastVisibleItemPosition() % count;
                    // Scrolls forward one only when the focused item is the last visible one and
                    // below count-2. For example, count 10 with focused 5 and last visible 5 gives
                    // target 6. Items count-2 and count-1 post edge or page events instead.
                    if (pageIndex < count - 2 && pageIndex == lastIdx) {
                        targetPosition = offset + 1;
                        smoothScrollToPosition(targetPosition);
                        pendingFocus = true;
                        focusHelper.setFocusLocked(false, null);
                        scrolledByKey = true;
                        return true;
                    }
                    if (pageIndex == count - 2
                            && (lastIdx == count - 1 || lastIdx == pageIndex))
                        EventBus.getDefault().post(EventEnum.EVENT_RIGHT_EDGE);
                    if (pageIndex == count - 1 && lastIdx == pageIndex) {
                        EventBus.getDefault().post(EventEnum.EVENT_PAGE_RIGHT);
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, ev);
    }

    /**
     * Focus entering the carousel is redirected to the item at the remembered offset. super runs
     * only when no item view is laid out.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        View v = getLastFocusView();
        if (v != null) {
            v.requestFocus();
            return true;
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }


    /**
     * Any adapter other than a CarouselAdapter throws ClassCastException here, after super has
     * already stored it.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        this.carouselAdapter = (CarouselAdapter) adapter;
    }


    public void setItemPosition(int position) {
        this.itemPosition = position;
    }

    public void setOrientation(int orientaion) {
        layoutManager.setOrientation(orientaion);
    }

    /**
     * Maps the first visible position into range with getRealCount and fetches that view from the
     * adapter, which must be a MainGalleryAdapter. For example, realCount 5 with first visible 12
     * gives index 2.
     */
    public View getCurrentItemView() {
        int pos = -1;
        final int realCount = carouselAdapter.getRealCount();
        pos = layoutManager.findFirstVisibleItemPosition() % realCount;
        CarouselItemView v = (CarouselItemView) ((MainGalleryAdapter) carouselAdapter)
                .getViewAt(pos);
        return v;
    }
}
