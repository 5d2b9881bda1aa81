/*
 * A menu tab page that shows one menu's content items in a four-column focusable grid and pulls
 * further pages from the server as the user scrolls. The constructor reads the menu's total count
 * and builds the grid, its layout manager, its paging hooks and its click handling. The first load
 * waits until setPageSelected reports the page as selected. canLoadMore and loadContent start a
 * GetContentList request only while pendingRequestId is -1, and the result callbacks set it back
 * to -1. Selection changes and load results go to an OnChangeInfoListener as a 1-based position
 * and a total, and the page also builds its own tab label with an update badge.
 */
package com.zalveno.qdguanghan.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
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

import org.json.JSONObject;

/**
 * Serves as both the page body, since getPageView returns this view, and the source of its own tab
 * label.
 */
public class CategoryPage extends FrameLayout implements IAppBaseCallback, IPage, LabelContainer.Label, OnChildViewSelectedListener {
    private CategoryRecyclerView.ShoppingAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * labelHeight and labelPadding are pixel sizes used by ItemLabelView.adjustWidth: the label's
     * fixed height, and the padding added on each side of the measured title.
     */
    private int labelHeight;
    private int labelPadding;
    private OnChangeInfoListener mOnChangeInfoListener;
    private GetMenuData.Menu menu;
    /**
     * -1 means no content request is in flight; otherwise it holds the id of the GetContentList
     * request started last. After construction it is read and written only under lock.
     */
    private int pendingRequestId;
    /**
     * Total item count from the menu or the last response. The grid position equal to it gets a
     * full row, and notifyInfoChanged reports it, clamped at 0, as the page count.
     */
    private int itemTotal;
    private CategoryRecyclerView recyclerView;
    private int itemLeftMargin;
    private int itemVerticalMargin;
    private Object lock;
    /**
     * Set only when a content request succeeds, so later selections of the page do not call
     * loadContent again.
     */
    private boolean loaded = false;
    /**
     * Holds the last value passed to setPageSelected; scroll-settle messages are dropped while it
     * is false.
     */
    private boolean visible = false;

