/*
 * A vertical ScrollView for D-pad navigation that holds one vertical LinearLayout, fills it from a
 * RecyclerView adapter, and draws a moving focus highlight through a GlobalFocusHelp helper. A
 * global focus listener tracks whether focus is inside this view and remembers the last focused
 * child when focus leaves. Both that listener and requestFocus give focus back to the remembered
 * child. Scrolling is found by polling scrollY through a Handler every 300 ms, which posts start
 * and idle EventBus events, notifies a listener and the subclass, and pauses Glide image loading
 * while the view moves. The ScrollView's private scroller is replaced by reflection with one that
 * lengthens every scroll by a fixed offset, and key handling posts edge events when D-pad movement
 * would leave the view.
 */
package com.zalveno.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.cvte.shop.R;
import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.page.item.CarouselItemView;
import com.zalveno.qdguanghan.page.item.MetroPageLayout;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.utils.EventEnum;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

public abstract class Win8FocusScrollView extends ScrollView implements ViewTreeObserver.OnGlobalFocusChangeListener, OnChildViewSelectedListener {

    /**
     * Callbacks for scroll progress: onScrolled comes from every onScrollChanged, while
     * onScrollStart and onScrollIdle come from the polling handler once per scroll run.
     */
    public interface OnScrollListener{
        void onScrolled(int left, int top, int oldLeft, int oldTop);
        void onScrollIdle();
        void onScrollStart();
    }

    /**
     * True while focus is inside this view; set by onGlobalFocusChanged, refreshed from hasFocus()
     * on every dispatchDraw, and makes requestFocus return at once.
     */
    private boolean focusInside = false;
    /**
     * Child that held focus when focus last left this view; restored on re-entry and by
     * requestFocus, and cleared when the adapter reports a change.
     */
    private View lastFocusedView = null;
    /**
     * Set when a delayed requestFocus is posted for the remembered child, so the focus change that
     * follows skips a second setFocusView; the next change whose old focus is inside clears it.
     */
    private boolean pendingFocusRequest = false;
    /**
     * Set on every D-pad key and cleared after one edge check in onGlobalFocusChanged, so edge
     * events post at most once per key press.
     */
    private boolean needsScrollToFocus = true;
    /**
     * Extra pixels Win8Scroller adds to each scroll distance; the 30 here is replaced in init by a
     * dimension resource.
     */
    private int scrollOffset = 30;
    /**
     * Carousel found among the adapter items (the last one if several); it receives FOCUS_DOWN
     * requests when no child is remembered.
     */
    private CarouselView carouselView;
    private OnScrollListener scrollListener;

    /**
     * True from the first observed movement until 300 ms after idle is reported; while true,
     * onScrollChanged does not start a new poll.
     */
    private boolean scrolling = false;

