/*
 * Video item that opens either a shop detail screen or the player when played, and also acts as
 * the IAppBaseCallback for a play URL request. On success the returned URL goes first to
 * PlayUrlParcer. If that does not handle it, the URL is passed to OtherTools.playContent with the
 * content's id, type and title. A protocol or network failure shows a short toast instead.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.tools.xmpp.PlayUrlParcer;

import net.wellenia.tools.OtherTools;

public class VideoPageItem extends ContentPageItem implements IAppBaseCallback {

	public VideoPageItem(GetContentListData.Content content, Context ctx) {
		super(content, ctx);
	}

	@Override
	public void onProtocolSucceed(IProtocol ptl) {
		if (ptl instanceof GetContentTVPlayUrl) {
			// 获取数据
			GetContentTVPlayUrl getContentTVPlayUrl = (GetContentTVPlayUrl) ptl;
			GetContentTVPlayUrlData data = getContentTVPlayUrl.getData();
			// handlePlayUrl returning false is what triggers the generic playback fallback.
			if (!PlayUrlParcer.handlePlayUrl(context, data
					.getDetailInfo().getPlayUrl().toString())) {
				OtherTools.playContent(
						context,
						content.getId(),
						String.valueOf(content.getContentType()),
						content.getTitle(),
						data.getDetailInfo()
								.getPlayUrl().toString());
			}
		}
	}

	@Override
	public void onProtocolFailed(IProtocol ptl) {
		Toast.makeText(context, R.string.data_error_tips, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onHttpFailed(IProtocol ptl) {
		Toast.makeText(context, R.string.network_error_tips, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean play() {
		// Null content counts as handled and returns true without opening anything.
		if (null == content)
			return true;
		boolean ret = super.play();
		if (ret)
			return true;
		Intent intent = null;
		// Detail type 1 opens the shop detail screen with the "contentid" extra; this branch sets
		// no NEW_TASK flag, unlike the player branch.
		if (content.getDetailType() == 1) {
			intent = new Intent();
			intent.setClass(context, ShopDetailActivityV2.class);
			intent.putExtra("contentid",content.getId());
		} else {
			// The player intent gets the tag rate from the settings and the recommendation-origin
			// flag.
			intent = PlayInfoFactory.getInstance().createIntent(context, content.getId(), content.getTitle(), content.getContentType(), 0, getSettings().getTagRate(), 0, "", "", "");
			intent.putExtra("startByRecommend", isByRecommend());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		}
		context.startActivity(intent);
		return true;
	}
}
