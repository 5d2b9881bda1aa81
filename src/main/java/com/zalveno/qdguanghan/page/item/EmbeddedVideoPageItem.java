/*
 * Shows a content entry as an inline video that fetches its own play URL. The first getView call
 * builds the video view and starts a GetContentTVPlayUrl request, with this object as the callback
 * behind the AppBaseHandler. When the request succeeds, the returned play URL becomes the view's
 * single cache entry. Failures show a toast, and the item has no play action of its own.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData.Content;
import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.ui.CachedVideoView;

import java.util.ArrayList;
import java.util.List;

public class EmbeddedVideoPageItem implements IAppBaseCallback, IPageItem {
	private CachedVideoView videoView = null;
	protected Context context = null;
    protected Content content;
    /**
     * Routes protocol results back to the callbacks on this object.
     */
    private AppBaseHandler handler;

    public EmbeddedVideoPageItem(Content content, Context context) {
        this.context = context;
        this.content = content;
		handler = new AppBaseHandler(this);
    }
    
	public View getView(int index, View convertView) {
		// Only the first call creates the view and sends the request; later calls return the same
		// view, whatever the index or convertView.
		if (videoView == null) {
			videoView = new CachedVideoView(context);
			GetContentTVPlayUrl p = new GetContentTVPlayUrl(context, Config.getInstance());
			p.setContentId(content.getId()).execute(handler);
		}
		return videoView;
	}

	@Override
	public boolean play() {
		// Clicks are not handled here; the video plays inside the view itself.
		return false;
	}
	
	@Override
	public String getImageUrl(int style, int breakPoint) {
		// Always the custom image, whatever the style and break point.
		return content.getCustomImageUrl();
	}

	@Override
	public void onProtocolSucceed(IProtocol protocol) {
		if (protocol instanceof GetContentTVPlayUrl) {
			GetContentTVPlayUrlData queryRes = ((GetContentTVPlayUrl)protocol).getData();
			List<CachedVideoView.CacheEntry> caches = new ArrayList<CachedVideoView.CacheEntry>();
			// The result holds only one URL, so the cache list has exactly one entry.
			caches.add(new CachedVideoView.CacheEntry(queryRes.getDetailInfo().getPlayUrl()));
			// Relies on getView having created videoView, since that call is what starts the
			// request.
			videoView.setCaches(caches);
		}
	}

	@Override
	public void onHttpFailed(IProtocol arg0) {
		Toast.makeText(context, R.string.data_error_tips, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onProtocolFailed(IProtocol arg0) {
		Toast.makeText(context, R.string.data_error_tips, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void release() {
	}

	@Override
	public String getContentId() {
        if (content == null)
            return "0";
        return content.getId();
	}

}
