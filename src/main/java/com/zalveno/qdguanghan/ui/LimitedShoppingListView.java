/*
 * Shows one menu's shopping content as a focusable TV grid and loads more pages from
 * GetContentList requests as the user scrolls. The constructor reads the menu's current total and
 * registers for activity callbacks. It then builds a five-column grid whose custom layout manager
 * hands scroll timing and distance to LimitedShoppingRecyclerView. Paging is gated by
 * pendingRequestId under lock: loadMore stores the request id, and each GetContentList success,
 * protocol failure or HTTP failure resets it to -1 so another page can be requested. Item clicks
 * open the detail activity only after setState(1).
 */
package com.zalveno.qdguanghan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.activity.IActivityObserver;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.ActivityBase;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;
import com.zalveno.tvui.OnChildViewSelectedListener;

public class LimitedShoppingListView extends FrameLayout implements
        IAppBaseCallback, IActivityObserver, OnChildViewSelectedListener {
    private GetMenuData.Menu mMenu;
    private AppBaseHandler mHandler;// IProtocol接受回调
    private LimitedShoppingRecyclerView mRecyclerView;
    private View mProgressBar;
    private GridLayoutManager mLayoutManager;
    private LimitedShoppingRecyclerView.ShoppingAdapter mAdapter;
    /**
     * Guards pendingRequestId, which the paging callbacks read and write and the protocol
     * callbacks reset.
     */
    private Object lock = new Object();
    /**
     * -1 means no page request is in flight; any other value is the id of the request started by
     * loadMore.
     */
    private int pendingRequestId;
    /**
     * Loading more stops once the adapter holds this many items.
     */
    private int totalCount;
    private int horizontalSpacing;
    private int verticalSpacing;
    private int state;// 为1时点击条目打开详情页
    public LimitedShoppingListView(Context context, GetMenuData.Menu menu) {
        super(context);
        mMenu = menu;
        pendingRequestId = -1;
        // Seeds totalCount from the menu's content list so canLoadMore has a limit before any
        // response reaches this view.
        totalCount = mMenu.getContentList(getContext(), Config.getInstance()).getTotalCount();
        mHandler = new AppBaseHandler(this);
        // Only ActivityBase contexts register this view, so with any other context
        // onActivityDestroyed is never called and this view never releases mHandler.
        if (context instanceof ActivityBase)
            ((ActivityBase) context).addActivityObserver(this);
        horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.d_10dp);
        verticalSpacing = getResources().getDimensionPixelSize(R.dimen.d_15dp);
        initViews();
    }

    private void initViews() {

        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                // Item 0 takes two of the five spans, so the first row holds item 0 plus items 1
                // to 3 (2+1+1+1 = 5).
                if (position == 0) {
                    spanSize = 2;
                } else {
                    spanSize = 1;
                }
                return spanSize;
            }
        };
        mLayoutManager = new GridLayoutManager(getContext(), 5) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
                LinearSmoothScroller linearSmoothScroller =
                        new LinearSmoothScroller(recyclerView.getContext()) {
                            @Override
                            protected int calculateTimeForScrolling(int dx) {// 优先使用mRecyclerView给出的时长
                                int des = super.calculateTimeForScrolling(dx);
                                int result = mRecyclerView.getScrollDuration(dx);
                                // Only a positive duration from the recycler view is used; zero or
                                // a negative value falls back to the linear default.
                                if (result > 0) {
                                    return result;
                                } else {
                                    return des;
                                }

                            }

                            @Override
                            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {// 滑动距离由mRecyclerView计算
                                // snapPreference is ignored; the recycler view alone decides how
                                // far the target view moves.
                                return mRecyclerView.calculateScrollDistance(viewStart, viewEnd, boxStart, boxEnd);
                            }

                            @Override
                            protected void onStart() {
                                mRecyclerView.onSmoothScrollStart();
                            }

                            @Override
                            protected void onStop() {
                                super.onStop();
                                mRecyclerView.onSmoothScrollStop();
                            }

                            @Override
                            public PointF computeScrollVectorForPosition(int targetPosition) {
                                // Delegates to the outer layout manager so the scroller knows
                                // which direction leads to the target position.
                                return mLayoutManager.computeScrollVectorForPosition(targetPosition);
                            }
                        };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }

            @Override
            public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
                final int scrolled = super.scrollVerticallyBy(dx, recycler, state);
                // Reports the negated distance actually scrolled, e.g. scrolling 30 px passes -30.
                mRecyclerView.onLayoutScrolled(-scrolled);
                return scrolled;
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // Any exception from the base layout is printed and not rethrown, so the layout
                // pass simply ends.
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mLayoutManager.setSpanSizeLookup(spanSizeLookup);
        mAdapter = new LimitedShoppingRecyclerView.ShoppingAdapter(getContext(), mMenu);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_limited_shopping_listview, this);
        mRecyclerView = (LimitedShoppingRecyclerView) findViewById(R.id.shopping_recycler_view);
        mRecyclerView.setFocusHighlightDrawable(R.drawable.limited_shopping_item_focus);
        mRecyclerView.setFocusScale(1.05f, 1.05f);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnChildViewSelectedListener(this);
        mRecyclerView.setVerticalFadingEdgeEnabled(false);
        int padding = getResources().getDimensionPixelSize(R.dimen.d_10dp);
        mRecyclerView.setPadding(padding, padding, padding, padding);
        mRecyclerView.setOnPageProcess(new LimitedShoppingRecyclerView.OnPageProcess() {
            @Override
            public boolean canLoadMore() {
                synchronized (lock) {
                    // True only with no request in flight and fewer items than the total, e.g. id
                    // -1, total 50, 20 items gives true.
                    return -1 == pendingRequestId && totalCount > mAdapter.getItemCount();
                }
            }

            @Override
            public void loadMore() {
                synchronized (lock) {
                    GetContentList pageMore = mMenu
                            .getContentList(getContext(), Config.getInstance());
                    // Page index is items loaded divided by page size, e.g. 40 items with page
                    // size 20 requests index 2; a page size of zero would throw
                    // ArithmeticException.
                    pageMore.setPageIndex(mAdapter.getItemCount() / pageMore.getPageSize()).execute(mHandler);
                    // The id is stored inside the same lock, so canLoadMore returns false as soon
                    // as the request has started.
                    pendingRequestId = pageMore.getRequestId();
                }
            }
        });

        mRecyclerView.setOnItemClickListener(new LimitedShoppingRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, GetContentListData.Content data) {
                if(1==state){
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ShopDetailActivityV2.class);
                    // The detail activity receives the clicked content's id under the key
                    // contentid.
                    intent.putExtra("contentid", data.getContentId());
                    getContext().startActivity(intent);
                }

            }
        });
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only left, top and bottom are set; the right offset stays zero, so horizontal
                // gaps come from each item's left offset.
                outRect.left = horizontalSpacing;
                outRect.top = verticalSpacing;
                outRect.bottom = verticalSpacing;
            }
        });

        mProgressBar = findViewById(R.id.shopping_progressbar);
        updateProgressBar();
    }

    private void updateProgressBar() {
        // The progress bar is only ever hidden here; it stays visible until at least one item is
        // in the adapter.
        if (mAdapter.getItemCount() > 0) {
            mProgressBar.setVisibility(GONE);
        }
    }

    private void clearPendingRequest() {
        synchronized (lock) {
            pendingRequestId = -1;
        }
    }


    public void reload() {
        if (mAdapter.getItemCount() == 0) {//若当前adapter中数据为空，就重新获取一波新数据
            GetContentList pageFirst = mMenu.getContentList(getContext(), Config.getInstance());
            // Resets the content list's page before loading the first page; results reach this
            // view's protocol callbacks through mHandler.
            pageFirst.resetPage();
            pageFirst.load(mHandler);
        }
        else {
            // With data already present, no request is sent: the total is reread and the recycler
            // view is told the data is loaded.
            totalCount = mMenu.getContentList(getContext(), Config.getInstance()).getTotalCount();
            mRecyclerView.notifyDataLoaded();
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onChildViewSelected(View selected, boolean isFocus) {

        // Selections without focus leave the highlight where it is.
        if (isFocus) {
            // findFocus()为空时传null
            View v = findFocus() == null ? null : selected;
            mRecyclerView.updateFocusHighlight(v);
        }
    }
    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if (protocol instanceof GetContentList) {
            updateProgressBar();
            // The response's total replaces the earlier value; the cast assumes GetContentList
            // data is a GetContentListData.
            totalCount = ((GetContentListData) (protocol.getData())).getTotalCount();
            mRecyclerView.notifyDataLoaded();
            // Cleared last, so canLoadMore allows the next page only after the total and list are
            // updated.
            clearPendingRequest();
        }
    }
    public void requestFocusFirstItem() {
        // Waits 100 ms before focusing the recycler view and selecting index 0.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.requestFocus();
                mRecyclerView.setSelectedViewIndex(0);
            }
        }, 100);

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        if (protocol instanceof GetContentList) {
            // Clearing the pending id lets a later scroll retry the failed page.
            clearPendingRequest();
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        if (protocol instanceof GetContentList) {
            // HTTP failures clear the pending id too, so paging is not left blocked.
            clearPendingRequest();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Releases the handler when the owning activity is destroyed.
        mHandler.release();
    }

    public void setState(int state) {
        this.state=state;
        // The state is also passed to the recycler view, so the click check and the view's own
        // behaviour share one value.
        mRecyclerView.setState(state);

    }
}
