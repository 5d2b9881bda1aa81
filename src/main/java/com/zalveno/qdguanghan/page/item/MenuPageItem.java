/*
 * Wraps a menu record as a page item that shows either as a poster or, for any non-zero column
 * span, as an indicator view. Playback goes first to a delegate item built from the menu's
 * content. When that delegate is missing or declines, the item opens CategoryActivity for the
 * menu. The inner indicator view compares the menu's version with the copy stored in the local
 * "Menu" table to decide whether to show a notify icon, and it rewrites that copy once the
 * indicator is selected. Selection callbacks also drive the title colors and a timed "viewCatalog"
 * analytics event.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveno.appbase.db.IRecord;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.CategoryActivity;
import com.zalveno.qdguanghan.activity.Wellenia;
import com.zalveno.qdguanghan.db.DlbDb;
import com.zalveno.qdguanghan.db.LocalApp;
import com.zalveno.qdguanghan.ui.ContentPosterView;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.utils.TongJi;

import java.util.List;

public class MenuPageItem extends ContentPageItem {

    /**
     * Null when the constructor received null; getView, play, getContentId and getTitle
     * dereference it, so they require a non-null menu.
     */
    private GetMenuData.Menu menu;
    /**
     * Built by PageItemFactory from the menu's content and tried first by play; stays null when
     * menu is null.
     */
    private IPageItem delegate = null;
    /**
     * Created on the first getView call with a non-zero colSpan and reused afterwards, so every
     * such call returns the same view instance.
     */
    private View indicatorView = null;
    /**
     * Gates the title reset that onChildViewSelected does when focus enters the parent; it starts
     * true.
     */
    private boolean titleRefreshEnabled = true;
    /**
     * Whether the indicator's parent had focus after the previous selection callback, so
     * onChildViewSelected can detect focus entering the parent.
     */
    private boolean parentFocused = false;

    public MenuPageItem(GetMenuData.Menu menu, Context context) {
        // The parent gets null content; the data for this item comes from menu instead.
        super(null, context);
        if (menu != null) {
            this.menu = menu;
            this.delegate = PageItemFactory.getInstance().createItem(menu.getContent(), context);
        }
    }

    @Override
    public View getView(int colSpan, View view) {
        // A column span of 0 asks for the poster form; any other value returns the shared
        // indicator view.
        if (colSpan == 0) {
            ContentPosterView posterView = (ContentPosterView) super.getView(colSpan, view);

            posterView.isActivityAlive();

            posterView.getTitleView().setText(menu.getTitle());
            // Exceptions from play are logged and reported with a short toast instead of
            // propagating out of the click.
            posterView.setOnClickListener(v -> {
                try {
                    play();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.record_data_error, Toast.LENGTH_SHORT).show();
                }
            });

            return posterView;
        }
        else {
            if (indicatorView == null) {
                indicatorView = new IndicatorItemView(this.context);
            }
            return indicatorView;
        }
    }

    @Override
    public String getImageUrl(int colSpan, int rowSpan) {
        if (menu == null) {
            return "";
        }

        String imgUrl1 = menu.getSquareImageUrl();
        String imgUrl2 = menu.getHorizontalImageUrl();
        String imgUrl3 = menu.getVerticalImageUrl();

        String url = "";
        // Picks the image whose shape matches the span: equal spans take the square URL, wider the
        // horizontal and taller the vertical. For example, colSpan 2 and rowSpan 1 select the
        // horizontal URL; if that one is empty, the fallbacks below try square, then horizontal
        // again, then vertical, and finally return an empty string.
        if (colSpan == rowSpan) {
            url = imgUrl1;
        }
        if (colSpan > rowSpan) {
            url = imgUrl2;
        }
        if (colSpan < rowSpan) {
            url = imgUrl3;
        }

        if (!TextUtils.isEmpty(url)) {
            return url;
        } else if (!TextUtils.isEmpty(imgUrl1)) {
            return imgUrl1;
        } else if (!TextUtils.isEmpty(imgUrl2)) {
            return imgUrl2;
        } else if (!TextUtils.isEmpty(imgUrl3)) {
            return imgUrl3;
        }

        return "";
    }

    @Override
    public boolean play() {
        // The delegate handles the action when it reports true; otherwise, or when there is no
        // delegate, the category screen is opened for this menu.
        boolean result = false;
        if (delegate != null) {
            result = delegate.play();
        }

        if (!result) {
            Intent intent = new Intent(context, CategoryActivity.class);
            intent.putExtra("startByRecommend", isByRecommend());
            intent.putExtra("com.zalveno.qdguanghan.activity.MENU.ID", menu.getId());
            intent.putExtra("com.zalveno.qdguanghan.activity.MENU.PARENTID", menu.getId());
            intent.putExtra("com.zalveno.qdguanghan.activity.MENU.TITLE", menu.getTitle());
            // NEW_TASK lets startActivity work when context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // Always reports the action as handled, whether the delegate or the fallback intent did
        // the work.
        return true;
    }

    @Override
    public String getContentId() {
        return String.valueOf(menu.getId());
    }

    @Override
    public String getTitle() {
        return menu.getTitle();
    }

    /**
     * Indicator form of the menu: a focusable title row with a notify icon, whose look and read
     * state follow the selection events passed to onChildViewSelected.
     */
    public class IndicatorItemView extends FrameLayout implements View.OnClickListener, OnChildViewSelectedListener {

        private TextView titleView;
        private ImageView notifyIcon;
        private TongJi.LongEvent viewEvent = null;

        public IndicatorItemView(Context context) {
            super(context);
            initView();
        }

        private void initView() {
            LayoutInflater.from(getContext()).inflate(R.layout.view_indicator_item, this);

            setClipToPadding(false);
            setFocusable(true);
            // Equal top and bottom padding of 3dp; clipToPadding false lets children draw into
            // that padding.
            int vPadding = getResources().getDimensionPixelSize(R.dimen.d_3dp);
            setPadding(0, vPadding, 0, vPadding);
            setOnClickListener(this);

            titleView = (TextView) findViewById(R.id.text);
            notifyIcon = (ImageView) findViewById(R.id.notifyIcon);

            titleView.setText(getTitle());
            updateNotifyIcon(menu);

            // Timed analytics event, started on selection and ended on deselection.
            viewEvent = new TongJi.LongEvent(getContext(), "viewCatalog");
        }

        // Shows the notify icon when the stored menu is older; stores the menu when it is not known yet.
        private void updateNotifyIcon(GetMenuData.Menu data1) {
            if (data1 != null) {
                DlbDb db = Wellenia.getInstance().getDlbDb();
                Table table = db.getTable("Menu");
                List<? extends IRecord> data2 = table.query("menuid=?", new String[]{String.valueOf(data1.getId())});
                if (!data2.isEmpty()) {
                    if (((GetMenuData.Menu) data2.get(0)).getVersion() < data1.getVersion()) {
                        notifyIcon.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // A menu seen for the first time is stored without showing the icon, so the
                    // icon appears only when a later menu with a higher version arrives for the
                    // same id.
                    table.insertOrUpdate(data1, "menuid=?", new String[] {String.valueOf(data1.getId())});
                }
            }
        }

        @Override
        public void onClick(View view) {
        }

        /**
         * Returns false when the view or its parent is missing; otherwise returns whether the
         * parent currently holds focus.
         */
        private boolean isParentFocused(View view) {
            if (view != null && view.getParent() != null) {
                View parent = (View) view.getParent();
                return parent.hasFocus();
            }
            return false;
        }

        private void markMenuRead(GetMenuData.Menu data) {
            // Nothing is written unless the icon is showing, so a menu is stored again only after
            // a newer version was detected.
            if (notifyIcon.getVisibility() == View.VISIBLE) {
                if (data != null) {
                    DlbDb db = Wellenia.getInstance().getDlbDb();
                    Table table = db.getTable("Menu");
                    // Storing the current menu makes the stored version equal to it, so
                    // updateNotifyIcon no longer shows the icon for this version.
                    table.insertOrUpdate(data, "menuid=?", new String[] {String.valueOf(data.getId())});

                    Table appTable = db.getTable("LocalApp");
                    // Every local app flagged with showNotifyIcon = 1 is also cleared and saved
                    // back.
                    List<LocalApp> apps = (List<LocalApp>) (List) appTable.query("showNotifyIcon=?", new String[] {"1"});
                    for (LocalApp app : apps) {
                        app.setShowNotifyIcon(false);
                        appTable.update(app);
                    }
                }
                // The icon is hidden 5 seconds later rather than at once, and this happens even
                // when data is null.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setNotifyIconVisible(false);
                    }
                }, 5000);
            }
        }

        @Override
        public void onChildViewSelected(View childView, boolean selected) {
            int colorSelected = getResources().getColor(R.color.title_selected);
            int colorUnSelected = getResources().getColor(R.color.title_unselected_white);
            if (childView != null) {
                View parent = (View) childView.getParent();
                // The selected background is used only when the child is selected and its parent
                // holds focus; in every other case the background is transparent.
                titleView.setBackgroundResource(selected && parent.hasFocus() ? R.drawable.main_bg_shape_selected :
                        R.drawable.transparent);
            }

            if (childView != null && childView.getParent() != null) {
                if (((View) childView.getParent()).hasFocus()) {
                    colorSelected = getResources().getColor(R.color.title_selected);
                    colorUnSelected = getResources().getColor(R.color.title_unselected_white);
                }
            }

            if (selected) {
                viewEvent.start();
                titleView.setTextColor(colorSelected);
                markMenuRead(menu);
                // Resets the title only on the first selection after focus enters the parent:
                // parentFocused is still false from the previous call while the parent now has
                // focus.
                if (titleRefreshEnabled && !parentFocused && isParentFocused(childView)) {

                    titleView.setText(getTitle());
                }
                // Tags the event with id and title joined by an underscore; for example, menu 12
                // titled News gives 12_News.
                viewEvent.addProp("m_id", menu.getId() + "_" + menu.getTitle());
            }
            else {
                titleView.setTextColor(colorUnSelected);
                titleView.setText(getTitle());
                viewEvent.end();
            }
            // Saved after both branches so the next call can compare against this focus state.
            parentFocused = isParentFocused(childView);
        }

        public void setNotifyIconVisible(boolean show) {
            notifyIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        public TextView getTextView() {
            return titleView;
        }
    }
}
