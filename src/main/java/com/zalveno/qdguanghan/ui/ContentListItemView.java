/*
 * A fixed-size list item for one menu entry, built on ItemView, that inflates its own layout into
 * the base stub and replaces the base title with its own. Setters cover the image URL,
 * superscript, play-continue icon, new tag and a horizontal or vertical style. bindMenu attaches a
 * menu and, when asked, compares it with the "Menu" table of the app database to decide whether to
 * show an update notice icon. When a child gains focus while the notice shows, the menu is written
 * to the table and the notice is cleared five seconds later. Focus changes are also passed on to
 * an optional listener.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalveno.appbase.db.IRecord;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.Wellenia;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.app.ItemView;

import java.util.List;

public class ContentListItemView extends ItemView implements OnChildViewSelectedListener {
    private ImageView newTagView;
    private ImageView maskView;
    private ImageView superscriptView;
    private ImageView playContIcon;
    private ImageView notifyIcon;
    private TextView appTagView;
    private RelativeLayout lowerLayout;
    private TextView titleView;
    private OnChildViewSelectedListener childSelectedListener;
    /**
     * When true, focus changes swap the play-continue icon between its selected and unselected
     * images.
     */
    private boolean playContEnabled = false;
    /**
     * Only stored and returned; nothing in this class loads it.
     */
    private String imageUrl = "";
    private GetMenuData.Menu menu;

    public ContentListItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        int height = getResources().getDimensionPixelSize(R.dimen.d_310dp);
        int width = getResources().getDimensionPixelSize(R.dimen.d_215dp);
        setLayoutParams(new AbsListView.LayoutParams(width, height));
        getViewStub().setLayoutResource(R.layout.viewstub_listitem);
        getViewStub().inflate();
        superscriptView = (ImageView) findViewById(R.id.superscript);
        appTagView = (TextView) findViewById(R.id.app_tag);
        titleView = (TextView) findViewById(R.id.upperTextView);
        lowerLayout = (RelativeLayout) findViewById(R.id.lowerLayout);
        newTagView = (ImageView) findViewById(R.id.new_tag);
        notifyIcon = (ImageView) findViewById(R.id.notifyIcon);
        playContIcon = (ImageView) findViewById(R.id.playContIcon);
        maskView = (ImageView) findViewById(R.id.mask);
        // The base title is hidden; getTitleView is overridden below to return the inflated
        // upperTextView, so callers of getTitleView get that view instead.
        super.getTitleView().setVisibility(View.GONE);
        int minSubEle = getResources().getDimensionPixelSize(R.dimen.d_303dp);

        // Both sizes come from the same d_200dp and d_303dp dimensions that applyStyle later
        // chooses between for the height.
        setForegroundViewSizeInPixel(getResources().getDimensionPixelSize(R.dimen.d_200dp), minSubEle);

        // Runs last because it needs every view looked up above.
        resetItem();
    }

    private void checkMenuUpdate() {
        // A stored row with an older updateTime shows the notice, e.g. stored 100 and incoming
        // 120. When there is no stored row, the menu is inserted and no notice is shown, so a menu
        // seen for the first time never shows one.
        if (menu != null) {
            Table menuTable = Wellenia.getInstance().getDlbDb().getTable("Menu");
            List<? extends IRecord> list = menuTable.query("menuid=?", new String[]{String.valueOf(menu.getMenuId())});
            if (!list.isEmpty()) {
                // The cast assumes the table returns GetMenuData.Menu records.
                GetMenuData.Menu localMenu = (GetMenuData.Menu) list.get(0);
                if (localMenu.getUpdateTime() < menu.getUpdateTime()) {
                    notifyIcon.setVisibility(VISIBLE);
                }
            } else {
                menuTable.insertOrUpdate(menu, "menuid=?", new String[]{String.valueOf(menu.getMenuId())});
            }
        }
    }

    private void scheduleHide() {
        // Acts only while the notice is visible; storing the current menu makes the next
        // checkMenuUpdate find equal times and keep the notice hidden.
        if (notifyIcon.getVisibility() == VISIBLE) {
            // Update local menu.
            if (menu != null) {
                Table menuTable = Wellenia.getInstance().getDlbDb().getTable("Menu");
                menuTable.insertOrUpdate(menu, "menuid=?", new String[]{String.valueOf(menu.getMenuId())});
            }

            // Each focus gain while the notice shows posts another delayed runnable, and none are
            // cancelled; each one only hides the icon again.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passing false and null hides the icon and also drops the menu reference,
                    // without touching the database.
                    bindMenu(false, null);
                }
            }, 5000);
        }
    }

    public void resetItem() {
        getTitleView().setText("");
        getForegroundView().setImageBitmap(null);
        // The default picture stands in until a real image is set.
        getForegroundView().setImageResource(R.drawable.item_default_pic);
        appTagView.setVisibility(GONE);
        superscriptView.setVisibility(View.GONE);
        lowerLayout.setVisibility(GONE);
        setNewTagVisible(false);
    }

    @Override
    public void onChildViewSelected(View selectedView, boolean gainFocus) {
        if (playContEnabled) {
            playContIcon.setImageResource(gainFocus ? R.drawable.play_cont_selected : R.drawable.play_cont_unselected);
        }

        // Focus loss never touches the notice.
        if (gainFocus) {
            scheduleHide();
        }

        if (childSelectedListener != null) {
            childSelectedListener.onChildViewSelected(selectedView, gainFocus);
        }
    }

    public void setNewTagVisible(boolean isVisible) {
        newTagView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void bindMenu(boolean fromDatabase, GetMenuData.Menu menu) {
        this.menu = menu;

        // The icon is always hidden first, so only the database comparison can turn it back on.
        notifyIcon.setVisibility(GONE);
        if (fromDatabase) {
            checkMenuUpdate();
        }
    }

    public void applyStyle(boolean isHorizontal) {
        // The style is recorded as a tag so other code can read which layout the item uses.
        setTag(R.id.tag_is_icon, isHorizontal ? "Shop_SquareIcon" : "other");

        titleView.setBackgroundColor(isHorizontal
                ? getContext().getResources().getColor(R.color.search_item_background_color)
                : getContext().getResources().getColor(R.color.shop_item_bg));

        LinearLayout layout = (LinearLayout) findViewById(R.id.titlelines);
        // The title block has a minimum height of d_103dp in the horizontal style and no minimum
        // otherwise.
        layout.setMinimumHeight(isHorizontal
                ? getResources().getDimensionPixelSize(R.dimen.d_103dp)
                : 0);

        setForegroundViewHeightInPixel(isHorizontal
                ? getResources().getDimensionPixelSize(R.dimen.d_200dp)
                : getResources().getDimensionPixelSize(R.dimen.d_303dp));
    }


    public String getImageUrl() {
        return imageUrl;
    }

    public View getMask() {
        return maskView;
    }

    @Override
    public TextView getTitleView() {
        return titleView;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public void setOnChildViewSelectedListener(OnChildViewSelectedListener listener) {
        this.childSelectedListener = listener;
    }

    public void setPlayContIcon(boolean showIcon) {
        this.playContEnabled = showIcon;
        // The icon is reset to its unselected image whenever this is called, whatever the current
        // focus.
        playContIcon.setImageResource(R.drawable.play_cont_unselected);
        playContIcon.setVisibility(showIcon ? VISIBLE : GONE);
    }

    public void setSuperScriptUrl(String url) {
        // The superscript view stays hidden until the image arrives. onResourceReady returns false
        // so Glide still puts the drawable into the view. A failed load leaves the view hidden.
        if (url != null && !TextUtils.isEmpty(url)) {
            GlideApp.with(getContext())
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target,
                                         boolean b) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource,
                                         boolean b) {
                            superscriptView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(superscriptView);
        }
    }
}
