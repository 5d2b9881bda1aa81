/*
 * A menu page that shows that menu's content in a five-column focusable grid and loads further
 * pages from the server as the user scrolls. The constructor seeds itemTotal from the menu and
 * builds the grid. It starts the first load only for index 0; other pages wait for loadContent.
 * Requests go through GetContentList on callbackHandler, and pendingRequestId, guarded by lock, is
 * -1 whenever none is pending; each result callback sets it back to -1. Selection changes and load
 * results reach an OnChangeInfoListener as a 1-based position and total, and edge hits are passed
 * on as a Rect.
 */
package com.zalveno.qdguanghan.page;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.db.IRecord;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.Settings;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;
import com.zalveno.qdguanghan.activity.Wellenia;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.qdguanghan.ui.CategoryRecyclerView;
import com.zalveno.qdguanghan.ui.LabelContainer;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

/**
 * Supplies its own tab label view through LabelContainer.Label.
 */
public class GridPage extends FrameLayout implements IAppBaseCallback, LabelContainer.Label, OnChildViewSelectedListener {
    private CategoryRecyclerView.ShoppingAdapter adapter;
    private GridLayoutManager layoutManager;
    private int labelHeight;
    private int labelPadding;
    private OnChangeInfoListener mOnChangeInfoListener;
    private GetMenuData.Menu menu;
    /**
     * -1 means no content request is in flight; otherwise it holds the id of the request started
     * last. After construction it is read and written only under lock.
     */
    private int pendingRequestId;
    /**
     * When true, the grid's first item is selected as soon as the views are built.
     */
    private boolean selectFirst;
    /**
     * Total item count from the menu or the last response. It decides which position gets the full
     * row and is reported as the page count.
     */
    private int itemTotal;
    private CategoryRecyclerView recyclerView;
    private int itemLeftMargin;
    private int itemVerticalMargin;
    private Object lock;

    /**
     * callbackHandler is assigned here although it is declared below. It must exist before
     * loadContent, which may run at the end of this constructor.
     */
    public GridPage(Context context, int index, GetMenuData.Menu menu, boolean selectFirst) {
        super(context);
        this.lock = new Object();
        this.pendingRequestId = -1;
        this.callbackHandler = new AppBaseHandler(this);
        this.menu = menu;
        this.selectFirst = selectFirst;
        setItemTotal(this.menu.getContentList(getContext(), Config.getInstance()).getTotalCount());
        this.labelHeight = getResources().getDimensionPixelSize(R.dimen.d_43dp);
        this.labelPadding = getResources().getDimensionPixelSize(R.dimen.d_15dp);
        itemLeftMargin = getResources().getDimensionPixelSize(R.dimen.d_10dp);
        itemVerticalMargin = getResources().getDimensionPixelSize(R.dimen.d_5dp);
        initViews();
        // Only the page at index 0 loads during construction; the others load when loadContent is
        // called.
        if (index == 0)
            loadContent();
    }

    private AppBaseHandler callbackHandler;

    /**
     * Jump type 1 always opens the detail activity. Otherwise a non-empty play URL opens the
     * player, and anything else falls back to the detail activity. Null content does nothing.
     */
    public static void openContent(Context context, GetContentListData.Content content) {
        if (content != null) {
            Intent intent;
            if (content.getJumpType() == 1) {
                intent = new Intent();
                intent.setClass(context, ShopDetailActivityV2.class);
                intent.putExtra("contentid", content.getContentId());
            } else if (content.getPlayUrl().length() > 0) {
                intent = PlayInfoFactory.getInstance().createIntent(context, content.getContentId(), content.getTitle(), GetContentListData.Content.ContentType.SHOP, 0, new Settings(context).getTagRate(), 0, "", "", "");
                intent.setFlags(268435456);
                intent.addFlags(65536);
                intent.putExtra("smallToLarge", true);
                intent.putExtra("showToastOnExit", true);
            } else {
                intent = new Intent();
                intent.setClass(context, ShopDetailActivityV2.class);
                intent.putExtra("contentid", content.getContentId());
            }
            context.startActivity(intent);
        }
    }

