/*
 * Plays a menu of contents by resolving it to a list and handing playback to a child play info
 * kept in data. The first load looks up contentId with a one-item GetContentList request. If the
 * reply carries no menu id, a second request fetches the first item's menu, up to 100 entries. The
 * menu list is then filtered to playable types, and the entry at sourceIndex becomes a content
 * play info built by PlayInfoFactory and loaded with this info's callback. The rate and page index
 * are stored so each new child receives them, and most getters forward to the child when one
 * exists.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayInfoArray;
import com.zalveno.playerbase.PlayInfoBase;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.data.IFavorite;
import com.zalveno.qdguanghan.player.PlayInfoFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PlayInfoSubMenuData extends PlayInfoArrayBase implements IPlayInfoArray, IFavorite {

    private Context context = null;
    private String contentId = null;
    protected String contentName = "";
    protected GetContentListData.Content.ContentType contentType = GetContentListData.Content.ContentType.UNKNOWN;
    private GetContentListData contentListData = null;
    /**
     * Position in the filtered list; parse sets it, and selectRateIndex wraps it into range.
     */
    private int sourceIndex = 0;
    private Rate rate = null;
    /**
     * Set by setCurrentRate, passed to each child and returned by getCurrentIndex.
     */
    private int pageIndex = 0;
    private List<IPlayInfo> playInfoList;
    /**
     * Set through setFavorite and reported by isFavoriteSupported; addFavorite does not consult
     * it.
     */
    private boolean continuous = true;
    // 当前播放的子播放信息
    private IPlayInfo data = null;

    public PlayInfoSubMenuData(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The child's params take the stored rate code, or 0 with no rate, and pageIndex. The old
     * child is prepared before it is replaced, and a null from the factory is reported as an
     * error. The child is loaded with this info's callback, so its result goes straight to this
     * info's caller.
     */
    private void playContent(GetContentListData.Content content) {
        JSONObject params = PlayInfoFactory.getInstance().buildParamsJson(
                content.getId(), content.getName(), content.getContentType(), 0,
                rate != null ? rate.code : 0, pageIndex, "", "" , "");
        if (data != null) {
            data.prepare();
        }
        data = PlayInfoFactory.getInstance().createInfo(getContext(), "com.zalveno.action.content",
                params.toString());
        if (data == null) {
            notifyCallback(false, ErrorType.UNKOWN_ERROR, "");
            return;
        }
        data.setCurrentRate(pageIndex);
        data.selectRate(rate);
        data.load(getCallback(), true);
    }

    /**
     * Built only from the launch values; position and duration are fixed at "0" and the extras are
     * empty, whatever the child played.
     */
    private void addRecord(String type) {
        HFRecordContent recordContent = new HFRecordContent();
        recordContent.setRecordType(type);
        recordContent.setContentId(contentId);
        recordContent.setName(contentName);
        recordContent.setContentType(this.contentType);
        recordContent.setPlayState("1");
        recordContent.setExtra1("");
        recordContent.setExtra2("");
        recordContent.setExtra3("");
        recordContent.setPosition("0");
        recordContent.setDuration("0");
        HFRecordManager.saveRecord(context, recordContent);
    }

    /**
     * Removes entries in place through the iterator, which avoids a
     * ConcurrentModificationException, and keeps only the listed types. Indices then count kept
     * items only. For example, [VIDEO, UNKNOWN, MOVIE] becomes [VIDEO, MOVIE], so sourceIndex 1
     * selects the MOVIE.
     */
    private void filterContents(ArrayList<GetContentListData.Content> contents) {
        for (Iterator<GetContentListData.Content> iterator = contents.iterator(); iterator.hasNext();) {
            GetContentListData.Content content = iterator.next();
            switch (content.getContentType()) {
            case MUSIC:
            case VIDEO:
            case SHOP:
            case SHOW:
            case MOVIE:
            case NEWS:
            case TV:
            case AD:
            case LIVE:
            case LIVECHANNEL:
                break;
            default:
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        if (data != null) {
            data.prepare();
        }
        if (playInfoList != null) {
            for (IPlayInfo info : playInfoList) {
                info.prepare();
            }
            playInfoList.clear();
            playInfoList = null;
        }
    }

    @Override
    public void setVideoSize(int width, int height) {
        if (data != null) {
            data.setVideoSize(width, height);
        }
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if (!(protocol instanceof GetContentList)) {
            return;
        }
        do {
            // A non-empty menu id marks the reply to the menu request; an empty one marks the
            // first lookup by content id.
            if (!TextUtils.isEmpty(((GetContentList) protocol).getMenuId())) {
                contentListData = (GetContentListData) protocol.getData();
                filterContents(contentListData.getContents());
                // Built after filtering so episode positions match sourceIndex.
                playInfoList = createInfos(contentListData.getContents());
                if (contentListData.getContents().isEmpty()) {
                    break;
                }
                // Wraps sourceIndex into range; with 5 entries, index 7 plays entry 2. A negative
                // index fails and ends in the error notice.
                if (selectRateIndex(sourceIndex)) {
                    GetContentListData.Content content = contentListData.getContents().get(sourceIndex);
                    playContent(content);
                    return;
                }
                break;
            }
            // This local shadows the field, so the lookup reply is not kept and the field stays
            // null until the menu reply arrives.
            GetContentListData contentListData = (GetContentListData) protocol.getData();
            if (contentListData.getContents().isEmpty()) {
                break;
            }
            GetContentListData.Content child = contentListData.getContents().get(0);
            if (child.getMenu() == null) {
                break;
            }
            // Fetches the menu's contents uncached, first page of up to 100; its reply returns to
            // this method with the menu id set.
            GetContentList request = new GetContentList(this.getContext(), Config.getInstance());
            request.setUseCache(false);
            request.setMenuId(child.getMenu().getId());
            request.setPageSize(100);
            request.setPageIndex(0);
            request.execute(getHandler());
            return;
        } while (false);
        notifyCallback(false, ErrorType.UNKOWN_ERROR, "");
    }

    @Override
    public void load(IPlayInfoCallback callback, boolean isSelected) {
        setCallback(callback);
        if (contentListData == null) {
            GetContentList request = new GetContentList(this.getContext(), Config.getInstance());
            request.setUseCache(false);
            request.setContentId(contentId);
            request.setPageSize(1);
            request.setPageIndex(0);
            request.execute(getHandler());
            return;
        }
        // Needs sourceIndex within the list, which selectRateIndex keeps once a list has arrived.
        GetContentListData.Content content = contentListData.getContents().get(sourceIndex);
        playContent(content);
    }

    @Override
    public void setPlayMasks(List<PlayMaskChildBase> playMasks) {
        super.setPlayMasks(playMasks);
        if (data instanceof PlayInfoBase) {
            PlayInfoBase playInfoBase = (PlayInfoBase) data;
            playInfoBase.setPlayMasks(playMasks);
        }
    }

    @Override
    public void setFavorite(boolean canContinue) {
        this.continuous = canContinue;
    }

    @Override
    public boolean selectRateIndex(int index) {
        if (contentListData == null || contentListData.getContents().isEmpty()) {
            return false;
        }
        if (-1 < index) {
            sourceIndex = index%contentListData.getContents().size();
            return true;
        }
        return false;
    }

    @Override
    public boolean selectRate(Rate tag) {
        rate = tag;
        if (data != null) {
            return data.selectRate(tag);
        }
        return super.selectRate(tag);
    }

    @Override
    public boolean parse(JSONObject jsonObject) {
        if (super.parse(jsonObject)) {
            contentId = jsonObject.optString("contentId");
            contentName = jsonObject.optString("contentName");
            sourceIndex = jsonObject.optInt("sourceIndex", 0);
            contentType = GetContentListData.Content.ContentType.fromString(jsonObject.optString("contentType"));
            return true;
        }
        return false;
    }

    @Override
    public String getRateName(int index) {
        if(data != null) {
            return  data.getRateName(index);
        }
        return null;
    }

    @Override
    public void addFavorite() {
        addRecord("favorite");
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        notifyCallback(false, ErrorType.UNKOWN_ERROR, "");
    }

    @Override
    public void removeFavorite() {
        String recordId = contentId;
        if (!TextUtils.isEmpty(recordId)) {
            HFRecordContent recordContent = new HFRecordContent();
            recordContent.setRecordType("favorite");
            recordContent.setContentId(recordId);
            HFRecordManager.deleteRecord(context, recordContent);
        }
    }

    @Override
    public void setCurrentRate(int index) {
        pageIndex = index;
        if (data != null) {
            data.setCurrentRate(index);
            return;
        }
        super.setCurrentRate(index);
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        notifyCallback(false, ErrorType.NETWORK_ERROR, "");
    }

    @Override
    public String getId() {
        if (data != null) {
            return data.getId();
        }
        return null;
    }

    @Override
    public String getSubtitle() {
        if (data != null) {
            return data.getSubtitle();
        }
        return null;
    }

    @Override
    public String getDescription() {
        if (data != null) {
            return data.getDescription();
        }
        return null;
    }

    @Override
    public int getDuration() {
        return sourceIndex;
    }

    @Override
    public List<Rate> getRates() {
        if (data != null) {
            return data.getRates();
        }
        return super.getRates();
    }

    @Override
    public Rate getCurrentRate() {
        if (data != null) {
            return data.getCurrentRate();
        }
        return null;
    }

    @Override
    public int getCurrentIndex() {
        return pageIndex;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public void release() {
        addRecord("history");
    }

    @Override
    public boolean isFavoriteSupported() {
        return continuous;
    }

    @Override
    public IPlayInfo getNextInfo() {
        return data;
    }

    @Override
    public IPlayInfo getFirstInfo() {
        return data;
    }

    @Override
    public List<IPlayInfo> getEpisodes() {
        return getInfoList();
    }

    @Override
    public List<IPlayInfo> getInfoList() {
        return playInfoList;
    }

    @Override
    public boolean isFavorite() {
        String recordId = contentId;
        if (!TextUtils.isEmpty(recordId)) {
            return HFRecordManager.exists(context, "favorite", recordId);
        }
        return false;
    }
}
