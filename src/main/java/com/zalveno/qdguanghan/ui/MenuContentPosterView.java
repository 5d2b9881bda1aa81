/*
 * Poster tile for a menu entry that flags updated menus. When content is set, its menu is looked
 * up by id in the local "Menu" table: a first sighting is saved, and a stored version lower than
 * the incoming one shows the update tag. Gaining focus slides the title in and, if the update tag
 * is showing, saves the current menu as read and hides the tag five seconds later. Losing focus
 * slides the title out and resets the foreground image.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zalveno.appbase.db.IRecord;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.Wellenia;
import com.zalveno.qdguanghan.page.MainPage;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.widget.DynamicWin8View;

import java.util.List;

public class MenuContentPosterView extends BasePosterView implements MainPage.INewNotification
                                                                   , OnChildViewSelectedListener
                                                                   , DynamicWin8View.IMirrorSourceView {

    private ImageView newTag;
    private ImageView updateTag;

    public MenuContentPosterView(Context context) {
        super(context);
        initViews();
    }

    private void checkMenuUpdate(final GetMenuData.Menu current) {
        if (current != null) {
            final Table menuTable = Wellenia.getInstance().getDlbDb().getTable("Menu");
            final List<? extends IRecord> list = menuTable.query("menuid=?",new String[]{String.valueOf(current.getMenuId())});
            // A menu id seen for the first time is only stored, so no update tag shows on its
            // first appearance.
            if (list.isEmpty()) {
                //将菜单存入数据库
                menuTable.save(current,"menuid=?",new String[]{String.valueOf(current.getMenuId())});
            } else {
                GetMenuData.Menu record = (GetMenuData.Menu) list.get(0);
                // Example: stored version 3 and incoming 4 shows the tag; an equal or lower
                // version leaves the tag as it was.
                if (record.getVersion() < current.getVersion()) {
                    updateTag.setVisibility(VISIBLE);
                }
            }
        }
    }

    private void markMenuRead(final GetMenuData.Menu current) {
        if (updateTag.getVisibility() == VISIBLE) {
            if (current != null) {
                final Table menuTable = Wellenia.getInstance().getDlbDb().getTable("Menu");
                // Overwrites the stored record, so the next checkMenuUpdate sees the same version
                // and shows no tag.
                menuTable.save(current,"menuid=?",new String[]{String.valueOf(current.getMenuId())});
            }
            // The hide runs five seconds later even if focus has already moved away.
            postDelayed(()->updateTag.setVisibility(GONE), 5000);
        }
    }

    private void initViews() {
        newTag = findViewById(R.id.new_tag);
        newTag.setVisibility(GONE);

        updateTag = findViewById(R.id.update_tag);
        updateTag.setVisibility(GONE);

        getTitleView().setBackgroundResource(R.color.content_post_item_bg);
        // INVISIBLE keeps the title's measured height, which onChildViewSelected uses as the slide
        // distance.
        getTitleView().setVisibility(INVISIBLE);

    }

    private void bindMenu() {
        if (content != null) {
            getTitleView().setText(content.getTitle());
            GetMenuData.Menu current = content.getMenu();
            checkMenuUpdate(current);
        }
    }


    /**
     * The poster frame plus the corner tags (superscript, new, update) this poster shows.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.content_poster_view;
    }

    @Override
    public void onChildViewSelected(View child, boolean hasFocus) {
        if (hasFocus) {
            getTitleView().setVisibility(VISIBLE);
            // The title starts one full height below its place and slides up over 100 ms.
            getTitleView().setTranslationY(getTitleView().getHeight());
            getTitleView().animate().setDuration(100).translationY(0).start();
            setBackgroundColor(getResources().getColor(R.color.item_default_bg));

            markMenuRead(content.getMenu());
        } else {
            getTitleView().setTranslationY(0);
            getTitleView().animate().setDuration(100).translationY(getTitleView().getHeight()).start();
            getForegroundView().setImageResource(R.drawable.item_default_pic);
        }
    }

    final void setNewTagVisible(boolean visible) {
        newTag.setVisibility(visible ? VISIBLE : GONE);
    }


    public void hideUpdateTag() {
        updateTag.setVisibility(GONE);
    }

    @Override
    public boolean isMirrorSourceReady() {
        // Ready only after layout has given the view a size and an image is loaded into the
        // foreground.
        return getWidth() > 0 && getHeight() > 0 && getForegroundView().getDrawable() != null;
    }

    @Override
    public View getMirrorSourceView() {
        return getForegroundView();
    }

    @Override
    public void setContent(GetContentListData.Content content) {
        super.setContent(content);
        bindMenu();
    }

}