    // message 0 is posted by the smooth scroller below
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Scroll settling is passed to the grid only while this page is selected; any other
            // message code is ignored.
            switch (msg.what) {
                case 0:
                    if (visible) {
                        recyclerView.onScrollSettled();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Routes protocol results back to this page's IAppBaseCallback methods and is handed to every
     * GetContentList execute call.
     */
    private AppBaseHandler callbackHandler;

    /**
     * The menu must be non-null, because its content list's total count seeds itemTotal before any
     * request is sent. The dimensions are read before initViews runs.
     */
    public CategoryPage(Context context, GetMenuData.Menu menu) {
        super(context);
        this.lock = new Object();
        this.pendingRequestId = -1;
        this.callbackHandler = new AppBaseHandler(this);
        this.menu = menu;
        setItemTotal(this.menu.getContentList(getContext(), Config.getInstance()).getTotalCount());
        this.labelHeight = getResources().getDimensionPixelSize(R.dimen.d_43dp);
        this.labelPadding = getResources().getDimensionPixelSize(R.dimen.d_15dp);
        itemLeftMargin = getResources().getDimensionPixelSize(R.dimen.d_10dp);
        itemVerticalMargin = getResources().getDimensionPixelSize(R.dimen.d_5dp);
        initViews();
    }

    /**
     * Chooses the screen for a clicked item. Jump type 1 opens the detail activity. Otherwise a
     * non-empty play URL opens the player, and anything else falls back to the detail activity.
     * Null content does nothing.
     */
    public static void openContent(Context context, GetContentListData.Content content) {
        if (content != null) {
            Intent intent;
            if (content.getJumpType() == 1) {
                intent = new Intent();
                intent.setClass(context, ShopDetailActivityV2.class);
                intent.putExtra("contentid", content.getContentId());
            } else if (content.getPlayUrl().length() > 0) {
                // The player intent comes from PlayInfoFactory with the content typed as SHOP and
                // the tag rate read from Settings.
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

    /**
     * Builds the adapter, the 4-span layout manager and every grid listener. It needs menu and the
     * margin fields to be set first.
     */
    private void initViews() {
        adapter = new CategoryRecyclerView.ShoppingAdapter(getContext(), menu);
        adapter.setShowFooter(false);
        // The layout manager is subclassed so that smooth scrolls and scroll offsets are computed
        // by, and reported to, the CategoryRecyclerView.
        layoutManager = new GridLayoutManager(getContext(), 4) {
            @Override
            public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {
                // A new scroller is made for each smooth scroll to a position. Its timing,
                // distance and start/stop hooks are delegated to recyclerView.
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(view.getContext()) {
                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        int delta = super.calculateTimeForScrolling(dx);
                        int columnDelta = CategoryPage.this.recyclerView.calculateScrollTime(dx);
                        // A positive time from recyclerView.calculateScrollTime overrides the
                        // LinearSmoothScroller default. Zero or a negative value falls back to the
                        // default.
                        if (columnDelta > 0) {
                            return columnDelta;
                        }
                        return delta;
                    }

                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        // The snap preference is ignored, and the whole distance needed to bring
                        // the target into view comes from recyclerView.
                        return CategoryPage.this.recyclerView.calculateScrollDistance(viewStart, viewEnd, boxStart, boxEnd);
                    }

                    @Override
                    protected void onStart() {
                        CategoryPage.this.recyclerView.onSmoothScrollStart();
                    }

                    @Override
                    protected void onStop() {
                        super.onStop();
                        CategoryPage.this.recyclerView.onSmoothScrollStop();
                        // The pending settle message is removed before a new one is posted. Two
                        // scrolls that stop within 10 ms of each other therefore produce a single
                        // onScrollSettled call.
                        CategoryPage.this.handler.removeMessages(0);
                        CategoryPage.this.handler.sendEmptyMessageDelayed(0, 10L);
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int position) {
                        // Takes the direction from the enclosing GridLayoutManager, so the
                        // scroller moves along the grid's orientation toward the target.
                        return CategoryPage.this.layoutManager.computeScrollVectorForPosition(position);
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }

            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                int i = super.scrollVerticallyBy(dy, recycler, state);
                // Reports the distance actually scrolled, with its sign flipped, after each
                // scroll. For example, a scroll of 120 px passes -120 to onLayoutScrolled.
                CategoryPage.this.recyclerView.onLayoutScrolled(-i);
                return i;
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // An exception thrown during layout is printed, and that layout pass ends early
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
                // With 4 spans and itemTotal 10, positions 0-9 fill rows of four, with 8 and 9 on
                // a third row. Position 10 needs all 4 spans, so it wraps onto a row of its own.
                if (CategoryPage.this.itemTotal == position)
                    return 4;
                return 1;
            }
        });
        // The layout must be inflated before the findViewById lookups below can find the grid.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_category_grid_v2, this);
        this.recyclerView = ((CategoryRecyclerView) findViewById(R.id.category_recycler_view));
        recyclerView.setFocusMoveOnLastRow(false);
        this.recyclerView.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
        this.recyclerView.setFocusScale(1.0F, 1.0F);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setKeepFocus(true);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setOnChildViewSelectedListener(this);
        this.recyclerView.setVerticalFadingEdgeEnabled(false);
        // Paging hooks polled by the grid, where canLoadMore decides whether loadNextPage may be
        // called.
        this.recyclerView.setOnPageProcess(new CategoryRecyclerView.OnPageProcess() {
            @Override
            public boolean canLoadMore() {
                synchronized (CategoryPage.this.lock) {
                    // True only when no request is pending and the adapter reports more data.
                    if (-1 == CategoryPage.this.pendingRequestId) {
                        if (CategoryPage.this.adapter.hasMore()) {
                            return true;
                        }
                    }
                    return false;
                }
            }

            @Override
            public void loadNextPage() {
                synchronized (CategoryPage.this.lock) {
                    GetContentList contentList = CategoryPage.this.menu.getContentList(CategoryPage.this.getContext(), Config.getInstance());
                    // The page index is the count of items shown divided by the page size, using
                    // integer division. With 120 items and a page size of 50 it gives 2, and a
                    // partly filled last page gives the same index again. executeAppend sends the
                    // result through callbackHandler.
                    contentList.setPageIndex(CategoryPage.this.recyclerView.getItemCount() / contentList.getPageSize()).executeAppend(CategoryPage.this.callbackHandler);
                    // Recorded under lock right after the request starts, so canLoadMore returns
                    // false until a result callback resets it.
                    CategoryPage.this.pendingRequestId = contentList.getRequestId();
                }
            }
        });
        this.recyclerView.setOnItemClickListener((view, position, content) -> CategoryPage.openContent(getContext(), content));
        // Each item gets a left offset and equal top and bottom offsets; no right offset is set.
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = CategoryPage.this.itemLeftMargin;
                outRect.top = CategoryPage.this.itemVerticalMargin;
                outRect.bottom = CategoryPage.this.itemVerticalMargin;
            }
        });
        // Edge moves from the grid are forwarded only when a listener is set.
        recyclerView.setOnEdgeMoveListener((direction, step) -> {
            if (mOnChangeInfoListener != null)
                mOnChangeInfoListener.onEdgeMove(direction, step);
        });
        recyclerView.setOnChildViewSelectedListener(this);
        // Called at the end of setup, so the progress bar shows while the adapter is still empty.
        updateProgressVisibility();
    }