    private void initViews() {
        adapter = new CategoryRecyclerView.ShoppingAdapter(getContext(), menu);
        // Five spans per row. The subclass routes smooth scrolling and scroll offsets through
        // CategoryRecyclerView.
        this.layoutManager = new GridLayoutManager(getContext(), 5) {
            @Override
            public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(view.getContext()) {
                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        // A positive time from calculateScrollTime replaces the default scroll
                        // duration; zero or below keeps the default.
                        int delta = super.calculateTimeForScrolling(dx);
                        int columnDelta = GridPage.this.recyclerView.calculateScrollTime(dx);
                        if (columnDelta > 0) {
                            return columnDelta;
                        }
                        return delta;
                    }

                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        // The snap preference is ignored, and recyclerView alone decides how far
                        // to scroll to fit the target.
                        return GridPage.this.recyclerView.calculateScrollDistance(viewStart, viewEnd, boxStart, boxEnd);
                    }

                    @Override
                    protected void onStart() {
                        GridPage.this.recyclerView.onSmoothScrollStart();
                    }

                    @Override
                    protected void onStop() {
                        super.onStop();
                        // Only tells the grid that the scroll stopped; no settle message is posted
                        // afterwards.
                        GridPage.this.recyclerView.onSmoothScrollStop();
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int position) {
                        return GridPage.this.layoutManager.computeScrollVectorForPosition(position);
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }

            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                int i = super.scrollVerticallyBy(dy, recycler, state);
                // The grid receives the distance actually scrolled with its sign flipped, so 90 px
                // of scroll is reported as -90.
                GridPage.this.recyclerView.onLayoutScrolled(-i);
                return i;
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // Exceptions thrown during layout are printed, and that layout pass ends early
                // instead of propagating.
                try {
                    super.onLayoutChildren(recycler, state);
                    return;
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        };
        // the item at index itemTotal takes the whole row
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With itemTotal 12, positions 0-11 fill rows of five, leaving 10 and 11 on the
                // third row. Position 12 needs all five spans, so it wraps onto its own row.
                if (GridPage.this.itemTotal == position)
                    return 5;
                return 1;
            }
        });
        // The layout must be inflated before the grid can be looked up by id.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_category_grid, this);
        this.recyclerView = ((CategoryRecyclerView) findViewById(R.id.category_recycler_view));
        this.recyclerView.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
        this.recyclerView.setFocusScale(1.0F, 1.0F);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setOnChildViewSelectedListener(this);
        this.recyclerView.setVerticalFadingEdgeEnabled(false);
        this.recyclerView.setOnPageProcess(new CategoryRecyclerView.OnPageProcess() {
            @Override
            public boolean canLoadMore() {
                synchronized (GridPage.this.lock) {
                    // True only when no request is pending and the adapter still has more data.
                    if (-1 == GridPage.this.pendingRequestId) {
                        if (GridPage.this.adapter.hasMore()) {
                            return true;
                        }
                    }
                    return false;
                }
            }

            @Override
            public void loadNextPage() {
                synchronized (GridPage.this.lock) {
                    GetContentList contentList = GridPage.this.menu.getContentList(GridPage.this.getContext(), Config.getInstance());
                    // The next page index is the item count divided by the page size, using
                    // integer division. For example, 100 items with a page size of 50 gives index
                    // 2.
                    contentList.setPageIndex(GridPage.this.recyclerView.getItemCount() / contentList.getPageSize()).executeAppend(GridPage.this.callbackHandler);
                    // Stored under lock right after the request starts, so no further page is
                    // requested until a callback clears it.
                    GridPage.this.pendingRequestId = contentList.getRequestId();
                }
            }
        });
        this.recyclerView.setOnItemClickListener((view, position, content) -> GridPage.openContent(getContext(), content));
        // Every item gets a left offset and equal top and bottom offsets, with no right offset.
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = GridPage.this.itemLeftMargin;
                outRect.top = GridPage.this.itemVerticalMargin;
                outRect.bottom = GridPage.this.itemVerticalMargin;
            }
        });
        // Edge hits are forwarded with the Rect supplied by the grid, but only when a listener is
        // set.
        this.recyclerView.setOnEdgeListener(rect -> {
            if (GridPage.this.mOnChangeInfoListener != null) {
                GridPage.this.mOnChangeInfoListener.onEdgeReached(rect);
            }
        });
        // Each selection change refreshes the position counter sent to the listener.
        this.recyclerView.setOnChildViewSelectedListener((view, selected) -> notifyInfoChanged());
        if (this.selectFirst) {
            this.recyclerView.selectFirstItem();
        }

        // Runs after setup, so the progress bar shows until the adapter holds data.
        updateProgressVisibility();
    }

    private void updateProgressVisibility() {
        int i;
        if (this.adapter.getDataCount() == 0) {
            i = View.VISIBLE;
        } else {
            i = View.GONE;
        }
        findViewById(R.id.category_progressbar).setVisibility(i);
    }

    /**
     * Each GetContentList callback calls this, whether it succeeded or failed, so paging can start
     * again.
     */
    private void resetPendingRequest() {
        synchronized (this.lock) {
            this.pendingRequestId = -1;
        }
    }

    /**
     * Sends a 1-based position for the selected view, or 0 when nothing is selected, plus the
     * total clamped at 0. Selecting position 7 of 40 items sends 8 and 40.
     */
    private void notifyInfoChanged() {
        if (this.mOnChangeInfoListener != null) {
            int total = Math.max(0, this.itemTotal);
            View selectView = this.recyclerView.getSelectView();
            int cur = 0;
            if (selectView != null) {
                cur = this.layoutManager.getPosition(selectView) + 1;
            }
            this.mOnChangeInfoListener.onFocusChanged(this, cur, total);
        }
    }

    private void setItemTotal(int total) {
        this.itemTotal = total;
    }

    /**
     * An empty grid starts a 50-item request unless one is already pending. A filled grid instead
     * refreshes itemTotal from the menu and redraws. Both paths finish by notifying the listener.
     */
    public void loadContent() {
        if (recyclerView.getItemCount() == 0) {
            synchronized (lock) {
                if (-1 == pendingRequestId) {
                    GetContentList contentList = menu.getContentList(getContext(), Config.getInstance());
                    contentList.setPageSize(50);
                    contentList.execute(callbackHandler);
                    pendingRequestId = contentList.getRequestId();
                }
            }
        } else {
            setItemTotal(menu.getContentList(getContext(), Config.getInstance()).getTotalCount());
            recyclerView.notifyDataChanged();
        }
        notifyInfoChanged();
    }

    @Override
    public void onChildViewSelected(View view, boolean selected) {
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if ((protocol instanceof GetContentList)) {
            updateProgressVisibility();
            setItemTotal(((GetContentListData) protocol.getData()).getTotal());
            recyclerView.notifyDataChanged();
            resetPendingRequest();
            postDelayed(() -> notifyInfoChanged(), 200L);
        }
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        // A failed request only clears the pending id, so a later loadContent or scroll can try
        // again.
        if ((protocol instanceof GetContentList))
            resetPendingRequest();
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        if ((protocol instanceof GetContentList))
            resetPendingRequest();
    }

    @Override
    public View getLabelView() {
        ItemLabelView labelView = new ItemLabelView(getContext());
        labelView.setLabelText(getTitle());
        labelView.adjustWidth();
        return labelView;
    }

    public String getTitle() {
        return this.menu.getName();
    }

    public void setOnChangeInfoListener(OnChangeInfoListener listener) {
        this.mOnChangeInfoListener = listener;
    }

    public void setState(int state) {
        this.recyclerView.setState(state);
    }

    /**
     * onEdgeReached gets the Rect reported by the grid at an edge. onFocusChanged gets the 1-based
     * selected position and the total item count.
     */
    public interface OnChangeInfoListener {
        void onEdgeReached(Rect rect);

        void onFocusChanged(GridPage page, int posInPage, int pageCount);
    }

    /**
     * Tab label whose badge appears when the menu's update time is newer than the copy stored in
     * the local Menu table.
     */
    class ItemLabelView extends RelativeLayout {
        private String text;
        private TextView titleView;
        private ImageView notifyIcon;

        public ItemLabelView(Context context) {
            super(context);
            setFocusable(true);
            inflate(context, R.layout.item_label, this);
            this.titleView = (TextView) findViewById(R.id.item_label_text);
            this.notifyIcon = (ImageView) findViewById(R.id.item_label_notifyIcon);
            refreshNotifyIcon();
        }

        /**
         * When no stored row exists for this menu id, the current menu is saved and the badge
         * stays hidden. A menu that has just appeared therefore shows no badge.
         */
        private void refreshNotifyIcon() {
            notifyIcon.setVisibility(View.GONE);
            Table table = Wellenia.getInstance().getDlbDb().getTable("Menu");
            List<? extends IRecord> menus = table.query("menuid=?", new String[]{String.valueOf(menu.getMenuId())});
            if (!menus.isEmpty()) {
                // 将新栏目信息与旧的比较，如果有更新就显示图标
                GetMenuData.Menu submenu = (GetMenuData.Menu) menus.get(0);
                if (submenu.getUpdateTime() < menu.getUpdateTime()) {
                    notifyIcon.setVisibility(View.VISIBLE);
                }
            } else {
                table.insertOrUpdate(menu, "menuid=?", new String[]{String.valueOf(menu.getMenuId())});
            }
        }

        /**
         * Does nothing unless the badge is showing. It saves the current menu as the new baseline,
         * then hides the icon after 5 seconds.
         */
        private void hideNotifyAfterDelay() {
            if (notifyIcon.getVisibility() != View.VISIBLE) return;
            Wellenia app = Wellenia.getInstance();
            app.getDlbDb().getTable("Menu").insertOrUpdate(menu, "menuid=?", new String[]{String.valueOf(menu.getMenuId())});
            postDelayed(() -> notifyIcon.setVisibility(View.GONE), 5000);
        }

        public void adjustWidth() {
            // Measured text width plus labelPadding on each side. For example, 60 px of text and
            // 20 px of padding give 100 px.
            int i = (int) this.titleView.getPaint().measureText(this.text) + GridPage.this.labelPadding * 2;
            setLayoutParams(new LinearLayout.LayoutParams(i, GridPage.this.labelHeight));
        }

        public void setLabelText(String text) {
            this.text = text;
            this.titleView.setText(this.text);
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Only the title's enabled state changes; super is not called.
            this.titleView.setEnabled(enabled);
        }

        @Override
        public void setSelected(boolean selected) {
            // Selecting the tab starts the badge's delayed hide.
            super.setSelected(selected);
            if (selected)
                hideNotifyAfterDelay();
        }
    }
}
