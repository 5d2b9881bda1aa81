/*
 * Plays a sale item by fetching its sale detail with GetSaleDetail for contentId and choosing a
 * playback tag and series from the reply. The reply arrives through getHandler in
 * onProtocolSucceed. That method selects the tag by rate code, then the series by sourceIndex,
 * builds the related episodes and reports success. It also pushes the content into the QR mask and
 * float layer if setPlayMasks already created them. getRateName then yields the chosen series'
 * play URL. prepare clears per-playback state and cancels a pending request, and favourite and
 * history records go through HFRecordManager.
 */
package com.zalveno.qdguanghan.player.data;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleDetail;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.MainActivity;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.data.IFavorite;
import com.zalveno.qdguanghan.player.ui.FloatLayerView;
import com.zalveno.qdguanghan.player.ui.TvShoppingQr;
import com.zalveno.qdguanghan.player.ui.TvShoppingSimpleBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class PlayInfoSale extends PlayInfoContent implements IFavorite {

    private Context context = null;
    private Timer timer= null;
    private List<IPlayInfo> subPlayInfos = null;
    private GetSaleDetail saleDetailRequest = null;
    private GetSaleDetailData saleDetail = null;
    private GetSaleDetailData.Content.TvPlayUrlTags.Tag selectedTag = null;
    private GetSaleDetailData.Content.TvPlayUrlTags.Tag.Serie selectedSerie = null;
    /**
     * Set through setFavorite; addFavorite does nothing while it is false, and isFavoriteSupported
     * reports it.
     */
    private boolean enabled = true;

    private TvShoppingQr shoppingQr = null;
    private TvShoppingSimpleBanner shoppingBanner = null;
    private FloatLayerView floatLayer = null;
    private Context fallbackContext = null;//用于悬浮广告视图创建
    private Activity activity=null;//用于悬浮广告视图创建


    public PlayInfoSale(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Prefers the fetched sale detail; before it arrives, the record is built from the id, name
     * and type given at launch, so a history record can still be written when the detail request
     * failed.
     */
    private void addRecord(String type) {
        HFRecordContent recordContent = null;
        if (saleDetail != null) {
            recordContent = HFRecordContent.fromSaleDetail(type, saleDetail.getContent());
        } else {
            recordContent = new HFRecordContent();
            recordContent.setRecordType(type);
            recordContent.setContentId(contentId);
            recordContent.setName(contentName);
            recordContent.setContentType(contentType);
        }
        // When the record factory yields null, nothing is saved.
        if (recordContent == null) {
            return;
        }
        recordContent.setPlayState("1");
        recordContent.setExtra1(extra1);
        recordContent.setExtra2(extra2);
        recordContent.setExtra3(extra3);
        recordContent.setPosition(String.valueOf(height));
        recordContent.setDuration(String.valueOf(width));
        HFRecordManager.saveRecordWithSync(context, recordContent, false);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        shoppingQr = null;
        shoppingBanner = null;
        floatLayer = null;
        cancelTimer();
        if (subPlayInfos != null) {
            for (IPlayInfo info : subPlayInfos) {
                info.prepare();
            }
            subPlayInfos.clear();
            subPlayInfos = null;
        }
        if (saleDetailRequest != null) {
            saleDetailRequest.cancel();
            saleDetailRequest = null;
        }
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if (protocol instanceof GetSaleDetail) {
            saleDetail = (GetSaleDetailData) protocol.getData();
            // Order matters: selectRate sets selectedTag, and only then can selectRateIndex search
            // that tag's series. For example, with rate.code 2 and sourceIndex 3, the tag with
            // code 2 is chosen, then the series whose index is 3 becomes selectedSerie. Swapped,
            // the first load would find no tag and leave the series unset.
            selectRate(rate);
            selectRateIndex(sourceIndex);
            subPlayInfos = createInfos(saleDetail.getRelatedContents());
            // Success is reported even if no series matched; getRateName then returns an empty
            // string.
            notifyCallback(true, ErrorType.UNKOWN_ERROR, "");
            // Masks created before the reply arrived are filled here; masks created after are
            // filled in setPlayMasks.
            if (shoppingQr != null) {
                shoppingQr.setContent(saleDetail.getContent());
            }
            if (shoppingBanner !=null) {
                shoppingBanner.setContent(saleDetail.getContent());
            }
            if (floatLayer !=null && saleDetail.getContent() != null) {
                floatLayer.setFloatLayerUrl(saleDetail.getContent().getFloatLayerUrl());
            }
        }
    }


    @Override
    public void load(IPlayInfoCallback callback, boolean isSelected) {
        if (saleDetailRequest != null) {
            saleDetailRequest.cancel();
            saleDetailRequest = null;
        }
        setCallback(callback);
        saleDetailRequest = new GetSaleDetail(getContext(), Config.getInstance()).setContentId(contentId);
        saleDetailRequest.execute(getHandler());
    }

    @Override
    public void setPlayMasks(List<PlayMaskChildBase> playMasks) {
        shoppingQr = new TvShoppingQr(getContext());
        if (saleDetail != null) {
            shoppingQr.setContent(saleDetail.getContent());
        }
        playMasks.add(shoppingQr);
        // With a context, that context also builds the float layer, and it is remembered as
        // fallbackContext when it is a MainActivity. A later call without a context can then still
        // build the view. A failed cast to Activity is only logged.
        if(getContext()!=null){
            //创建悬浮广告视图
            floatLayer = new FloatLayerView(getContext());
            try{
                activity= (Activity) getContext();
            }catch (Exception e){
                e.printStackTrace();
            }

            if(activity instanceof MainActivity){
                fallbackContext=getContext();
            }
        }else{
            floatLayer = new FloatLayerView(fallbackContext);

        }
        if (floatLayer !=null && saleDetail != null && saleDetail.getContent() != null) {
            floatLayer.setFloatLayerUrl(saleDetail.getContent().getFloatLayerUrl());
        }

        playMasks.add(floatLayer);

    }

    @Override
    public void setFavorite(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    @Override
    public boolean selectRateIndex(int index) {
        if (selectedTag != null) {
            for (GetSaleDetailData.Content.TvPlayUrlTags.Tag.Serie serie : selectedTag.getSeries()) {
                if (serie.getIndex() == index) {
                    selectedSerie = serie;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean selectRate(Rate rate) {
        if (saleDetail != null) {
            GetSaleDetailData.Content.TvPlayUrlTags tvPlayTags = saleDetail.getContent().getTvPlayUrlTags();
            GetSaleDetailData.Content.TvPlayUrlTags.Tag tag = tvPlayTags != null ? tvPlayTags.findTag(rate.code) : null;
            if (tag != null) {
                selectedTag = tag;
                this.rate.code = selectedTag.getCode();
                this.rate.name = selectedTag.getName();
            }

        }
        return false;
    }

    @Override
    public boolean parse(JSONObject jsonObject) {
        return super.parse(jsonObject);
    }

    @Override
    public String getRateName(int index) {
        if (selectedSerie != null) {
            return selectedSerie.getPlayUrl();
        }
        return "";
    }

    @Override
    public void addFavorite() {
        if (!enabled) {
            return;
        }
        addRecord("favorite");
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        if (!redirectToRecommend(protocol)) {
            notifyCallback(false, ErrorType.NETWORK_ERROR, getContext().getString(R.string.network_error_tips));
        }
    }

    @Override
    public void removeFavorite() {
        String recordId = contentId;
        if (saleDetail != null) {
            recordId = saleDetail.getContent().getId();
        }
        if (!TextUtils.isEmpty(recordId)) {
            HFRecordContent recordContent = new HFRecordContent();
            recordContent.setRecordType("favorite");
            recordContent.setContentId(recordId);
            HFRecordManager.deleteRecord(context, recordContent);
        }
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        onProtocolFailed(protocol);
    }

    @Override
    public String getId() {
        if (saleDetail != null) {
            return saleDetail.getContent().getId();
        }
        return contentId;
    }

    @Override
    public List<IPlayInfo> getEpisodes() {
        return subPlayInfos;
    }

    @Override
    public String getSubtitle() {
        if (saleDetail != null) {
            return saleDetail.getContent().getName();
        }
        return contentName;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public List<Rate> getRates() {
        if (saleDetail != null) {
            List<Rate> rates = null;
            GetSaleDetailData.Content.TvPlayUrlTags tvPlayTags = saleDetail.getContent().getTvPlayUrlTags();
            if (tvPlayTags != null) {
                rates = new ArrayList<Rate>();
                for (GetSaleDetailData.Content.TvPlayUrlTags.Tag tag : tvPlayTags.getTags()) {
                    Rate rate = new Rate();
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
        addRecord("history");
    }

    @Override
    public boolean isFavoriteSupported() {
        return enabled;
    }

    @Override
    public boolean isFavorite()  {
        String recordId = contentId;
        if (saleDetail != null) {
            recordId = saleDetail.getContent().getId();
        }
        if (!TextUtils.isEmpty(recordId)) {
            return HFRecordManager.exists(context, "favorite", recordId);
        }
        return false;
    }
}