    /**
     * 0 is View.VISIBLE, so the progress bar is visible exactly while the adapter holds no data.
     */
    private void updateProgressVisibility() {
        int i;
        if (this.adapter.getDataCount() == 0) {
            i = 0;
        } else {
            i = View.GONE;
        }
        findViewById(R.id.category_progressbar).setVisibility(i);
    }

    /**
     * Called by each result callback for GetContentList, success or failure, so that paging can
     * start again.
     */
    private void resetPendingRequest() {
        synchronized (this.lock) {
            this.pendingRequestId = -1;
        }
    }

    private void setItemTotal(int total) {
        this.itemTotal = total;
    }

    /**
     * When the grid is empty, starts a 50-item request unless one is already pending. When it is
     * not empty, refreshes itemTotal from the menu's content list and redraws. In both cases the
     * listener then gets the current position and total.
     */
    public void loadContent() {
        if (this.recyclerView.getItemCount() == 0) {
            synchronized (this.lock) {
                if (-1 == this.pendingRequestId) {
                    GetContentList contentList = this.menu.getContentList(getContext(), Config.getInstance());
                    contentList.setPageSize(50);
                    contentList.execute(this.callbackHandler);
                    this.pendingRequestId = contentList.getRequestId();
                }
            }
        } else {
            setItemTotal(this.menu.getContentList(getContext(), Config.getInstance()).getTotalCount());
            this.recyclerView.notifyDataChanged();
        }
        notifyInfoChanged();
    }

