/*
 * Base list page built on Win8FocusRecycleView with a MainPageAdapter. show registers the page on
 * the default EventBus and reports state 1. hide unregisters it, reports state 2, releases items
 * and drops activity callbacks. When scrolling starts (6), image loading pauses and Glide's memory
 * cache is cleared. When scrolling goes idle (5), a focus refresh of the visible items is queued
 * and images resume. Every state code goes to the observers added through addStateObserver, and
 * these observers are cleared when the activity is destroyed.
 */
package com.zalveno.qdguanghan.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.activity.IActivityObserver;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.activity.ActivityBase;
import com.zalveno.qdguanghan.adapter.MainPageAdapter;
import com.zalveno.qdguanghan.page.item.IPageItem;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.utils.EventEnum;
import com.zalveno.widget.PosterViewEx;
import com.zalveno.widget.Win8FocusRecycleView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class MasonryPage extends Win8FocusRecycleView implements IActivityObserver, IPage {
    protected MainPageAdapter adapter;
    protected GetMenuData.Menu menu;
    protected boolean attached = false;
    protected boolean visible = false;
    protected ArrayList<IModel> models = new ArrayList<>();
    final static int MSG_REFRESH_FOCUS = 1002;
    /**
     * Each runnable is bound to a method here: resumeImagesRunnable runs fastScrollStep,
     * layoutRunnable runs restoreFocusListener and notifyStatusRunnable runs detachFocusListener.
     * Keeping one instance of each lets removeCallbacks cancel a pending post.
     */
    private Runnable resumeImagesRunnable = this::fastScrollStep;
    private Runnable layoutRunnable = this::restoreFocusListener;
    private Runnable notifyStatusRunnable = this::detachFocusListener;
    private List<IPageStateObserver> stateObservers = new ArrayList<>();
    int position = -1;
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_FOCUS:
                    notifyItemViewStatus(true);
                    break;
                default:
                    break;
            }
        }
    };

    public MasonryPage(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Only an ActivityBase context registers this page for activity callbacks; with any other
        // context the page gets none.
        if (context instanceof ActivityBase) {
            ((ActivityBase) context).registerActivityObserver(this);
        }
        adapter = new MainPageAdapter();
        setAdapter(adapter);
        int padding = getResources().getDimensionPixelSize(com.zalveno.qdguanghan.R.dimen.d_50dp);
        setPadding(padding, getResources().getDimensionPixelSize(com.zalveno.qdguanghan.R.dimen.d_30dp),
                padding, getResources().getDimensionPixelSize(com.zalveno.qdguanghan.R.dimen.d_30dp));
        setFocusHighlightDrawable(com.zalveno.qdguanghan.R.drawable.new_focus_highlight);
        setHighlightOffset(1.03f, 1.03f);
        setFocusMovingDuration(100);
        setShimmerEnable(true);
        // Posts EVENT_SHOW_TOP and EVENT_HIDE_TOP when the list's extended scroll starts and ends.
        setOnScrollExtendListener(new OnScrollExtendListener() {

            @Override
            public void onExtendStart() {
                EventBus.getDefault().post(EventEnum.EVENT_SHOW_TOP);
            }

            @Override
            public void onExtendEnd() {
                EventBus.getDefault().post(EventEnum.EVENT_HIDE_TOP);
            }
        });
    }

    @Override
    public boolean startFastScroll() {
        boolean scrolling = super.startFastScroll();
        // Near the top (first item visible and a scrolled distance under 50), the call reports
        // scrolling and posts a smooth scroll back to item 0 one millisecond later.
        if (!scrolling && getFirstVisiblePosition() == 0 && getScrolledDistance() < 50) {
            scrolling = true;
            this.postDelayed(() -> smoothScrollToItem(0), 1);
        }
        return scrolling;
    }

    /**
     * Scrolls smoothly until the item at the position is in view (0 = back to the top).
     */
    public void smoothScrollToItem(int position) {
        smoothScrollToPosition(position);
    }

    /**
     * True while the page shows its top, so focus moving up may leave it (to the top bar).
     */
    public boolean canScrollPage() {
        return !canScrollVertically(-1);
    }

    /**
     * Releases each attached child whose tag is an IPageItem; hide calls this.
     */
    protected void finishFastScroll() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            Object o = getChildAt(i).getTag();
            if (o instanceof IPageItem) {
                ((IPageItem) o).release();
            }
        }
    }

    final void detachFocusListener() {
        notifyItemViewStatus(visible);
    }

    final void restoreFocusListener() {
        setPendingLayout(true);
        setShouldDispatchDraw(true);
    }

    /**
     * Resumes Glide requests; an exception is printed and not rethrown.
     */
    final void fastScrollStep() {
        try {
            GlideApp.with(this).resumeRequests();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void setData(GetMenuData.Menu menu, JSONObject data) {
        this.menu = menu;
    }

    public void addStateObserver(IPageStateObserver o) {
        stateObservers.add(o);
    }

    @Override
    public void setPageSelected(boolean selected) {
        // Deselection posts restoreFocusListener after 800 ms; reselecting within that time
        // cancels it and clears the pending layout. In both cases the visible items learn the new
        // flag 400 ms later, and removing the runnable first keeps only one such post pending.
        visible = selected;
        if (selected) {
            removeCallbacks(layoutRunnable);
            setPendingLayout(false);
        } else {
            postDelayed(layoutRunnable, 800);
        }
        removeCallbacks(notifyStatusRunnable);
        postDelayed(notifyStatusRunnable, 400);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void show() {
        attached = true;
        // EventBus throws if the same subscriber registers twice, so each show must be followed by
        // a hide before it is called again.
        EventBus.getDefault().register(this);
        notifyPageState(1);
        addFocusChangeListener();
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            // Frees Glide's memory cache whenever the activity pauses.
            GlideApp.get(getContext()).clearMemory();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    protected void notifyItemViewStatus(boolean hasFocus) {
        Log.d("MasonryPage", "notifyItemViewStatus");
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        // Walks adapter positions from first to last. findViewByPosition may return null, which
        // the instanceof check skips. Each PosterViewEx receives the flag and its position.
        for (int i = first; i <= last; i++) {
            View item = getLayoutManager().findViewByPosition(i);
            if (item instanceof PosterViewEx) {
                ((PosterViewEx) item).onPosChanged(hasFocus, i);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The check is needed because hide may already have unregistered the page.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        stateObservers.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public GetMenuData.Menu getData() {
        return menu;
    }

    public String getPageName() {
        return menu.getTitle();
    }

    @Override
    public View getPageView() {
        return this;
    }

    @Override
    public void notifyScrollStateChanged(int state) {
        switch (state) {
            case 6:
                Log.d("MasonryPage", "onWin8ScrollState...start");
                // When scrolling starts, any queued focus refresh and image resume are cancelled
                // so that neither fires during the scroll.
                handler.removeMessages(MSG_REFRESH_FOCUS);
                notifyPageState(state);
                handler.removeCallbacks(resumeImagesRunnable);
                try {
                    GlideApp.with(this).pauseRequests();
                    GlideApp.get(getContext()).clearMemory();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 5:
                Log.d("MasonryPage", "onWin8ScrollState...idle");
                notifyPageState(state);
                handler.removeMessages(MSG_REFRESH_FOCUS);
                // When scrolling goes idle, the focus refresh follows after 50 ms, and image
                // resume follows after 40 ms unless a fast scroll is still running.
                handler.sendEmptyMessageDelayed(MSG_REFRESH_FOCUS, 50);
                if (!isFastScrolling()) {
                    handler.removeCallbacks(resumeImagesRunnable);
                    handler.postDelayed(resumeImagesRunnable, 40);
                }
                break;
            default:
                break;
        }
    }

    public void notifyPageState(int state) {
        for (IPageStateObserver o : stateObservers) {
            o.onPageStateChanged(state);
        }
    }

    /**
     * Called for each bound item; it does nothing here, and MainPage overrides it.
     */
    @Override
    public void onItemBound(View item) {
    }

    @Subscribe
    public void onEvent(EventEnum event) {
        // Events are ignored while the page is not selected; only EVENT_BACK_TOP does anything,
        // scrolling back to the first item.
        if (!visible) {
            return;
        }
        switch (event) {
            case EVENT_BACK_TOP:
                smoothScrollToItem(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void hide() {
        // Reverses show and also drops the activity registration made in init.
        attached = false;
        // Unregisters what show registered; hide without a prior show still runs this.
        EventBus.getDefault().unregister(this);
        notifyPageState(2);
        removeFocusChangeListener();
        finishFastScroll();
        Context context = getContext();
        if (context instanceof ActivityBase) {
            ((ActivityBase) context).unregisterActivityObserver(this);
        }
    }

}
