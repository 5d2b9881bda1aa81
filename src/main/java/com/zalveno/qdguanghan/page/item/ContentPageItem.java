/*
 * Base page item for a single content entry, drawing it either as a cached poster or as a recycled
 * list cell and handling clicks through play. getView picks the layout from its index: 0 gives the
 * poster, 1 the list cell, and any other index gives null. play saves a history record and runs
 * the content's attached action; subclasses call it first and open their own screen only when it
 * returns false. getImageUrl chooses which image to show by comparing a style number with a break
 * point, falling back through the other images when the chosen one is empty.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData.Content;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData.Content.ContentType;
import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.Settings;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.ui.ContentListItemView;
import com.zalveno.qdguanghan.ui.ContentPosterView;

import java.util.List;

public abstract class ContentPageItem implements IPageItem {
    /**
     * Declared but not read or written anywhere in this class.
     */
    private static List<Content> contentList;
    protected Context context;
    protected Content content;
    protected boolean byRecommend = false;
    /**
     * Set by StartActivity when the item is opened from an outside deep link rather than from a
     * page; kept for subclasses that open their screen differently then.
     */
    protected boolean launchedExternally = false;
    /**
     * Package-visible and not read or written by this class.
     */
    int index = 0;
    /**
     * One poster per item, reused across getView calls and refreshed by setContent.
     */
    private ContentPosterView posterView;
    /**
     * Built in each constructor so that subclasses can read values such as the tag rate through
     * getSettings.
     */
    private Settings settings = null;

    public ContentPageItem(Context context) {
        this.context = context;
        settings = new Settings(context);
    }

    public ContentPageItem(Content content, Context context) {
        this.context = context;
        this.content = content;
        settings = new Settings(context);
    }

    private View getPosterView(View convertView) {
        ContentPosterView view;
        if (convertView instanceof ContentPosterView)
            view = (ContentPosterView) convertView;
        else {
            // Without a reusable convertView the cached poster is returned as it is, with no
            // refresh and no new listener.
            if (posterView != null)
                return posterView;
            posterView = new ContentPosterView(context);
            view = posterView;
        }
        refreshPosterView();
        view.setOnClickListener(v -> {
            // Failures while playing are caught so that a bad record shows a toast instead of
            // ending the app.
            try {
                play();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.record_data_error, Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    private View getListItemView(View convertView) {
        ContentListItemView view;
        if (convertView instanceof ContentListItemView) {
            view = (ContentListItemView) convertView;
        } else {
            view = new ContentListItemView(context);
        }

        if (content != null) {
			// The cell is rebuilt only when its tag is not the same String object as the content
			// id; the new-tag badge, tag and selection listener below are set on every call.
			if ((String)view.getTag() != content.getId()) {
				view.reset();
				view.getTitleView().setText(content.getTitle());
				view.setSuperScriptUrl(content.getSuperScriptUrl());

				// Shop items prefer the vertical image and flag the cell as resized; all other
				// items, or a shop item without a vertical image, use the horizontal image.
				boolean isShop = content.getContentType()==ContentType.SHOP;
				boolean imageResised = false;
				String imageUrl = content.getHorizontalImageUrl();
				if (isShop && !TextUtils.isEmpty(content.getVerticalImageUrl())) {
					imageResised = true;
					imageUrl = content.getVerticalImageUrl();
				}
                view.setImageResized(imageResised);
				try {
					Glide.with(context).load(imageUrl).into(view.getForegroundView());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The play icon appears only on shop items that have play content.
				if (isShop && !TextUtils.isEmpty(content.getPlayContent()))
					view.setPlayContIcon(true);
				else
					view.setPlayContIcon(false);

				if (content.getContentType() == ContentType.SUBMENU) {
					view.bindMenu(true, content.getMenu());
				} else {
					view.bindMenu(false, null);
				}

				view.setOnClickListener(v -> {
					try {
						play();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.record_data_error, Toast.LENGTH_SHORT).show();
					}
				});
			}
            view.setNewTagVisible(content.isNew());

            // Storing the id lets the next call with this recycled cell skip the rebuild when it
            // shows the same content.
            view.setTag(content.getId());

            view.setOnChildViewSelectedListener((view1, selected) -> {
                Log.d("", "ContentPageItem tag: " + view1.getTag(R.id.tag_is_icon));
                View mask = view1.findViewById(R.id.mask);
                if (mask != null)
                    mask.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);

                TextView top = (TextView) view1.findViewById(R.id.upperTextView);
                // Selected cells get white text; the background turns solid black for square shop
                // icons and dark translucent for other cells, and goes back to white or
                // translucent white when deselected.
                if (top != null) {
                    top.setTextColor(selected ? Color.WHITE : Color.BLACK);
                    if ("Shop_SquareIcon".equals(view1.getTag(R.id.tag_is_icon)))
                        top.setBackgroundColor(selected ? Color.argb(255, 0, 0, 0) : Color.WHITE);
                    else
                        top.setBackgroundColor(!selected ? Color.argb(178, 255, 255, 255) : Color.argb(222, 0, 0, 0));
                }
            });
        }
        return view;
    }

    public View getView(int index, View convertView) {
        switch (index) {
            case 0:
                return getPosterView(convertView);
            case 1:
                return getListItemView(convertView);
            default:
                break;
        }
        return null;
    }

    /**
     * A custom image always wins; otherwise the style sets the first choice, for example style 3
     * with breakPoint 2 picks the horizontal image, style 2 the vertical one and style 1 the large
     * one.
     */
    public String getImageUrl(int style, int breakPoint) {
        if (content == null)
            return "";
		String result = content.getCustomImageUrl();
		if (result != null && !TextUtils.isEmpty(result))
			return result;

		String v = content.getVerticalImageUrl();
		String h = content.getHorizontalImageUrl();
		String l = content.getLargeImageUrl();
		if (style == breakPoint)
			result = v;
		if (style > breakPoint)
			result = h;
		if (style < breakPoint)
			result = l;
		if (!TextUtils.isEmpty(result))
			return result;

		// When the chosen image is empty the others are tried in the fixed order vertical,
		// horizontal, large, and an empty string is returned if all are empty.
		if (!TextUtils.isEmpty(v))
			return v;
		if (!TextUtils.isEmpty(h))
			return h;
		if (!TextUtils.isEmpty(l))
			return l;
		return "";
    }

    /**
     * Updates the poster at once if one has already been built.
     */
    public void setContent(Content content) {
        this.content = content;
        refreshPosterView();
    }

    @Override
    public boolean play() {
        // History is recorded before the action runs, so it is saved even when the action then
        // fails or declines.
        if (content != null && !TextUtils.isEmpty(content.getTitle()) && shouldRecordHistory()) {
            HFRecordContent record = HFRecordContent.fromListContent("history", content);
            HFRecordManager.saveRecord(context, record);
        }

        // A false result from the action, or no action at all, lets a subclass go on to open its
        // own screen.
        if (content != null && content.getAction() != null)
            return content.getAction().perform(context);

        return false;
    }

    /**
     * Subclasses override this to skip the history record in play.
     */
    protected boolean shouldRecordHistory() {
        return true;
    }

    protected void refreshPosterView() {
        if (content == null || posterView == null)
            return;
        posterView.setContent(content);
    }

    public void setByRecommend(boolean byRecommend) {
        this.byRecommend = byRecommend;
    }

    protected Settings getSettings() {
        return settings;
    }

    @Override
    public void release() {

    }

    @Override
    public String getContentId() {
        // The string "0" stands for an item with no content.
        if (content == null)
            return "0";
        return content.getId();
    }

    public String getTitle() {
        if (content == null)
            return "";
        return content.getTitle();
    }

    public void setLaunchedExternally(boolean launchedExternally) {
        this.launchedExternally = launchedExternally;
    }

    public boolean isLaunchedExternally() {
        return launchedExternally;
    }

    public boolean isByRecommend() {
        return byRecommend;
    }
}
