/*
 * Fallback item for unrecognised content; on play it shows an outdated-version toast and sends the
 * user to the recommendation screen.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.RecommendActivity;

public class UnknownPageItem extends ContentPageItem {

	public UnknownPageItem(GetContentListData.Content content, Context ctx) {
		super(content, ctx);
	}

	@Override
	public boolean play() {
        // The toast is skipped for null content or the EMPTY type, so placeholder slots open the
        // screen silently.
        if (null != content && content.getContentType() != GetContentListData.Content.ContentType.EMPTY)
            Toast.makeText(context, R.string.version_expired_tips, Toast.LENGTH_SHORT).show();

		// Returns true once the activity starts; if starting it throws, the error is printed and
		// false is returned.
		try {
            Intent intent = new Intent(context, RecommendActivity.class);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
		return false;
	}

}
