/*
 * Plays a content entry either as a live channel or through the general player, chosen by its
 * target type. This play method does not call the base play, so it records no history and runs no
 * attached action.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData.Content;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData.Content.ContentType;
import com.zalveno.qdguanghan.player.ZalvenoPlayerActivity;
import com.zalveno.qdguanghan.player.PlayInfoFactory;

public class LiveVideoItem extends ContentPageItem {

	public LiveVideoItem(Context context) {
		super(context);
	}

	public LiveVideoItem(Content content, Context context) {
		super(content, context);

	}

	@Override
	public boolean play() {
		Intent intent;
		String liveivte = content.getTargetType();
		// live channels are encoded as "<type>#<groupId>"
		if (!TextUtils.isEmpty(liveivte) && liveivte.contains("#")) {
			String[] liveInfo = liveivte.split("#");
			// With a target of the form NEW_LIVE#12, where NEW_LIVE stands for that type's string
			// form, the series id and group "12" are saved to preferences, presumably for the
			// player to read; any other type before the "#" starts nothing.
			if (liveInfo.length > 1 && ContentType.NEW_LIVE.toString().equals(liveInfo[0])) {
				SharedPreferences playSettings = context.getSharedPreferences("sp_live_history", Context.MODE_PRIVATE);
				// Each key is written through its own edit and apply.
				playSettings.edit().putString("seriesId", content.getId()).apply();
				playSettings.edit().putString("groupId", liveInfo[1]).apply();

				intent = new Intent(context, ZalvenoPlayerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("smallToLarge", true);
				intent.putExtra("showToastOnExit", true);
				intent.putExtra("liveChannel", true);
				context.startActivity(intent);
			}
		} else {
			// Targets that are empty or have no "#" go to the general player with the tag rate
			// from the settings.
			intent = PlayInfoFactory.getInstance().createIntent(
					context,
					content.getId(),
					content.getTitle(),
					content.getContentType(),
					0,
					getSettings().getTagRate(),
					0,
					"",
					"",
					"");


			intent.putExtra("startByRecommend", isByRecommend());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		// Returns true even when a "#" target with the wrong type started nothing.
		return true;
	}

}
