/*
 * Plays one content item in two network steps: GetContentDetail by contentId, then
 * GetContentTVPlayUrl for episode sourceIndex, with a fee id and rate code when a fee matches the
 * chosen rate. Both replies arrive in onProtocolSucceed. Success is reported only after the play
 * URL reply, and getRateName reads the playUrl out of that reply. The detail is kept between
 * loads, so a reload goes straight to the second step. Rates come from the content's fees, mapped
 * through qualityLabels.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentDetail;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.data.IFavorite;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfoVideo extends PlayInfoContent implements IFavorite {

	private Context context = null;
	private List<IPlayInfo> playInfoList;
	private GetContentDetailData contentDetail = null;
	private GetContentTVPlayUrlData playUrlData = null;
	private GetContentDetailData.Content content = null;
	/**
	 * Holds the last matched fee; requestPlayUrl assigns it only when a match is found.
	 */
	private GetContentDetailData.Content.Fee fee = null;
	private boolean enabled = true;
    /**
     * A rate code is an index into this array: code 0 is "sd", 2 is "hd" and 4 is "uhd".
     * requestPlayUrl uses it from code to label and getRates from label to code.
     */
    private String[] qualityLabels = new String[]{"sd", "cd", "hd", "2k", "uhd"};

	public PlayInfoVideo(Context context) {
		super(context);
		this.context = context;
	}

    /**
     * Uses the loaded content when present, otherwise the launch id, name and type. When the
     * factory yields null, nothing is saved.
     */
    private void addRecord(String type) {
        HFRecordContent recordContent = null;
        if (content != null) {
            recordContent = HFRecordContent.fromContent(type, content);
        } else {
            recordContent = new HFRecordContent();
            recordContent.setRecordType(type);
            recordContent.setContentId(this.contentId);
            recordContent.setName(this.contentName);
            recordContent.setContentType(this.contentType);
        }
        if (recordContent == null) {
            return;
        }
        recordContent.setPlayState("1");
        recordContent.setExtra1(this.extra1);
        recordContent.setExtra2(this.extra2);
        recordContent.setExtra3(this.extra3);
        recordContent.setPosition(String.valueOf(height));
        recordContent.setDuration(String.valueOf(width));
        HFRecordManager.saveRecord(context, recordContent);
    }

    /**
     * Needs content to be set, which onProtocolSucceed does before calling this. With rate.code 2,
     * a fee whose code is "HD" matches, ignoring case. Codes of 5 or more skip the label lookup
     * because of the bounds check. Without a fee, the request carries only the content id and
     * episode index.
     */
    private void requestPlayUrl() {
        List<GetContentDetailData.Content.Fee> fees = content.getFees();
        if (rate != null) {
            for (GetContentDetailData.Content.Fee fee : fees) {
                if (rate.code < qualityLabels.length
                        && fee.getCode().equalsIgnoreCase(qualityLabels[rate.code])) {
                    this.fee = fee;
                    break;
                }
            }
        }
        if (this.fee == null) {
            new GetContentTVPlayUrl(getContext(), Config.getInstance()).setContentId(contentId)
                .setEpisodeIndex(String.valueOf(sourceIndex))
                .execute(getHandler());
        }else{
            new GetContentTVPlayUrl(getContext(), Config.getInstance()).setContentId(contentId)
                .setEpisodeIndex(String.valueOf(sourceIndex))
                .setFeeId(fee.getId())
                .setRateCode(fee.getCode())
                .execute(getHandler());
        }
    }

	@Override
	public void prepare() {
		super.prepare();
		if (playInfoList != null) {
			for (IPlayInfo info : playInfoList) {
				info.prepare();
			}
			playInfoList.clear();
			playInfoList = null;
		}
	}

	@Override
    public void onProtocolSucceed(IProtocol protocol) {
        // First step: an empty content list ends with the empty-video message, and no URL request
        // is made.
        if (protocol instanceof GetContentDetail) {
            this.contentDetail = (GetContentDetailData) protocol.getData();
            List<GetContentDetailData.Content> contents = contentDetail.getContents();
            if (contents == null || contents.isEmpty()) {
                notifyCallback(false, ErrorType.UNKOWN_ERROR, this.getContext().getString(R.string.data_error_empty_video));
                return;
            }
            // The related contents become the episodes, and the first content is the one played.
            this.playInfoList = createInfos(contentDetail.getRelatedContents());
            this.content = contents.get(0);
            requestPlayUrl();
            return;
        }
        if (protocol instanceof GetContentTVPlayUrl) {
            this.playUrlData = (GetContentTVPlayUrlData) protocol.getData();
            // Second step: success is reported only now, once getRateName has data to read.
            notifyCallback(true, ErrorType.UNKOWN_ERROR, "");
        }
    }

	@Override
    public void load(IPlayInfoCallback callback, boolean autoPlay) {
		setCallback(callback);
        if (this.contentDetail == null || this.content == null) {
            GetContentDetail request = new GetContentDetail(getContext(), Config.getInstance());
            request.setContentIds(new String[]{contentId});
            request.execute(getHandler());
        } else {
            requestPlayUrl();
        }
	}

	@Override
	public void setFavorite(boolean isEnabled) {
		this.enabled = isEnabled;
	}

	@Override
	public boolean selectRateIndex(int index) {
		return false;
	}

	@Override
	public boolean selectRate(Rate rate) {
		this.rate = rate;
		return true;
	}

	@Override
	public String getRateName(int index) {
		if (playUrlData == null) {
			return null;
		}
		GetContentListData.Content.DetailInfo detailInfo = playUrlData.getDetailInfo();
        if (detailInfo == null) {
            return null;
        }
		String playInfo = detailInfo.getValue("playInfo");
		if (TextUtils.isEmpty(playInfo)) {
			return null;
		}
        try {
            JSONObject jsonObject = new JSONObject(playInfo);
            return jsonObject.optString("playUrl");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
	}

	@Override
	public void addFavorite() {
        addRecord("favorite");
	}

	@Override
	public void onProtocolFailed(IProtocol protocol) {
        if (!redirectToRecommend(protocol)) {
            onHttpFailed(protocol);
        }
	}

	@Override
	public void removeFavorite() {
        String id = contentId;
        if (content != null) {
            id = content.getId();
        }
        if (!TextUtils.isEmpty(id)) {
            HFRecordContent recordContent = new HFRecordContent();
            recordContent.setRecordType("favorite");
            recordContent.setContentId(id);
            HFRecordManager.deleteRecord(context, recordContent);
        }
	}

	@Override
	public void onHttpFailed(IProtocol protocol) {
		notifyCallback(false, ErrorType.UNKOWN_ERROR, this.getContext().getString(R.string.network_error_tips));
	}

	@Override
	public String getId() {
        if (content != null) {
            return content.getId();
        }
		return contentId;
	}

	@Override
	public List<IPlayInfo> getEpisodes() {
		return playInfoList;
	}

	@Override
	public String getSubtitle() {
        if (content != null) {
            return content.getName();
        }
		return contentName;
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
    public List<Rate> getRates() {
        List<GetContentDetailData.Content.Fee> feeList = content.getFees();
        List<Rate> rateList = new ArrayList<Rate>();
        for (GetContentDetailData.Content.Fee fee : feeList) {
            Rate rate = new Rate();
            try {
                String codeName = fee.getCode();
                if (!TextUtils.isDigitsOnly(codeName)) {
                    for (int i = 0; i < qualityLabels.length; i++) {
                        if (qualityLabels[i].equals(codeName)){
                            rate.code =  i;
                            rate.name = fee.getName();
                            break;
                        }
                    }
                }else{
                    rate.code = Integer.parseInt(codeName);
                }
            }catch(Exception e){
                e.printStackTrace();
                continue;
            }
            // The name is set after the try so every kept rate carries its fee's name.
            rate.name = fee.getName();
            rateList.add(rate);
        }
		return rateList;
	}

	@Override
	public void release() {
		addRecord("history");
	}

	@Override
	public boolean isFavoriteSupported() {
		return enabled;
	}

    @Override
    public boolean isFavorite()  {
        String id = contentId;
        if (content != null) {
            id = content.getId();
        }
        if (!TextUtils.isEmpty(id)) {
            return HFRecordManager.exists(context, "favorite", id);
        }
        return false;
    }

    @Override
    public boolean isLive() {
        return contentType != GetContentListData.Content.ContentType.LIVE ||
                contentType != GetContentListData.Content.ContentType.LIVECHANNEL;
    }

    @Override
    public String getPlayUrl() {
        if (content != null) {
            return content.getPlayUrl();
        }
        return super.getPlayUrl();
    }
}
