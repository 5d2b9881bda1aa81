/*
 * Builds a poster grid page from a menu's content list: setListData turns layout cells and content
 * entries into page items, and ChildViewProvider creates a view for each cell. Image loading is
 * lazy. pendingImageItems holds the items whose posters still need a picture, loadPendingImages
 * fetches the ones near the screen through Glide, and each successful load removes its item from
 * that list. Page state events, activity lifecycle callbacks and scheduleImageLoad post delayed
 * messages to one handler, and most of them first cancel earlier messages so delayed work does not
 * pile up. Releasing clears the pictures and marks normal items pending again; in page state 2 it
 * also drops every child view, which state 1 then rebuilds.
 */
package com.zalveno.qdguanghan.page.item;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zalveno.appbase.activity.IActivityObserver;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.ActivityBase;
import com.zalveno.qdguanghan.activity.RecommendActivity;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.qdguanghan.page.IPageStateObserver;
import com.zalveno.qdguanghan.page.PageFactory;
import com.zalveno.qdguanghan.ui.MorePosterView;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.utils.AppUtils;
import com.zalveno.utils.LayoutUtils;
import com.zalveno.widget.IWin8PageItem;
import com.zalveno.widget.NewWin8View;
import com.zalveno.widget.PosterViewEx;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetroPageLayout extends NewWin8View implements IActivityObserver, IPageStateObserver, IWin8PageItem {
    /**
     * Handler message codes: load pending images, release images (and, in page state 2, the whole
     * layout), and trim the images of posters reported out of screen.
     */
    private static final int MESSAGE_LOAD_VIEW_IMAGE = 1000;
    private static final int MESSAGE_RELEASE_VIEW_IMAGE = 1001;
    private static final int MESSAGE_SMART_LOAD_IMAGE = 1002;

    private Context context;
    /**
     * Fallback layout read from the asset layout_metro_1.json; it is used when the content list
     * carries no layout JSON.
     */
    private JSONObject layoutJson;
    private GetMenuData.Menu menu = null;
    private MetroListData listData = null;

    /**
     * Every item built by rebuildItems, special ones included; createChildView looks cells up here
     * by id.
     */
    private ArrayList<IPageItem> allItems = new ArrayList<>();
    private ChildViewProvider childViewProvider;

    // Items whose images still have to be loaded; special items are left out
    private ArrayList<IPageItem> pendingImageItems = new ArrayList<>();
    // Specially handled items, currently the "more" and play items
    private ArrayList<IPageItem> specialItems = new ArrayList<>();
    /**
     * Last event passed to onPageStateChanged; the release message checks it when the message is
     * handled, not when it is posted.
     */
    private int pageState;
    /**
     * Set by state 3 and setPageSelected and cleared by state 4; onActivityResumed reloads images
     * only while it is true.
     */
    private boolean pageSelected = false;
    private int itemPosition = -1;

    public MetroPageLayout(Context context) {
        super(context);
        init(context);
    }

    public MetroPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MetroPageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LOAD_VIEW_IMAGE:
                    loadPendingImages();
                    break;
                case MESSAGE_RELEASE_VIEW_IMAGE:
                    // The grid is dropped only if the page is still in state 2 when the message
                    // runs; otherwise only the images are released.
                    initGrid();
                    if (pageState == 2) {
                        Log.d("MetroPageLayout", "clear whole layout");
                        removeAllViews();
                        allItems.clear();
                        pendingImageItems.clear();
                        specialItems.clear();
                    }
                    break;
                case MESSAGE_SMART_LOAD_IMAGE:
                    // Trims with the wider 640 offset, compared with 240 in state 4.
                    smartReleaseImage(640);
                    break;
            }
        }
    };

    /**
     * Case-insensitive match on getContentId that returns the first hit, or null for a null or
     * empty list or when nothing matches.
     */
    private IPageItem findItem(ArrayList<IPageItem> items, String contentId) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        for (int i = 0, size = items.size(); i < size; i++) {
            IPageItem item = items.get(i);
            if (item != null && item.getContentId().equalsIgnoreCase(contentId)) {
                return item;
            }
        }
        return null;
    }

    private void init(Context context) {
        this.context = context;
        setGravity(Gravity.CENTER);

        childViewProvider = new ChildViewProvider(context);
        layoutJson = PageFactory.readJsonAsset(context, "layout_metro_1.json");

        setFocusable(false);
        // Lifecycle callbacks are registered here only when the view is hosted by an ActivityBase.
        if (context instanceof ActivityBase) {
            ((ActivityBase) context).addActivityObserver(this);
        }

    }

    private void loadItemImage(final IPageItem item, ImageView imageView) {
        // Spans 0 and 0 count as equal, so an item such as MenuPageItem returns its square URL
        // first.
        String url = item.getImageUrl(0, 0);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        int width = imageView.getWidth();
        int height = imageView.getHeight();

        try {
            // An unmeasured view gets Integer.MIN_VALUE, which is Glide's Target.SIZE_ORIGINAL, so
            // the picture is loaded at its own size.
            if (width <= 0) {
                width = Integer.MIN_VALUE;
                height = Integer.MIN_VALUE;
            }

            // Cross-fade is used when the heap size is at least 256; two channel constants
            // override this, one forcing it on and the other forcing it off.
            boolean heapLarge = AppUtils.getHeapSize() >= 256;
            boolean transEnabled = heapLarge;
            switch (Config.getInstance().getChannelEnum()) {
                case CHANNEL_SKYWORTH:
                    transEnabled = true;
                    break;
                case CHANNEL_SHARP:
                    transEnabled = false;
                    break;
            }

            RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Only a successful load clears the pending mark, so a failed item stays
                    // pending and is retried on the next pass; returning false lets Glide set the
                    // drawable itself.
                    pendingImageItems.remove(item);
                    return false;
                }
            };
            (transEnabled ? GlideApp.with(imageView)
                    .load(url)
                    .transition(new DrawableTransitionOptions().crossFade(200))
                    .apply(new RequestOptions().placeholder(R.drawable.item_default_pic).error(R.drawable.item_default_pic)
                            .override(width, height))
                    .listener(requestListener) :
                    GlideApp.with(imageView)
                    .load(url)
                    .apply(new RequestOptions().placeholder(R.drawable.item_default_pic).error(R.drawable.item_default_pic).dontAnimate()
                            .override(width, height))
                    .listener(requestListener))
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each poster child that UIUtils.isOutOfScreen reports with the adapted margin and that is not
     * already pending has its image cleared and is marked pending again, so a later load pass
     * restores it. The item is read from the tag that createChildView set.
     */
    private void smartReleaseImage(final int releaseMoreMarginOffset) {
        Log.d("MetroPageLayout", "smartReleaseImage....");
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int margin = LayoutUtils.getAdapterHeight(getContext(), releaseMoreMarginOffset);
            boolean inRegion = UIUtils.isOutOfScreen(getContext(), view, margin);

            if (view instanceof PosterViewEx) {
                PosterViewEx posterView = (PosterViewEx) view;
                IPageItem fixMePageItem = (IPageItem) posterView.getTag();
                ImageView fixMeImageView = posterView.getForegroundView();
                boolean pending = pendingImageItems.contains(fixMePageItem);
                if (inRegion && !pending) {
                    Log.d("MetroPageLayout", "smartReleaseImage....1111");
                    GlideApp.with(getContext()).clear(fixMeImageView);
                    pendingImageItems.add(fixMePageItem);
                }
            }
        }
    }

    private void loadPendingImages() {
        // Skips the whole pass while the layout itself is off screen; the items stay pending.
        if (!UIUtils.isInScreen(getContext(), this)) {
            Log.d("MetroPageLayout", "loadItemViewImages...not in windows");
            return;
        }
        if (!pendingImageItems.isEmpty()) {
            Log.d("MetroPageLayout", "loadItemViewImages...count: " + pendingImageItems.size());

            ImageView imageView = null;
            // Walks from the end, so if onResourceReady runs during into() and removes the current
            // item, the indices still to visit are unchanged.
            for (int i = pendingImageItems.size() - 1; i >= 0; i--) {
                IPageItem item = pendingImageItems.get(i);
                View view = item.getView(0, null);

                boolean activityAlive = true;
                // getContext() must be an Activity here or the cast throws; a finishing or
                // destroyed activity gets no loads, and isDestroyed is checked only from API 17.
                Activity activity = (Activity) getContext();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        activityAlive = false;
                    }
                } else if (activity.isFinishing()) {
                    activityAlive = false;
                }

                if (view instanceof PosterViewEx) {
                    imageView = ((PosterViewEx) view).getForegroundView();
                } else if (view instanceof ImageView) {
                    imageView = (ImageView) view;
                }

                if (activityAlive) {
                    // Only views within 400 of the screen, as judged by UIUtils.isOutOfScreen, are
                    // loaded; the rest stay pending for a later pass.
                    if (!UIUtils.isOutOfScreen(getContext(), view, 400)) {
                        loadItemImage(item, imageView);
                    }
                }

            }
        } else {
            Log.d("MetroPageLayout", "loadItemViewImages...all loaded");
        }
    }

    /**
     * Rebuilds allItems and specialItems from listData and then lays out the grid. listData must
     * already be set; when it carries no layout JSON, the fallback asset layout is used.
     */
    private void rebuildItems() {
        GetContentListData data = listData.getContentList();
        // A layout from the content list wins over the asset fallback; missing gaps read as 0 and
        // are scaled to the screen by LayoutUtils.
        JSONObject pageLayout = data.getLayoutJson() == null ? layoutJson : data.getLayoutJson();
        int gapv = pageLayout.optInt("vgap");
        int gaph = pageLayout.optInt("hgap");

        gapv = LayoutUtils.getAdapterHeight(getContext(), gapv);
        gaph = LayoutUtils.getAdapterWidth(getContext(), gaph);

        setVGap(gapv);
        setHGap(gaph);

        allItems.clear();
        specialItems.clear();

        String autoplayId = "";
        String placeholderId = "";
        // Cells with type autoplay or style placeholder only record their id, and the last one
        // wins; a more cell becomes a MorePageItem sized by its rowspan and colspan, and a cell
        // missing those keys is skipped through the JSONException catch.
        JSONArray cellsJson = pageLayout.optJSONArray("cells");
        if (cellsJson != null) {
            for (int i = 0; i < cellsJson.length(); i++) {
                try {
                    JSONObject cellJson = cellsJson.getJSONObject(i);
                    if ("autoplay".equals(cellJson.optString("type"))) {
                        autoplayId = cellJson.optString("id");
                    } else if ("more".equals(cellJson.optString("type"))) {
                        MorePageItem item = new MorePageItem(menu, getContext(), cellJson.getInt("rowspan"), cellJson.getInt("colspan"));
                        item.setProductCount("" + data.getTotalCount());
                        item.setImageUrl(cellJson.optString("imgurl"));
                        allItems.add(item);
                        specialItems.add(item);
                    } else if ("placeholder".equals(cellJson.optString("style"))) {
                        placeholderId = cellJson.optString("id");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Contents are matched against the recorded ids. The autoplay content becomes a special
        // PlayPageItem when AppUtils.supportSmallScreen() is true, and the placeholder content
        // gets no item at all, so createChildView later fills that cell with the default picture.
        for (GetContentListData.Content content : data.getContents()) {
            IPageItem item = null;
            if (!TextUtils.isEmpty(autoplayId) && autoplayId.equals(content.getId())) {
                if (AppUtils.supportSmallScreen()) {
                    item = new PlayPageItem(content, this.context);
                    specialItems.add(item);
                } else {
                    item = PageItemFactory.getInstance().createItem(content, this.context);
                }
            } else if (TextUtils.isEmpty(placeholderId) || !placeholderId.equals(content.getId())) {
                item = PageItemFactory.getInstance().createItem(content, this.context);
            }

            if (item != null) {
                allItems.add(item);
            }
        }

        // Every normal item starts pending; loading waits for a state or lifecycle event or for
        // scheduleImageLoad.
        updatePendingImages();

        loadFromJson(data.getLayoutJson() == null ? layoutJson : data.getLayoutJson(), childViewProvider);
    }

    private void updatePendingImages() {
        // Pending means allItems minus specialItems; for example, 8 items that include one more
        // item and one play item leave 6 pending.
        pendingImageItems.clear();
        if (!allItems.isEmpty()) {
            pendingImageItems.addAll(allItems);
            for (IPageItem item : specialItems) {
                pendingImageItems.remove(item);
            }
        }
    }

    private boolean isPendingEmpty() {
        return pendingImageItems.isEmpty();
    }

    /**
     * Clears every poster image, marks all normal items pending again, and then calls
     * GlideApp.get(...).clearMemory(), with its exceptions caught. Child views are kept.
     */
    public void initGrid() {
        Log.d("MetroPageLayout", "releaseImageView....");
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof PosterViewEx) {
                GlideApp.with(getContext()).clear(((PosterViewEx) view).getForegroundView());
                count++;
            }
        }
        // Normal items become pending again so the next load pass fetches them anew.
        updatePendingImages();

        try {
            GlideApp.get(getContext()).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.d("MetroPageLayout", "releaseImageView count : " + count);

    }

    @Override
    public void onPageStateChanged(int event) {
        // listData must be set through setListData before any state event, since this log line
        // reads it.
        Log.d("MetroPageLayout", "MetroLayout onPageState..." + event + " " + listData.getMenuName());
        pageState = event;
        switch (event) {
            case 1:
                // State 1 rebuilds only an empty grid, such as one whose views were removed by a
                // state-2 release.
                if (getChildCount() == 0) {
                    rebuildItems();
                }
                // Most cases cancel the queued messages first, so only the newest delayed action
                // stays queued.
                handler.removeMessages(MESSAGE_LOAD_VIEW_IMAGE);
                handler.removeMessages(MESSAGE_RELEASE_VIEW_IMAGE);
                handler.removeMessages(MESSAGE_SMART_LOAD_IMAGE);
                handler.sendEmptyMessageDelayed(MESSAGE_LOAD_VIEW_IMAGE, 200);
                break;
            case 2:
                handler.removeMessages(MESSAGE_LOAD_VIEW_IMAGE);
                handler.removeMessages(MESSAGE_RELEASE_VIEW_IMAGE);
                handler.removeMessages(MESSAGE_SMART_LOAD_IMAGE);
                // The release runs 200 ms later; a state 1 arriving in between cancels it and the
                // views survive.
                handler.sendEmptyMessageDelayed(MESSAGE_RELEASE_VIEW_IMAGE, 200);
                break;
            case 3:
                Log.d("MetroPageLayout", "onPageState..." + isPendingEmpty());
                pageSelected = true;
                // A fully loaded page needs no pass, so the queue is left untouched.
                if (!isPendingEmpty()) {
                    handler.removeMessages(MESSAGE_LOAD_VIEW_IMAGE);
                    handler.removeMessages(MESSAGE_RELEASE_VIEW_IMAGE);
                    handler.removeMessages(MESSAGE_SMART_LOAD_IMAGE);
                    handler.sendEmptyMessageDelayed(MESSAGE_LOAD_VIEW_IMAGE, 200);
                }
                break;
            case 4:
                pageSelected = false;
                // Runs at once with the 240 offset, without going through the handler.
                smartReleaseImage(240);
                break;
            case 5:
                handler.removeMessages(MESSAGE_LOAD_VIEW_IMAGE);
                handler.removeMessages(MESSAGE_RELEASE_VIEW_IMAGE);
                handler.removeMessages(MESSAGE_SMART_LOAD_IMAGE);
                if (!isPendingEmpty()) {
                    handler.sendEmptyMessageDelayed(MESSAGE_LOAD_VIEW_IMAGE, 200);
                }
                // When AppUtils.isHuan() is true, a trim pass with the 640 offset is queued as
                // well.
                if (AppUtils.isHuan()) {
                    handler.sendEmptyMessageDelayed(MESSAGE_SMART_LOAD_IMAGE, 200);
                }
                break;
            case 6:
                handler.removeMessages(MESSAGE_LOAD_VIEW_IMAGE);
                handler.removeMessages(MESSAGE_RELEASE_VIEW_IMAGE);
                handler.removeMessages(MESSAGE_SMART_LOAD_IMAGE);
                if (UIUtils.isInScreen(getContext(), this) && !isPendingEmpty()) {
                    handler.sendEmptyMessageDelayed(MESSAGE_LOAD_VIEW_IMAGE, 200);
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    public void setListData(MetroListData data) {
        // The same menu instance (by identity, not equality) means no rebuild; data must be
        // non-null.
        if (menu != null && menu == data.getMenu()) {
            return;
        }

        menu = data.getMenu();
        this.listData = data;
        // Items are rebuilt at once, while images wait for a later load message.
        rebuildItems();
    }

    public void scheduleImageLoad() {
        // Unlike the state handlers, this leaves a queued trim message in place.
        if (isPendingEmpty()) {
            return;
        }

        handler.removeMessages(MESSAGE_LOAD_VIEW_IMAGE);
        handler.removeMessages(MESSAGE_RELEASE_VIEW_IMAGE);
        handler.sendEmptyMessageDelayed(MESSAGE_LOAD_VIEW_IMAGE, 200);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Reloads after 10 ms, and only for a selected page that is on screen and still has
        // pending items.
        if (!isPendingEmpty() && UIUtils.isInScreen(getContext(), this) && pageSelected) {
            handler.removeMessages(MESSAGE_LOAD_VIEW_IMAGE);
            handler.removeMessages(MESSAGE_RELEASE_VIEW_IMAGE);
            handler.sendEmptyMessageDelayed(MESSAGE_LOAD_VIEW_IMAGE, 10);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // With a heap size below 512, builds where isHuan is true release through the handler 350
        // ms after pause, which also removes the views if the page is in state 2; other builds
        // release images directly on stop and keep the views.
        if (AppUtils.getHeapSize() < 512) {
            if (AppUtils.isHuan()) {
                handler.removeMessages(MESSAGE_RELEASE_VIEW_IMAGE);
                handler.sendEmptyMessageDelayed(MESSAGE_RELEASE_VIEW_IMAGE, 350);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (AppUtils.getHeapSize() < 512) {
            if (!AppUtils.isHuan()) {
                initGrid();
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops every queued message so no delayed work touches the view after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public void setPageSelected(boolean pageSelected) {
        this.pageSelected = pageSelected;
    }

    /**
     * Handed to loadFromJson to create the view for each layout cell from its JSON.
     */
    class ChildViewProvider implements Win8ChildViewProvider {
        private Context context;

        public ChildViewProvider(Context context) {
            this.context = context;
        }

        /**
         * Default-picture view for cells without an item; clicking it opens RecommendActivity.
         */
        private View createPlaceholderView(Context context, int widthInPixel, int heightInPixel) {
            ImageView imageView = new ImageView(context);
            imageView.setFocusable(false);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(widthInPixel, heightInPixel));
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundColor(0);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.item_default_pic);
            imageView.setFocusable(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), RecommendActivity.class);
                    getContext().startActivity(intent);
                }
            });
            return imageView;
        }

        /**
         * Resets corners, title and focus before reading the style, so substrings combine: for
         * example, "bald rounded-corner" hides the title while keeping its space and also rounds
         * the corners with the round focus highlight.
         */
        private void applyStyle(PosterViewEx v, String style) {
            v.setRoundSize(0);
            v.getTitleView().setVisibility(View.VISIBLE);
            v.setRoundFocus(0);

            if (style.contains("bald")) {
                v.getTitleView().setVisibility(View.INVISIBLE);
            }
            if (style.contains("rounded-corner")) {
                v.setRoundSize(getResources().getDimensionPixelSize(R.dimen.d_6dp));
                v.setRoundFocus(R.drawable.new_focus_highlight_round);
            }
        }

        @Override
        public View createChildView(int row, int column, int index, JSONObject celljson) {
            // The more cell is looked up by the fixed id "more", and every other cell by its id
            // field.
            IPageItem item = "more".equals(celljson.optString("type")) ?
                    findItem(allItems, "more") : findItem(allItems, celljson.optString("id"));

            int widthInPixel = celljson.optInt("width");
            int heightInPixel = celljson.optInt("height");

            // Cell width and height from the JSON are scaled to the screen before use.
            widthInPixel = LayoutUtils.getAdapterWidth(getContext(), widthInPixel);
            heightInPixel = LayoutUtils.getAdapterHeight(getContext(), heightInPixel);
            if (item == null) {
                // No item for this cell: show a clickable default picture
                return createPlaceholderView(this.context, widthInPixel, heightInPixel);
            }

            View view = item.getView(0, null);
            String style = celljson.optString("style");

            boolean isPlaceholder = false;
            if (!TextUtils.isEmpty(style) && style.equals("placeholder")) {
                isPlaceholder = true;
            }

            if (view instanceof PosterViewEx) {
                PosterViewEx posterViewEx = (PosterViewEx) view;
                // The tag carries the item so smartReleaseImage can map the poster back to it.
                posterViewEx.setTag(item);

                if (!TextUtils.isEmpty(style) && !isPlaceholder) {
                    applyStyle(posterViewEx, style);
                } else if (!isPlaceholder) {
                    posterViewEx.getTitleView().setVisibility(View.VISIBLE);
                }

                // Normal posters show the default picture until loadPendingImages fetches theirs;
                // more and play items are not given it here.
                if (!(item instanceof MorePageItem) && !(item instanceof PlayPageItem)) {
                    if (!isPlaceholder) {
                        posterViewEx.getForegroundView().setImageResource(R.drawable.item_default_pic);
                    }
                }
            } else if (view instanceof MorePosterView) {
                MorePosterView morePostView = (MorePosterView) view;
                if (style.contains("rounded-corner")) {
                    morePostView.setRoundSize(getResources().getDimensionPixelSize(R.dimen.d_6dp));
                    morePostView.setRoundFocus(R.drawable.new_focus_highlight_round);
                }
            }

            // The final size always comes from the cell, replacing any layout params the item set.
            view.setLayoutParams(new RelativeLayout.LayoutParams(widthInPixel, heightInPixel));
            return view;
        }
    }
}
