/*
 * A video item that adds ad, banner and float-layer masks and drives a chain of requests from
 * onProtocolSucceed. A content-detail response decides the path. If the URL's content_type marks a
 * live channel, the float layer gets that URL directly. Otherwise saveRecord fetches the next
 * hour's EPG, loadSaleDetail fetches the sale detail of the current entry, and its float-layer URL
 * is shown. scheduleNextEpg then posts the next step for the moment the entry ends, plus the ad
 * trigger 10 seconds earlier. prepare clears content, epgList and epgIndex and cancels the posted
 * runnables and the pending sale request.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.app.TimeHelper;
import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetLiveEPGListData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentDetail;
import com.zalveno.appbase.prj.bmtv.protocol.GetLiveEPGList;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleDetail;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.player.ui.FloatLayerView;
import com.zalveno.qdguanghan.player.ui.PlayLiveADView;
import com.zalveno.qdguanghan.player.ui.widget.VideoBanner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlayInfoLiveV2 extends PlayInfoVideoV2 {

    /**
     * Created in setPlayMasks; hideAdRunnable calls it, so it must exist before that runnable
     * fires.
     */
    private PlayLiveADView adView;
    private FloatLayerView floatLayer;
    /**
     * The first content of the latest detail response; scheduleNextEpg reuses its id to refetch
     * the EPG after the last entry.
     */
    private GetContentDetailData.Content content;
    private List<GetLiveEPGListData.EPG> epgList;
    /**
     * Index in epgList of the entry whose sale detail is loaded; reset to 0 by prepare and before
     * each refetch from scheduleNextEpg.
     */
    private int epgIndex = 0;
    /**
     * Kept so that a newer request or prepare can cancel it, which leaves at most one sale request
     * tracked at a time.
     */
    private GetSaleDetail saleDetailRequest;
    /**
     * Only the most recently posted switch runnable is kept, and it is the one prepare removes.
     */
    private Runnable epgSwitchRunnable;

    public PlayInfoLiveV2(Context context) {
        super(context);
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public void setPlayMasks(List<PlayMaskChildBase> maskList) {
        super.setPlayMasks(maskList);

        adView = new PlayLiveADView(getContext());
        maskList.add(adView);

        VideoBanner videoBanner = new VideoBanner(getContext());
        maskList.add(videoBanner);

        floatLayer = new FloatLayerView(getContext());
        maskList.add(floatLayer);
    }

    private void saveRecord(final String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }

        // 从当前时间起一小时内
        long curTimestamp = TimeHelper.getInstance().getCurrentTime();
        String beginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(curTimestamp));
        // The window runs 60 * 60 * 1000 = 3,600,000 ms, one hour, from the current time. Both
        // ends use the same pattern that scheduleNextEpg later parses.
        String endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(curTimestamp + 60 * 60 * 1000));
        // 获取EPG
        new GetLiveEPGList(getContext(), Config.getInstance())
                .setContentId(channelId)
                .setBeginTime(beginTime)
                .setEndTime(endTime)
                .execute(getHandler());
    }

    private void loadSaleDetail(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        if (null != saleDetailRequest) {
            saleDetailRequest.cancel();
            saleDetailRequest = null;
        }
        //根据节目单获得销售包详情
        saleDetailRequest = new GetSaleDetail(getContext(), Config.getInstance());
        saleDetailRequest.setContentId(channelId).execute(getHandler());
    }

    /**
     * True only when the content URL has a content_type query parameter equal to LIVECHANNEL's
     * string; a null content, a null URL or a missing parameter gives false.
     */
    private boolean isLiveChannel() {
        if (content != null && content.getUrl() != null) {
            String url = content.getUrl();
            Uri videoUri = Uri.parse(url);
            String contentType = videoUri.getQueryParameter("content_type");
            if (GetContentListData.Content.ContentType.LIVECHANNEL.toString().equals(contentType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        // The parent handles its own protocols first; the branches below only add to that.
        super.onProtocolSucceed(protocol);
        //获得内容详情
        if (protocol instanceof GetContentDetail) {
            GetContentDetailData contentDetailData = (GetContentDetailData) protocol.getData();
            if (null == contentDetailData) {
                return;
            }
            final ArrayList<GetContentDetailData.Content> contents = contentDetailData.getContents();
            if (null == contents || contents.isEmpty()) {
                return;
            }
            // Only the first returned content is used.
            content = contents.get(0);
            if (content != null) {
                // 如果是直播频道，则更新悬浮层url
                if (isLiveChannel()) {
                    if (null != floatLayer) {
                        floatLayer.setFloatLayerUrl(content.getUrl());
                        floatLayer.scheduleUpdate();
                    }
                } else {
                    // 否则获取EPG列表
                    saveRecord(content.getId());
                }
            }
        } else if (protocol instanceof GetLiveEPGList) {
            // An empty or missing list ends the chain, so no sale detail or EPG switch is
            // scheduled.
            epgList = ((GetLiveEPGListData) protocol.getData()).getEpgList();
            if (epgList == null || epgList.isEmpty()) {
                return;
            }
            // Uses epgIndex as it stands, which is 0 after prepare or after the last-entry
            // runnable.
            loadSaleDetail(epgList.get(epgIndex).getId());
        } else if (protocol instanceof GetSaleDetail) {
            GetSaleDetailData saleDetailData = (GetSaleDetailData) protocol.getData();
            // Without a float layer, for example after prepare cleared it, or without data, the
            // chain stops here and nothing further is scheduled.
            if (null != floatLayer && null != saleDetailData) {
                floatLayer.setFloatLayerUrl(saleDetailData.getContent().getFloatLayerUrl());
                floatLayer.scheduleUpdate();
                scheduleNextEpg();
            }
        }
    }

    private void scheduleNextEpg() {
        try {
            int size = epgList.size();
            // With 3 entries at index 1, 2 < 3, so the next step advances to entry 2. At index 2
            // it resets to 0 and fetches a fresh one-hour window instead.
            epgSwitchRunnable = epgIndex + 1 < size
                    ? () -> {
                        epgIndex++;
                        loadSaleDetail(epgList.get(epgIndex).getId());
                    }
                    : () -> {
                        if (content != null) {
                            epgIndex = 0;
                            saveRecord(content.getId());
                        }
                    };
            // 当前epg结束时切换到下一项，提前10秒触发广告视图
            GetLiveEPGListData.EPG epg = epgList.get(epgIndex);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // The end time must match the request's pattern; on a ParseException nothing is posted
            // and the chain stops.
            long endTimestamp = sdf.parse(epg.getEndTime()).getTime();
            long curTimestamp = TimeHelper.getInstance().getCurrentTime();
            // An entry that has already ended gives a negative delay, which the handler runs
            // without waiting.
            long delay = endTimestamp - curTimestamp;
            getHandler().postDelayed(epgSwitchRunnable, delay);
            // Fires 10,000 ms before the switch: a 300,000 ms delay shows the ad at 290,000 ms.
            getHandler().postDelayed(hideAdRunnable, delay - 10 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private Runnable hideAdRunnable = new Runnable() {
        @Override
        public void run() {
            adView.scheduleShow();
        }
    };

    @Override
    public void prepare() {
        super.prepare();
        // Later responses skip the float-layer updates until setPlayMasks creates a new layer.
        floatLayer = null;
        content = null;
        epgList = null;
        epgIndex = 0;
        // Only the last posted switch runnable is known, so only that one is removed.
        if (null != epgSwitchRunnable) getHandler().removeCallbacks(epgSwitchRunnable);
        getHandler().removeCallbacks(hideAdRunnable);
        if (null != saleDetailRequest) {
            saleDetailRequest.cancel();
            saleDetailRequest = null;
        }
    }
}
