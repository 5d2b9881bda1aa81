/*
 * Wraps an auto-recommended content entry as a page item that shows a single reusable poster and,
 * on click, opens the player for the entry's resolved type. Poster creation, content updates and
 * clicks all meet in the cached posterView field, which setContent keeps in step once it exists.
 * Playing first defers to the base class, so history and any attached action run before the player
 * intent is built.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData.Content;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData.Content.ContentType;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.qdguanghan.ui.AutoRecommendPosterView;

public class AutoRecommendPageItem extends ContentPageItem {
    /**
     * Built once on the first getView call that gets no reusable poster, then handed back on later
     * such calls.
     */
    private AutoRecommendPosterView posterView;

    public AutoRecommendPageItem(Context context) {
        super(context);
    }

    @Override
    public View getView(int index, View convertView) {
        AutoRecommendPosterView view;
        if (convertView instanceof AutoRecommendPosterView) {
            view = (AutoRecommendPosterView) convertView;
        } else {
            // A cached poster is returned as it is: its click listener was already attached when
            // it was first built.
            if (posterView != null)
                return posterView;
            posterView = new AutoRecommendPosterView(context);
            // Content may arrive before or after the poster exists; setContent covers the second
            // order.
            if (content != null)
                posterView.setContent(content);
            view = posterView;
        }
        view.setOnClickListener(v -> play());
        return view;
    }

    @Override
    public void setContent(Content content) {
        super.setContent(content);
        if (posterView != null)
            posterView.setContent(content);
    }

    @Override
    public boolean play() {
        // A true result means the content's own action handled the click, so no player is opened.
        if (super.play())
            return true;
        ContentType type = content.getContentType();
        // auto-recommended items carry the real type separately
        if (ContentType.AUTO_RECOMMEND == type)
            type = ContentType.parse(content.getTargetType());
        // The tag rate comes from the settings built in the base constructor; the other numeric
        // and text arguments are passed as zero and empty.
        Intent intent = PlayInfoFactory.getInstance().createIntent(
                context,
                content.getId(),
                content.getTitle(),
                type,
                0,
                getSettings().getTagRate(),
                0,
                "",
                "",
                ""
        );

        // Tells the player whether the item was opened from a recommendation, as set through
        // setByRecommend.
        intent.putExtra("startByRecommend", isByRecommend());
        // Needed because the context may not be an activity when the player is started.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