    /**
     * Moves focus into the page and, after 10 ms, chooses an item to select. A selected view
     * inside the visible range is kept. Otherwise posType 130 picks column posInType of the first
     * visible row, and posType 33 picks column posInType of the last visible row. Any other value
     * picks position 0.
     */
    public void focusItem(int posType, int posInType) {
        // posType is passed to requestFocus as its direction argument.
        requestFocus(posType);
        postDelayed(() -> {
            if (this.hasFocus()) {
                View selectView = recyclerView.getSelectView();
                int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                // When no item is fully visible, partly visible items set the range instead. The
                // last position falls back whenever it is 0 or below.
                if (firstVisiblePosition < 0)
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisiblePosition <= 0)
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                boolean found = false;
                int positionDst;
                int positionSrc;
                if (selectView != null) {
                    positionDst = layoutManager.getPosition(selectView);
                    if ((positionDst >= firstVisiblePosition) && (positionDst <= lastVisiblePosition)) {
                        this.recyclerView.setSelectedPosition(positionDst);
                        found = true;
                    }
                }
                if ((!found) && (layoutManager.getChildCount() > 0)) {
                    int spanCount = layoutManager.getSpanCount();
                    if (posType == 130) {
                        // Example with 4 spans, first visible 9 and posInType 2: 9 - 1 + 2 = 10,
                        // the third column of the row that starts at 8. If 10 is past the last
                        // visible item, the first visible item is used.
                        positionDst = firstVisiblePosition - firstVisiblePosition % spanCount + posInType;
                        if (positionDst <= lastVisiblePosition) {
                            positionSrc = positionDst;
                        } else {
                            positionSrc = firstVisiblePosition;
                        }
                    } else {
                        if (posType != 33) {
                            positionSrc = 0;
                        } else {
                            // Example with last visible 14 and 4 spans: columnInRow is 2.
                            // posInType 1 gives 14 - 2 + 1 = 13, while posInType 3 keeps 14
                            // because that row stops before column 3.
                            int columnInRow = lastVisiblePosition % spanCount;
                            if (columnInRow >= posInType) {
                                lastVisiblePosition = lastVisiblePosition - columnInRow + posInType;
                            }
                            positionSrc = lastVisiblePosition;
                        }
                    }
                    // The selection is applied only if the chosen position currently has a
                    // laid-out view.
                    View view = this.layoutManager.findViewByPosition(positionSrc);
                    if (view != null) {
                        this.recyclerView.setSelectedView(view);
                        this.recyclerView.setSelectedPosition(positionSrc);
                    }
                }
            }
        }, 10L);
    }

    @Override
    public void onChildViewSelected(View view, boolean selected) {
        notifyInfoChanged();
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if ((protocol instanceof GetContentList)) {
            updateProgressVisibility();
            setItemTotal(((GetContentListData) protocol.getData()).getTotal());
            this.recyclerView.notifyDataChanged();
            resetPendingRequest();
            postDelayed(this::notifyInfoChanged, 200L);
            this.loaded = true;
        }
    }

    @Override
    public void setData(GetMenuData.Menu menu, JSONObject object) {
    }

    @Override
    public void setPageSelected(boolean selected) {
        if (selected && !loaded) {
            loadContent();
        }
        this.visible = selected;
    }

    public void notifyInfoChanged() {
        if (this.mOnChangeInfoListener != null) {
            // Example: with the view at grid position 4 selected and itemTotal 30, the listener
            // receives 5 and 30. With nothing selected it receives 0. A negative total is reported
            // as 0.
            int i = Math.max(0, this.itemTotal);
            View selectView = this.recyclerView.getSelectView();
            int cur = 0;
            if (selectView != null)
                cur = this.layoutManager.getPosition(selectView) + 1;
            this.mOnChangeInfoListener.onFocusChanged(this, cur, i);
        }
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        if ((protocol instanceof GetContentList))
            resetPendingRequest();
    }

    @Override
    public void show() {
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        if ((protocol instanceof GetContentList))
            resetPendingRequest();
    }

    public GetMenuData.Menu getData() {
        return this.menu;
    }

    @Override
    public View getLabelView() {
        // Builds a new label on each call. The text has to be set before adjustWidth, which
        // measures it.
        ItemLabelView labelView = new ItemLabelView(getContext());
        labelView.setLabelText(getTitle());
        labelView.adjustWidth();
        return labelView;
    }

    public String getPageName() {
        return this.menu.getName();
    }

    @Override
    public View getPageView() {
        return this;
    }

    public String getTitle() {
        return this.menu.getName();
    }

    @Override
    public void hide() {
    }

    public void setOnChangeInfoListener(OnChangeInfoListener listener) {
        this.mOnChangeInfoListener = listener;
    }

    public void setState(int state) {
        this.recyclerView.setState(state);
    }

    /**
     * Tab label whose badge icon shows that the menu's update time is newer than the copy stored
     * in the local Menu table.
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
         * Compares against the stored row for this menu id. If no row exists, the current menu is
         * stored and the badge stays hidden, so a menu seen for the first time never shows the
         * badge.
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
         * Acts only while the badge is showing. It stores the current menu so its update time
         * becomes the new baseline, then hides the icon after 5 seconds. Labels built later for
         * the same menu show no badge until the update time increases again.
         */
        private void hideNotifyAfterDelay() {
            if (notifyIcon.getVisibility() != View.VISIBLE) return;
            Wellenia app = Wellenia.getInstance();
            app.getDlbDb().getTable("Menu").insertOrUpdate(menu, "menuid=?", new String[]{String.valueOf(menu.getMenuId())});
            postDelayed(() -> notifyIcon.setVisibility(View.GONE), 5000);
        }

        public void adjustWidth() {
            // The width is the measured title plus labelPadding on both sides; 80 px of text with
            // 20 px of padding gives 120 px. setLabelText must have been called first.
            int i = (int) this.titleView.getPaint().measureText(this.text) + CategoryPage.this.labelPadding * 2;
            setLayoutParams(new LinearLayout.LayoutParams(i, CategoryPage.this.labelHeight));
        }

        public void setLabelText(String text) {
            this.text = text;
            this.titleView.setText(this.text);
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Only the title view's enabled state changes; super is not called.
            this.titleView.setEnabled(enabled);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // Selecting the tab starts the badge's delayed hide.
            if (selected)
                hideNotifyAfterDelay();
        }
    }

    /**
     * onEdgeMove receives the grid's edge moves with their direction and step. onFocusChanged
     * receives the 1-based selected position and the total item count.
     */
    public interface OnChangeInfoListener {
        void onEdgeMove(int direction, int step);

        void onFocusChanged(CategoryPage page, int posInPage, int pageCount);
    }
}