    /**
     * Message 10 samples the scroll position, and message 11 ends the scroll run by clearing the
     * scrolling flag.
     */
    @SuppressLint("HandlerLeak")
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    final int currentY = getScrollY();
                    // An unchanged position since the last sample means no movement over one poll
                    // interval, for example scrollY 400 then 400 again.
                    if (lastScrollY == currentY) {
                        // Idle is reported only if a run was in progress, and no further message
                        // 10 is sent, so polling stops here.
                        if (Win8FocusScrollView.this.scrolling) {
                            Log.d("Win8FocusScrollView", "scroll stop...");
                            EventBus.getDefault().post(EventEnum.EVENT_SCROLL_IDLE);

                            if (scrollListener != null) scrollListener.onScrollIdle();

                            onScrollStateChange(5);

                            // scrolling stays true for another 300 ms, during which
                            // onScrollChanged does not begin a new poll.
                            scrollHandler.sendEmptyMessageDelayed(11, 300);

                            // Resumes the image requests that were paused when the run started.
                            GlideApp.with(getContext()).resumeRequests();


                        }
                    } else {
                        // First movement after idle: report the start once, then keep polling
                        // below.
                        if (!Win8FocusScrollView.this.scrolling) {
                            Log.d("Win8FocusScrollView", "scroll start...");

                            EventBus.getDefault().post(EventEnum.EVENT_SCROLL_START);

                            if (scrollListener != null) scrollListener.onScrollStart();

                            Win8FocusScrollView.this.scrolling = true;
                            onScrollStateChange(6);

                            // Image requests are paused during scrolling for every channel but the
                            // one listed.
                            switch (Config.getInstance().getChannelEnum()) {
                                case CHANNEL_SKYWORTH:
                                    break;
                                default:
                                    GlideApp.with(getContext()).pauseRequests();
                                    break;
                            }
                        }
                        // Keeps polling every 300 ms for as long as the position keeps changing.
                        scrollHandler.sendEmptyMessageDelayed(10, 300);
                    }
                    Log.d("Win8FocusScrollView", "scroll stop..." + lastScrollY + " " + currentY);
                    // Stored as the reference for the next poll's comparison.
                    lastScrollY = getScrollY();
                    break;
                case 11:
                    Win8FocusScrollView.this.scrolling = false;
                    break;
                case 1:
                case 2:
            }
        }
    };

    /**
     * Last sampled scrollY, compared on each poll; it starts at 0.
     */
    private int lastScrollY;

    /**
     * Always posts EVENT_AWAY_EDGE first, then at most one of left or right; with a 200 px wide
     * view the left test is rect.left <= 140, and in a 1920 px wide container the right test is
     * rect.right >= 1820. Left is tested first, so a view meeting both gets only the left event.
     */
    private void dispatchEdgeEvent(Rect rect, View view){
        EventBus.getDefault().post(EventEnum.EVENT_AWAY_EDGE);
        if (rect.left <= view.getWidth()/2 + 40){
            EventBus.getDefault().post(EventEnum.EVENT_LEFT_EDGE);
        }else if (rect.right >= this.getWidth() - view.getWidth()/2){
            EventBus.getDefault().post(EventEnum.EVENT_RIGHT_EDGE);
        }
    }


    /**
     * Holds the replacement scroller created in initScroller.
     */
    private ScrollerEx scrollerHolder;

    /**
     * Run by every constructor; focusHelper must exist before the first draw, because
     * ScrollLinearLayout asks it for the child drawing order.
     */
    private void init(){

        // Becomes the extra distance Win8Scroller adds to each scroll.
        scrollOffset = this.getResources().getDimensionPixelSize(R.dimen.d_70dp);
        setVerticalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setSmoothScrollingEnabled(true);

        initScroller();

        ensureScrollLayout();

        focusHelper = new GlobalFocusHelp(this);
        focusHelper.setOnChildViewSelectedListener(this);

        setClipToPadding(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The container itself never takes focus; FOCUS_AFTER_DESCENDANTS lets its children take
        // focus.
        setFocusable(false);
        setFocusableInTouchMode(false);

        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        // The listener is on the whole view tree, so it also sees focus moving between views
        // outside this one.
        this.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    /**
     * Posts edge events when the focused view lies near the left or right edge.
     * @param focusedView the view focused.
     */
    private void scrollToFocusedView(View focusedView){
        // When no rect relative to this view is found, the rect relative to the focused view's
        // parent is used instead; if both are null, nothing is posted.
        Rect rect = UIUtils.getRelativeRect(Win8FocusScrollView.this, focusedView, 0);
        if (rect == null){
            final View scrollLayoutWrapper = (View) focusedView.getParent();
            rect = UIUtils.getRelativeRect(scrollLayoutWrapper, focusedView, 0);
            if (rect != null){
                dispatchEdgeEvent(rect, focusedView);
                return;
            }
        } else {
            dispatchEdgeEvent(rect, focusedView);
        }

    }

    /**
     * Swaps ScrollView's private mScroller field for a Win8Scroller with a linear interpolator; if
     * reflection fails, the exception is printed and the default scroller stays in use.
     */
    private void initScroller() {
        try {
            Field scroller = ScrollView.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scrollerHolder = new ScrollerEx() {
                private OverScroller overScroller = null;
                @Override
                public Object getScroller() {
                    return overScroller;
                }

                @Override
                public void setupScroller(android.content.Context context, android.view.animation.Interpolator interpolator) {
                    overScroller = new Win8Scroller(context, interpolator);
                }
            };

            LinearInterpolator interpolator = new LinearInterpolator();
            scrollerHolder.setupScroller(getContext(), interpolator);

            // Writes the new scroller into this instance's mScroller field, so ScrollView's own
            // smooth scrolling runs through Win8Scroller.startScroll.
            scroller.set(Win8FocusScrollView.this, scrollerHolder.getScroller());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A remembered carousel item is replaced by the carousel's own last focused view; the carousel
     * is found through getParentView when the item is detached, otherwise through its parent,
     * which is cast to CarouselView.
     */
    private void resolveFocusedView() {
        if (lastFocusedView instanceof CarouselItemView){
            CarouselItemView carouselChildItemView = (CarouselItemView) lastFocusedView;
            CarouselView carouselView;
            ViewParent parent = lastFocusedView.getParent();
            if (parent == null){
                carouselView = carouselChildItemView.getParentView();
            } else {
                carouselView = (CarouselView) parent;
            }
            if (carouselView != null && carouselView.getLastFocusView() != null){
                lastFocusedView = carouselView.getLastFocusView();
            }
        }
    }

    /**
     * Creates the single inner layout once; ScrollView holds one direct child, so all adapter
     * items are added to scrollLayout.
     */
    protected void ensureScrollLayout() {
        if (scrollLayout == null) {
            scrollLayout = new ScrollLinearLayout(getContext());
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(scrollLayout, params);
        }
    }

    /**
     * startScroll lengthens each scroll by scrollOffset in the direction of travel: with an offset
     * of 105, dy 200 becomes 305 and dy -200 becomes -305.
     */
    class Win8Scroller extends OverScroller {
        public Win8Scroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy > 0 ? dy + scrollOffset : dy - scrollOffset, duration);
        }
    }

    /**
     * Receives 6 when a scroll run starts and 5 when it goes idle.
     */
    public abstract void onScrollStateChange(int state);
    /**
     * Called after each adapter item view has been added to the inner layout.
     */
    public abstract void onChildAttached(View childView);

    private ScrollLinearLayout scrollLayout;
    private GlobalFocusHelp focusHelper;
    private Win8FocusRecycleView.Win8FocusRecycleViewAdapter adapter;

    public Win8FocusScrollView(Context context) {
        super(context);
        init();
    }

    public Win8FocusScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Win8FocusScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only logs the selected view's top and bottom and the current scroll position.
     */
    @Override
    public void onChildViewSelected(View view, boolean focused) {
        if (view == null){
            return;
        }
        Log.d("","selected:" + focused + " top:" + view.getTop() + " scrolly:" + getScrollY());
        Log.d("","selected:" + focused + " bottom:" + view.getBottom());
    }

    /**
     * Forwarded to the focus helper, as are the other setters below.
     */
    public void setSelectedViewIndex(int index){
        focusHelper.setSelectedViewIndex(index);
    }

    public void setExcludePadding(boolean excludePadding){
        focusHelper.setExcludePadding(excludePadding);
    }

    /**
     * Children are drawn first, so the focus highlight is painted over them; focusInside is also
     * resynced here on every frame.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        focusInside = hasFocus();

        if (hasFocus()) {
            focusHelper.drawFocus(canvas);
        }
    }

    /**
     * Key-down events reach onKeyDown before normal dispatch, so D-pad keys are seen here even
     * while a child has focus; if onKeyDown does not consume the event, normal dispatch still
     * runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean isConsumed = onKeyDown(event.getKeyCode(), event);
            if (isConsumed) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public Win8FocusRecycleView.Win8FocusRecycleViewAdapter getAdapter() {
        return adapter;
    }

    public GlobalFocusHelp getFocusHelper() {
        return focusHelper;
    }

    /**
     * Decides which view the focus helper highlights and restores or remembers focus as it crosses
     * this view's boundary; edge events are checked at the end.
     */
    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {

        Log.d(Win8FocusScrollView.class.getSimpleName(), "onGlobalFocusChanged..");

        final boolean thisContainsNewFocus = UIUtils.containsView(this, newFocus);
        boolean thisContainsOldFocus;
        // When focus was already inside, the helper's recorded view is taken as the old focus in
        // place of the parameter.
        if (focusInside) {
            thisContainsOldFocus = true;
            oldFocus = focusHelper.getFocusedView();
        } else {
            thisContainsOldFocus = UIUtils.containsView(this, oldFocus);
        }

        if (thisContainsNewFocus) { //新焦点在此控件内
            Log.d(Win8FocusScrollView.class.getSimpleName(), "onGlobalFocusChanged..new focus in...");
            if (!thisContainsOldFocus) { //如果改变前的焦点在此控件外
                focusHelper.setFocusDrawing(true);
                if (lastFocusedView != null) { //存在之前焦点
                    resolveFocusedView();
                    focusHelper.setFocusView(lastFocusedView, true);
                    invalidate();
                    if (!lastFocusedView.isFocused()) { //当前焦点被消耗了，需要重新申请
                        pendingFocusRequest = true;
                        // The request is posted 10 ms later rather than made inside this callback.
                        postDelayed(() -> {
                            lastFocusedView.requestFocus();
                        }, 10);
                    }
                } else {
                    if (focusInside) { //在此控件内所有下级view进行焦点申请时
                        if (!(newFocus instanceof CarouselItemView)) {
                            focusHelper.setFocusView(newFocus);
                        }
                    } else { //此控件外初始化进入此页面时

                        View requestFocusView = newFocus;
                        //第一个item, 第一个有focusable属性的view
                        ViewGroup parent = (ViewGroup) newFocus.getParent();
                        // When entering from outside with nothing remembered, focus landing in the
                        // first page item (position 0) is redirected to that item's first child
                        // that has something focusable.
                        if (parent instanceof IWin8PageItem) {
                            if (((IWin8PageItem) parent).getItemPosition() == 0) {
                                for (int i = 0; i < parent.getChildCount(); i++) {
                                    View child = parent.getChildAt(i);
                                    if (child.hasFocusable()) {
                                        requestFocusView = child;
                                        break;
                                    }
                                }
                            }
                        }
                        focusHelper.setFocusView(requestFocusView);

                        final View focusTarget = requestFocusView;
                        // Posted 10 ms later; a carousel item target is swapped for the carousel's
                        // current item, and nothing happens if the item has no parent.
                        postDelayed(() -> {
                            View target = focusTarget;
                            if (target instanceof CarouselItemView) {
                                CarouselView carousel = (CarouselView) ((CarouselItemView) target).getParent();
                                if (carousel == null) return;
                                target = carousel.getCurrentItemView();

                                focusHelper.setFocusView(target);
                            }

                            target.requestFocus();
                        }, 10);

                    }
                }
            } else {
                Log.d(Win8FocusScrollView.class.getSimpleName(), "onGlobalFocusChanged..old focus in...");
                // For carousel items the highlight drawing state is not changed here.
                if (!(newFocus instanceof CarouselItemView)){
                    focusHelper.setFocusDrawing(true);
                }
                if (pendingFocusRequest) { //有焦点申请的情况
                    pendingFocusRequest = false;
                } else {
                    focusHelper.setFocusView(newFocus);
                }
            }
            focusInside = true;
        } else { //新焦点在此控件外
            if (focusInside) {
                Log.d(Win8FocusScrollView.class.getSimpleName(), "onGlobalFocusChanged..new focus out of this view");
                if (thisContainsOldFocus) {
                    Log.d(Win8FocusScrollView.class.getSimpleName(), "onGlobalFocusChanged..new focus out of this view, old focus in");
                    // Remembers the last inside view so re-entry and requestFocus can return focus
                    // to it.
                    lastFocusedView = oldFocus;
                }
                focusInside = false;
            }
        }


        // Edge checking happens once per key press and only for views whose parent's class is
        // exactly MetroPageLayout; subclasses of it do not match.
        if (needsScrollToFocus && newFocus != null && newFocus.getParent().getClass() == MetroPageLayout.class) {
            scrollToFocusedView(newFocus);
            needsScrollToFocus = false;
        }
    }

    /**
     * Returns false without calling super when the helper has no focused view, so dispatch goes on
     * normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            View focusedView = focusHelper.getFocusedView();
            needsScrollToFocus = true;

            if (focusedView == null) {
                return false;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP: {
                    Log.d("Win8FocusScrollView", "checkFocusView...onkey up 1111");
                    // Moves straight to the view above when nothing inside this view lies above it
                    // and it is visible here, consuming the key; for example, on the top row,
                    // above is the target and twoAbove is outside or null.
                    View above = focusedView.focusSearch(View.FOCUS_UP);
                    if (above != null) {
                        View twoAbove = above.focusSearch(View.FOCUS_UP);
                        if ((twoAbove == null || !UIUtils.containsView(this, twoAbove)) && UIUtils.isVisibleIn(this, above)) {
                            focusHelper.setFocusView(above);
                            above.requestFocus();
                            return true;
                        }
                        // A view above that lies outside this view means focus is leaving through
                        // the top edge.
                        if (!UIUtils.containsView(this, above)) {
                            EventBus.getDefault().post(EventEnum.EVENT_TOP_EDGE);
                        }
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // The bottom edge event posts when the next view down lies outside this view
                    // or none exists.
                    View view = focusedView.focusSearch(View.FOCUS_DOWN);
                    if(!UIUtils.containsView(this, view) || view == null)
                        EventBus.getDefault().post(EventEnum.EVENT_BOTTOM_EDGE);
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Polling starts only when no scroll run is active; removing any queued message 10 first keeps
     * a single poll pending.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) scrollListener.onScrolled(l, t, oldl, oldt);
        if (!scrolling){
            scrollHandler.removeMessages(10);
            scrollHandler.sendEmptyMessage(10);
        }
    }

    /**
     * Focus goes, in this order, to nothing new if it is already inside, then to the remembered
     * child (resolved for carousels), then to the carousel for FOCUS_DOWN, and otherwise to the
     * default ScrollView handling.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if (focusInside) {
            return true;
        }
        if (lastFocusedView != null) {
            if (!lastFocusedView.isFocused()){
                resolveFocusedView();
                lastFocusedView.requestFocus();
            }
            return true;
        } else {
            if (direction == View.FOCUS_DOWN && carouselView != null) {
                return carouselView.requestFocus(direction, previouslyFocusedRect);
            } else {
                return super.requestFocus(direction, previouslyFocusedRect);
            }
        }
    }

    /**
     * Only onChanged is overridden, so items are built only when the adapter reports a full data
     * change.
     */
    public void setAdapter(Win8FocusRecycleView.Win8FocusRecycleViewAdapter adapter) {
        this.adapter = adapter;
        this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                // Each change removes earlier children, then inflates and binds every item again
                // and appends it to the layout.
                scrollLayout.removeAllViews();
                // The remembered child and carousel belong to the removed views, so both are
                // cleared before rebuilding.
                lastFocusedView = null;
                carouselView = null;
                for (int i = 0; i < Win8FocusScrollView.this.adapter.getItemCount(); i++) {
                    int type = Win8FocusScrollView.this.adapter.getItemViewType(i);
                    Win8ViewHolder holder = Win8FocusScrollView.this.adapter.createViewHolder(scrollLayout, type);
                    Win8FocusScrollView.this.adapter.bindViewHolder(holder, i);
                    // Non-carousel items get a full-width, wrap-content layout with a bottom
                    // margin; a carousel is added with default parameters and no margin.
                    int bottom = Win8FocusScrollView.this.getResources().getDimensionPixelSize(R.dimen.d_20dp);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.bottomMargin = bottom;
                    if (holder.itemView instanceof CarouselView) {
                        scrollLayout.addView(holder.itemView);
                        carouselView = (CarouselView) holder.itemView;
                    } else {
                        scrollLayout.addView(holder.itemView, params);
                    }

                    Win8FocusScrollView.this.onChildAttached(holder.itemView);
                }
            }
        });
    }

    public void setOnChildViewSelectedListener(OnChildViewSelectedListener childViewSelectedListener) {
        this.focusHelper.setOnChildViewSelectedListener(childViewSelectedListener);
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Inner vertical layout that holds every adapter item; its child drawing order is taken from
     * the focus helper.
     */
    public class ScrollLinearLayout extends LinearLayout {

        public ScrollLinearLayout(Context context) {
            super(context);
            initLayout();
        }

        private void initLayout() {
            setClipToPadding(false);
            setOrientation(LinearLayout.VERTICAL);
            setChildrenDrawingOrderEnabled(true);
        }


        @Override
        protected int getChildDrawingOrder(int childCount, int drawingPosition) {
            return focusHelper.getChildDrawingOrder(childCount, drawingPosition);
        }
    }

    /**
     * The id is set on the inner layout only, not on this view.
     */
    @Override
    public void setNextFocusUpId(int nextFocusUp) {
        if (scrollLayout != null) {
            scrollLayout.setNextFocusUpId(nextFocusUp);
        }
    }

    public void setFocusHighlightDrawable(int focusMovingDrawable) {
        this.focusHelper.setFocusHighlightDrawable(focusMovingDrawable);
    }

    public void setFocusShadowDrawable(int focusShadowDrawable) {
        this.focusHelper.setFocusShadowDrawable(focusShadowDrawable);
    }

    /**
     * Set the duration of the focus-moving animation.
     *
     * @param delay the duration of the focus animation.
     */
    public void setFocusMovingDuration(long delay) {
        focusHelper.setFocusMovingDuration(delay);
    }

    /**
     * Wraps the replacement scroller so it can be built and then handed to the reflected field.
     */
    private interface ScrollerEx {
        Object getScroller();
        void setupScroller(Context context, Interpolator interpolator);
    }
}
