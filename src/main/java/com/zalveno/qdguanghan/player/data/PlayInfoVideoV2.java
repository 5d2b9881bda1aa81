/*
 * Loads one content item's detail through the GetContentDetail protocol and exposes it as play
 * info for the player. load sends the request for the inherited contentId, and onProtocolSucceed
 * keeps the first returned content, builds episode entries from its series list, then picks the
 * rate tag and the serie before reporting to the callback. Getters prefer the loaded content and
 * fall back to the inherited contentId, contentName and play URL until a load succeeds. Favorite
 * and watch-history records go through HFRecordManager, and release writes a history record.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentDetail;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.data.IFavorite;

import java.util.ArrayList;
import java.util.List;

public class PlayInfoVideoV2 extends PlayInfoContent implements
		IFavorite {

	private GetContentDetailData detailData = null;
	private GetContentDetailData.Content content = null;
	/**
	 * Rate tag picked by selectRate from the loaded content's TvPlayUrlTags; selectRateIndex
	 * searches only this tag's series.
	 */
	private GetSaleDetailData.Content.TvPlayUrlTags.Tag tag = null;
	/**
	 * Serie picked by selectRateIndex; getRateName reads its play URL.
	 */
	private GetSaleDetailData.Content.TvPlayUrlTags.Tag.Serie serie = null;
	/**
	 * Written by setFavorite and returned by isFavoriteSupported; defaults to true.
	 */
	private boolean autoPlay = true;
	/**
	 * Episode entries built on each successful detail load; null before that and after prepare.
	 */
	private List<IPlayInfo> playInfos;
	private Context context;

	public PlayInfoVideoV2(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public void prepare() {
		super.prepare();
		// Each episode entry is prepared, then the list is dropped, so getEpisodes returns null
		// until the next successful load.
		if (playInfos != null) {
			for (IPlayInfo playInfo : playInfos) {
				playInfo.prepare();
			}
			playInfos.clear();
			playInfos = null;
		}
	}

	@Override
	public void onProtocolSucceed(IProtocol protocol) {
		// Only detail responses are handled; other protocols reaching this handler are ignored.
		if (protocol instanceof GetContentDetail) {
			detailData = (GetContentDetailData) protocol.getData();
			List list = detailData.getContents();
			// A null or empty content list reports failure with the empty-video message, and
			// content keeps its earlier value.
			if (list != null&&list.size()!=0) {
				playInfos = createInfos(detailData.getSeriesList());
				content = (GetContentDetailData.Content) list.get(0);
				// Order matters: selectRate needs content to be set first, and selectRateIndex
				// searches the tag that selectRate has just stored.
				selectRate(rate);
				selectRateIndex(sourceIndex);
				// Success is reported with UNKOWN_ERROR and an empty message; the callback tells
				// success apart by the boolean.
				notifyCallback(true, ErrorType.UNKOWN_ERROR, "");
			} else {
				notifyCallback(false, ErrorType.UNKOWN_ERROR, getContext().getString(R.string.data_error_empty_video));
			}
		}
	}

	@Override
	public void load(IPlayInfo.IPlayInfoCallback callback, boolean forceRefresh) {
		setCallback(callback);
		// The result comes back through the handler to onProtocolSucceed or onProtocolFailed.
		new GetContentDetail(getContext(), Config.getInstance()).setContentIds(new String[]{contentId}).execute(getHandler());
	}

	@Override
	public void setFavorite(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	@Override
	public boolean selectRateIndex(int index) {
		// The serie is matched by its own index value, not by list position, and the first match
		// wins. For example, with series indexes 1, 2, 3, an index of 2 picks the second entry.
		// There is no match before selectRate has found a tag.
		if (tag != null) {
			List<GetSaleDetailData.Content.TvPlayUrlTags.Tag.Serie> serieList = tag.getSeries();
			for (GetSaleDetailData.Content.TvPlayUrlTags.Tag.Serie s : serieList) {
				if (s.getIndex() == index) {
					this.serie = s;
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean selectRate(IPlayInfo.Rate rate) {
		if (content != null) {
			GetSaleDetailData.Content.TvPlayUrlTags urlTags = content.getTvPlayUrlTags();
			// If no tag carries rate.code, the earlier tag and rate stay as they were.
			GetSaleDetailData.Content.TvPlayUrlTags.Tag tag = urlTags != null ? urlTags.findTag(rate.code) : null;
			if (tag != null) {
				this.tag = tag;
				// The chosen tag's code and name are copied into the inherited rate object, so
				// rate describes the tag in use.
				this.rate.code = this.tag.getCode();
				this.rate.name = this.tag.getName();
			}
		}
		return false;
	}

	@Override
	public String getRateName(int rateCode) {
		String ret = "";
		// Gives an empty string until selectRateIndex has matched a serie.
		if (serie != null) {
			ret = serie.getPlayUrl();
		}
		return ret;
	}


	@Override
	public void addFavorite() {
		saveRecord("favorite");
	}



	@Override
	public void onProtocolFailed(IProtocol protocol) {
		// redirectToRecommend gets the failure first; it is reported as a network error only when
		// it returns false.
		if(!redirectToRecommend(protocol)){
			onHttpFailed(protocol);
		}
	}

	@Override
	public void removeFavorite() {
		// The loaded content's id wins over contentId. An empty id deletes nothing.
		String id = contentId;
		if(content != null) id = content.getId();
		if (!TextUtils.isEmpty(id)) {
			HFRecordContent recordContent = new HFRecordContent();
			recordContent.setRecordType("favorite");
			recordContent.setContentId(id);
			HFRecordManager.deleteRecord(context, recordContent);
		}
	}

	@Override
	public void onHttpFailed(IProtocol protocol) {
		// The network-error message is sent only for detail requests.
		if(protocol instanceof GetContentDetail){
			notifyCallback(false, ErrorType.UNKOWN_ERROR, getContext().getString(R.string.network_error_tips));
		}
	}

	@Override
	public String getId() {
		if (content != null) return content.getId();
		else return contentId;
	}

	@Override
	public String getSubtitle() {
		if (content != null) return content.getName();
		return contentName;
	}

	@Override
	public String getDescription() {
		return "";
	}


	@Override
	public List<IPlayInfo.Rate> getRates() {
		// Gives one Rate per tag, in tag order, carrying the tag's code and name. Without loaded
		// content or tags, the inherited list is returned.
		if(content != null){
			GetSaleDetailData.Content.TvPlayUrlTags tags = content.getTvPlayUrlTags();
			if( tags != null){
				List<IPlayInfo.Rate> rates = new ArrayList<IPlayInfo.Rate>();
				for (GetSaleDetailData.Content.TvPlayUrlTags.Tag tag : tags.getTags()) {
					IPlayInfo.Rate rate = new IPlayInfo.Rate();
					rate.code = tag.getCode();
					rate.name = tag.getName();
					rates.add(rate);   
				}
				return rates;
			}
		}
		return super.getRates();
	}

	@Override
	public void release() {
		// Leaving playback stores the item as a history record.
		saveRecord("history");
	}

	private void saveRecord(String type){
		// With loaded content, the record is built from it. Before a load, it is built from the
		// inherited contentId, contentName and contentType. Play state and extras are applied in
		// both cases.
		HFRecordContent recordContent = content != null ? HFRecordContent.fromContent(type, content) : null;
		if(content == null){
			recordContent = new HFRecordContent();
			recordContent.setRecordType(type);
			recordContent.setContentId(contentId);
			recordContent.setName(contentName);
			recordContent.setContentType(contentType);
		}
		if (recordContent != null) {
			recordContent.setPlayState("1");
			recordContent.setExtra1(extra1);
			recordContent.setExtra2(extra2);
			recordContent.setExtra3(extra3);
			recordContent.setPosition(String.valueOf(height));
			recordContent.setDuration(String.valueOf(width));
			HFRecordManager.saveRecord(context, recordContent);
		}
	}

	@Override
	public boolean isLive() {
		return GetContentListData.Content.ContentType.LIVE != contentType
				|| GetContentListData.Content.ContentType.LIVECHANNEL != contentType;
	}

	@Override
	public List<IPlayInfo> getEpisodes() {
		return playInfos;
	}

	@Override
	public boolean isFavorite() {
		// Uses the same id rule as removeFavorite; an empty id answers false without a lookup.
		String id = contentId;
		if(content != null) id = content.getId();
		if(!TextUtils.isEmpty(id)){
			return HFRecordManager.exists(context, "favorite", id);
		}
		return false;
	}

	@Override
	public boolean isFavoriteSupported() {
		return autoPlay;
	}
	
	@Override
	public String getPlayUrl() {
		// Gives the loaded content's own URL, or the inherited one before a load.
		if(content!= null)return content.getPlayUrl();
		return super.getPlayUrl();
	}

}
