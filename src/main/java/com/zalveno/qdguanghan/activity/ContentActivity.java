/*
 * Shows the detail page for one piece of content on a focus-driven TV screen and starts playback
 * from it. onCreate finds the views and requests the detail for the intent's "contentid". The
 * reply reaches onProtocolSucceed through the AppBaseHandler, is stored in contentDetail and
 * rendered by showContentData, which fills the text, prices, recommendations and ad banner. A
 * quality button stores its index in selectedQuality; movies play at once, other types first open
 * a SeriesDialog to pick an episode. Clicking a recommendation reloads the page in place, and
 * bitmaps from image loads are collected and recycled in onDestroy.
 */
package com.zalveno.qdguanghan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentDetail;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.appbase.utils.NetUtils;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.qdguanghan.ui.SeriesDialog;
import com.zalveno.tools.xmpp.PlayUrlParcer;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.widget.FocusFrameLayout;
import com.zalveno.tvui.widget.FocusLinearLayout;
import com.zalveno.utils.TongJi;
import com.zalveno.widget.NetworkDialog;

import java.util.ArrayList;
import java.util.List;

import net.wellenia.tools.OtherTools;
import net.wellenia.tools.SoundPoolManager;
import net.wellenia.ui.MyToast;
import net.wellenia.ui.app.PagedViewCellLayout;

public class ContentActivity extends ActivityBase implements View.OnClickListener, IAppBaseCallback {
    private static final String logTag = ContentActivity.class.getName();
    // 试看
    private FocusLinearLayout playButtonLayout;
    private  LinearLayout fdLayout;
    private  LinearLayout sdLayout;
    private LinearLayout hdLayout;
    private LinearLayout cdLayout;
    // 收藏
    private LinearLayout collectionLayout;

    private TextView fdPriceText;
    private TextView sdPriceText;
    private TextView hdPriceText;
    private TextView cdPriceText;

    private TextView fdPriceUnitText;
    private TextView sdPriceUnitText;
    private TextView hdPriceUnitText;
    private TextView cdPriceUnitText;

    private ImageView posterImage;

    private TextView titleText;
    private TextView seriesHintText;
    private TextView descText;

    private PagedViewCellLayout recommendLayout;

    private FocusFrameLayout rightImageLayout;
    private ImageView rightImage;

    private TextView actorText;
    private TextView directorText;

    private LinearLayout progressLayout;

    private AppBaseHandler handler;
    private MyToast toast;

    private SeriesDialog seriesDialog ;
    /**
     * Every bitmap shown by the image callbacks is added here so onDestroy can recycle it;
     * onCreate creates the list before any load is requested.
     */
    private ArrayList<Bitmap> bitmaps;
    /**
     * Last detail response. showPrices, playContent, bindAdBanner and playOrShowSeries read its
     * first content without checking the list, so they rely on showContentData's non-empty guard
     * having passed.
     */
    GetContentDetailData contentDetail ;

    /**
     * Value SeriesDialog.getSelectedIndex returns when no episode was picked; it is also passed to
     * SoundPoolManager.onKey.
     */
    private final int unsetIndex = -1;
    private final int sdQualityIndex = 1;
    private LayoutInflater inflater = null;

    private String choiceUiUrl;

    /**
     * Index into the quality order 流畅, 清晰, 高清, 超清 (0 to 3), set by onClick and matched against fee
     * qualities in playContent.
     */
    private int selectedQuality = 0 ;
    /**
     * Episode number as a string: "0" for movies, 1-based for episodes picked in the dialog.
     */
    private String selectedEpisode = "0" ;
    private String pendingUrl = null;

    /**
     * Closes any earlier dialog and builds a fresh one from the current contentDetail, so the
     * episode list always matches the content shown.
     */
    private void showSeriesDialog(Context context) {
        dismissDialog(seriesDialog);

        seriesDialog = new SeriesDialog(context, contentDetail);
        // Playback starts when the dialog closes: a dismissal with no pick yields unsetIndex and
        // does nothing, otherwise the 0-based index becomes a 1-based episode, e.g. index 0 plays
        // episode "1".
        seriesDialog.setOnDismissListener(dialogInterface -> {
            int selectedEpisodeIndex = ((SeriesDialog) dialogInterface).getSelectedIndex();

            if (unsetIndex == selectedEpisodeIndex) {
                return;
            }

            selectedEpisodeIndex ++;
            selectedEpisode = String.valueOf(selectedEpisodeIndex);

            playContent(selectedEpisode);
        });
        seriesDialog.show();
    }

    /**
     * Entry point for other screens; onCreate reads the id back from the "contentid" extra.
     */
    public static void launch(Context context, String contentId) {
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtra("contentid", contentId);
        context.startActivity(intent);
    }

    /**
     * Shows the loading indicator before the request; the reply hides it again in
     * onProtocolSucceed or in either failure callback.
     */
    private void loadContentDetailWithProgress(String contentId, boolean isShowingProgress) {
        setProgressVisible(isShowingProgress);
        new GetContentDetail(this, Config.getInstance())
                .setContentIds(new String[]{contentId})
                .execute(handler);
    }

    /**
     * Same request without touching the progress layout, used for the first load because initViews
     * already leaves the indicator visible.
     */
    private void loadContentDetail(String contentId) {
        new GetContentDetail(this, Config.getInstance())
                .setContentIds(new String[]{contentId})
                .execute(handler);
    }


    // 按当前选中的清晰度和集数生成播放 intent 并启动
    private void playContent(String episodeIndex) {
        pendingUrl = "";

        GetContentDetailData.Content content = contentDetail.getContents().get(0);

        List<GetContentDetailData.Content.Fee> fees = content.getFees();
        // Same order as the quality buttons in onClick, so selectedQuality picks the name; e.g.
        // selectedQuality 2 looks for the fee whose quality is 高清 and takes its id.
        String[] qualityNames = {"流畅", "清晰", "高清", "超清"};
        String contentId = "";
        for (GetContentDetailData.Content.Fee fee : fees) {
            if (selectedQuality < qualityNames.length && qualityNames[selectedQuality].equals(fee.getQuality())) {
                contentId = fee.getId();
                break;
            }
        }

        // Both episodeIndex and the matched fee id go through Integer.valueOf, so they must be
        // numeric; the fee id stays the empty string when no fee has the selected quality.
        Intent intent = PlayInfoFactory
                .getInstance()
                .createIntent(this, content.getId(), content.getTitle(), content.getContentType(), Integer.valueOf(episodeIndex), Integer.valueOf(contentId), 0, "", "", "");

        startActivity(intent);
    }

    private void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Must run after setContentView; the progress layout starts visible because the first load
     * does not show it itself.
     */
    private void initViews() {

        // loading 界面
        progressLayout = (LinearLayout) findViewById(R.id.detail_play_progress_LinLay);//菊花进度
        progressLayout.setVisibility(View.VISIBLE);

        // toast
        toast = new MyToast(this);

        // 内容描述
        posterImage = (ImageView) findViewById(R.id.tvPic);// 左侧电视剧图片
        titleText = (TextView) findViewById(R.id.title_dec);// 标题
        seriesHintText = (TextView) findViewById(R.id.detailplay_series_hint_tv);// 连续剧集提示文本
        descText = (TextView) findViewById(R.id.decs);// 简介描述文本
        descText = (TextView) findViewById(R.id.decs);//剧情简介

        // 播放控制
        playButtonLayout = (FocusLinearLayout) findViewById(R.id.detail_play_btn_linLay);//试看
        playButtonLayout.setFocusShadowDrawable(R.drawable.button_focus_highlight);
        playButtonLayout.setExcludePadding(true);

        // 流畅按钮
        fdLayout = (LinearLayout) findViewById(R.id.detail_play_fd_linLay);//流畅按钮
        // 清晰按钮
        sdLayout = (LinearLayout) findViewById(R.id.detail_play_sd_linLay);//标清按钮
        // 高清按钮
        hdLayout = (LinearLayout) findViewById(R.id.detail_play_hd_linLay);//高清按钮
        // 超清按钮
        cdLayout = (LinearLayout) findViewById(R.id.detail_play_cd_linLay);//超清按钮
        // 收藏
        collectionLayout = (LinearLayout) findViewById(R.id.detail_play_collection_linLay);//收藏点击
        // 各种质量对应的大豆价格
        fdPriceText = (TextView) findViewById(R.id.detail_play_fd_price_tv);
        sdPriceText = (TextView) findViewById(R.id.detail_play_sd_price_tv);
        hdPriceText = (TextView) findViewById(R.id.detail_play_hd_price_tv);
        cdPriceText = (TextView) findViewById(R.id.detail_play_cd_price_tv);
        // 各种质量对应的单位
        fdPriceUnitText = (TextView) findViewById(R.id.detail_play_fd_price_unit_tv);
        sdPriceUnitText = (TextView) findViewById(R.id.detail_play_sd_price_unit_tv);
        hdPriceUnitText = (TextView) findViewById(R.id.detail_play_hd_price_unit_tv);
        cdPriceUnitText = (TextView) findViewById(R.id.detail_play_cd_price_unit_tv);

        // 演员
        actorText = (TextView) findViewById(R.id.detail_play_actor_tv);
        // 导演
        directorText = (TextView) findViewById(R.id.detail_play_director_tv);

        // 为你推荐
        recommendLayout = (PagedViewCellLayout) findViewById(R.id.recommed);
        // One row of six cells, matching the at most six items and the 6x1 span used in
        // showRecommendations.
        recommendLayout.setCellCount(6, 1);
        recommendLayout.setGap(5, 0);
        recommendLayout.setPadding(0, 0, 0, 0);
        recommendLayout.setMinimumWidth(790);

        // 右边广告图
        rightImageLayout = (FocusFrameLayout) findViewById(R.id.rightImageLayout);
        rightImageLayout.setFocusScale(1.0f,1.0f);
        rightImageLayout.setFocusHighlightDrawable(R.drawable.newui_fucus_highlight);
        rightImageLayout.setFocusMovingDuration(100);
        rightImage = (ImageView) findViewById(R.id.rightImage);
    }

    /**
     * Looks up a banner in ad data cached by DataManager, keyed by the first content's type as a
     * string; with no cached data or no matching ad nothing is bound.
     */
    private void bindAdBanner() {
        GetADsData getADsData = (GetADsData) DataManager.getInstance().getData(GetADsData.class.getName());
        if (null != getADsData) {
            GetADsData.Content adcontent = getADsData.getAdByType(contentDetail.getContents().get(0).getContentType().toString());
            if (null != adcontent) {
                final GetADsData.Content content = adcontent;
                String rightImageUrl = content.getImageUrl();

                if (!TextUtils.isEmpty(rightImageUrl)) {
                    // The image is only requested when a URL exists, while the click handler below
                    // is bound either way.
                    ImageReq.load(this, rightImageUrl, new ForceCachedImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }

                        @Override
                        public void onResponse(ForceCachedImageLoader.ImageContainer imageContainer,
                                      boolean immediate) {
                            BitmapDrawable bitmapDrawable = imageContainer.getBitmapDrawable();
                            if (null != bitmapDrawable) {
                                rightImage.setImageDrawable(bitmapDrawable);
                                bitmaps.add(bitmapDrawable.getBitmap());
                            }
                        }
                    });
                }

                // 右侧广告图的点击事件
                rightImage.setOnClickListener(v -> {
                    String url = content.getLinkUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(this, LinkActivity.class);
                        intent.putExtra("linkUrl", content.getLinkUrl());
                        intent.putExtra("contentID", content.getId());
                        intent.putExtra("contentName", content.getName());
                        startActivity(intent);
                    }
                });
            }
        }
    }

    private void bindClickListeners() {
        fdLayout.setOnClickListener(this);
        sdLayout.setOnClickListener(this);
        hdLayout.setOnClickListener(this);
        cdLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
    }

    /**
     * Acts only when there is no network. OK re-runs the check, so the dialog reopens while the
     * network stays down; Cancel closes the page. The key listener consumes keycode 4, the back
     * key, so the dialog cannot be dismissed that way.
     */
    private void checkNetwork() {
        if (!NetUtils.isNetworkAvailable(this)) {
            final NetworkDialog networkDialog = new NetworkDialog(this);
            networkDialog.setOnKeyListener((dialog, keyCode, event) -> 4 == keyCode);
            networkDialog.getOkButton().setOnClickListener(v -> {
                networkDialog.dismiss();
                checkNetwork();
            });
            networkDialog.getCancelButton().setOnClickListener(v -> {
                networkDialog.dismiss();
                finish();
            });
            networkDialog.show();
        }
    }

    /**
     * A null response or an empty content list leaves the page untouched, which also keeps the
     * helpers called below from reading an empty list.
     */
    private void showContentData() {
        if (null != contentDetail) {

            if (contentDetail.getContents().size() == 0) {
                return;
            }

            GetContentDetailData.Content content = contentDetail.getContents().get(0);

            String title = content.getTitle();
            if ( !TextUtils.isEmpty( title ) ) {
                titleText.setText(title);
            }

            String totalEpisodesText = String.valueOf(content.getTotalEpisodes());
            String currentEpisodeText = String.valueOf(content.getCurrentEpisode());
            // Hidden first so a reload with non-TV content does not keep the previous hint.
            seriesHintText.setVisibility(View.GONE);
            // Only TV content shows the hint, formatted from the current and total episode counts.
            if ( content.getContentType() == GetContentListData.Content.ContentType.TV &&
                    !TextUtils.isEmpty(totalEpisodesText) &&
                    !TextUtils.isEmpty(currentEpisodeText) ) {

                seriesHintText.setText(getString(R.string.series_hint, currentEpisodeText, totalEpisodesText));
                seriesHintText.setVisibility(View.VISIBLE);
            }

            actorText.setText(this.getString(R.string.detail_actor, content.getActors()));
            directorText.setText(this.getString(R.string.detail_director, content.getDirector()));

            descText.setText(content.getDescription());

            String imgUrl = content.getPosterUrl();
            if (TextUtils.isEmpty(imgUrl)) {
                Log.w(logTag, " setViewData() imgUrl is null");
            } else {
                // The poster goes through OtherTools.transformBitmap before display, and the
                // transformed bitmap is the one kept for recycling.
                ImageReq.load(this, imgUrl, new ForceCachedImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }

                    @Override
                    public void onResponse(ForceCachedImageLoader.ImageContainer imageContainer,
                                  boolean arg1) {
                        BitmapDrawable bitmapDrawable = imageContainer.getBitmapDrawable();
                        if (null != bitmapDrawable) {
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            if (null != bitmap) {
                                bitmap = OtherTools.transformBitmap(bitmap, 278, 400, 50);
                                posterImage.setImageBitmap(bitmap);
                                bitmaps.add(bitmap);
                            }
                        }
                    }
                });
            }

            // Prices, recommendations and the banner all read the first content, so they run only
            // after the guard above.
            showPrices();

            showRecommendations();

            bindAdBanner();

            // 试看获取焦点并聚焦
            playButtonLayout.requestFocus();
            playButtonLayout.refreshFocus();
            TongJi.onEvent(this, "openDetailPage", content.getTitle(), content.getId());
        }
    }

    /**
     * Hides every quality button and unit label first, so a reload for another content starts from
     * a clean state; each fee then reveals the button for its own quality.
     */
    private void showPrices() {
        String freePriceText = getString(R.string.free);
        fdPriceText.setText(freePriceText);
        sdPriceText.setText(freePriceText);
        hdPriceText.setText(freePriceText);
        fdLayout.setVisibility(View.GONE);
        sdLayout.setVisibility(View.GONE);
        hdLayout.setVisibility(View.GONE);
        cdLayout.setVisibility(View.GONE);
        fdPriceUnitText.setVisibility(View.GONE);
        sdPriceUnitText.setVisibility(View.GONE);
        hdPriceUnitText.setVisibility(View.GONE);
        cdPriceUnitText.setVisibility(View.GONE);

        GetContentDetailData.Content content = contentDetail.getContents().get(0);
        List<GetContentDetailData.Content.Fee> fees = content.getFees();
        final int feeSize = fees.size();
        boolean free = true;

        for (int i = 0; i < feeSize; ++i) {
            GetContentDetailData.Content.Fee fee = fees.get(i);

            String price = fee.getPrice();
            final String quality = fee.getQuality();

            // Prices other than empty or 免费 are parsed as floats and shown with two decimals and
            // 元, e.g. "12.5" becomes "12.50元"; a non-numeric price makes Float.parseFloat throw.
            // Unit labels show once free is false.
            if (!TextUtils.isEmpty(price) && !price.equals("免费")) {
                price = String.format("%.2f元", Float.parseFloat(price));
                free = false;
            }
            if ( "流畅".equals(quality)) {
                fdPriceText.setText(price);
                if (!free) {
                    fdPriceUnitText.setVisibility(View.VISIBLE);
                }

                fdLayout.setVisibility(View.VISIBLE);
            } else if ( "清晰".equals(quality) ) {
                sdPriceText.setText(price);
                if (!free) {
                    sdPriceUnitText.setVisibility(View.VISIBLE);
                }
                sdLayout.setVisibility(View.VISIBLE);

            } else if ( "高清".equals(quality)) {
                hdPriceText.setText(price);
                if (!free) {
                    hdPriceUnitText.setVisibility(View.VISIBLE);
                }
                hdLayout.setVisibility(View.VISIBLE);
            } else if ( "超清".equals(quality) ) {
                cdPriceText.setText(price);
                if (!free) {
                    cdPriceUnitText.setVisibility(View.VISIBLE);
                }

                cdLayout.setVisibility(View.VISIBLE);
            }
            else {
                // Qualities outside the four names are logged and get no button.
                Log.w(logTag, "ContentActivity showPriceItem() 无此标识： " + quality);
            }
        }
    }

    /**
     * A null or empty list returns early and leaves the recommendation row as it was.
     */
    private void showRecommendations() {
        List<GetContentListData.Content> recommendations = contentDetail.getRecommends();
        if (null != recommendations) {
            if (recommendations.size() <= 0) {
                return;
            }

            recommendLayout.setVisibility(View.VISIBLE);
            FocusLinearLayout linearLayout = new FocusLinearLayout(this);
            linearLayout.setOrientation(FocusLinearLayout.HORIZONTAL);
            linearLayout.setBackgroundColor(Color.TRANSPARENT);
            linearLayout.setHorizontalScrollBarEnabled(false);
            linearLayout.setFocusScale(1.0f,1.0f);
            linearLayout.setFocusHighlightDrawable(R.drawable.newui_fucus_highlight);
            linearLayout.setFocusMovingDuration(100);

            GetContentListData.Content content;
            int count = recommendations.size();//最多显示6个条目
            // At most six items, e.g. nine recommendations show only the first six.
            for (int i = 0; i < 6 && i < count; i++) {
                content = recommendations.get(i);
                //detailrecommenditem 每一个图片布局
                View contentView = inflater.inflate(R.layout.detailrecommenditem, null);
                TextView textView = (TextView) contentView
                        .findViewById(R.id.retitle);//detailrecommenditem的文字
                textView.setText(content.getTitle());

                final ImageView image = (ImageView) contentView
                        .findViewById(R.id.reimage);//detailrecommenditem的图片
                ForceCachedImageLoader.ImageListener imageListener = new ForceCachedImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }

                    @Override
                    public void onResponse(ForceCachedImageLoader.ImageContainer imgContainer,
                                  boolean arg1) {
                        BitmapDrawable bitmapDrawable = imgContainer.getBitmapDrawable();
                        if (null != bitmapDrawable) {
                            image.setImageDrawable(bitmapDrawable);

                            bitmaps.add(bitmapDrawable.getBitmap());
                        }

                    }
                };
                ImageReq.load(this, content.getImageUrl(), imageListener);

                View recommLayout = contentView.findViewById(R.id.recomm);
                // The item carries its content as the view tag, and the click handler reads the id
                // back from that tag.
                recommLayout.setTag(content);
                recommLayout.setOnClickListener(view -> {
                    GetContentListData.Content content1 = (GetContentListData.Content) view
                            .getTag();
                    if (null != content1) {
                        // Reloads this same activity with the new id; the reply replaces
                        // contentDetail and re-renders the page.
                        loadContentDetailWithProgress(content1.getId(), true);
                    }
                });

                linearLayout.addView(contentView);
            }

            // Old items are removed so a reload replaces the row instead of stacking a second one
            // beside it.
            recommendLayout.removeAllViews();
            recommendLayout.addViewToCellLayout(linearLayout,-1, 0, new PagedViewCellLayout.LayoutParams(0,0,6,1));
        }
    }

    /**
     * Dismisses only a non-null dialog that is showing.
     */
    public void dismissDialog(Dialog dialog) {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onProtocolSucceed(IProtocol iProtocol) {
        // Hidden for every reply type before dispatch.
        progressLayout.setVisibility(View.GONE);

        if ( iProtocol instanceof GetContentDetail) {
            // Replaces the previous detail, which is how a recommendation click switches the page
            // content.
            contentDetail = (GetContentDetailData) (iProtocol.getData());
            showContentData();
        }
        else if ( iProtocol instanceof GetContentTVPlayUrl ) {
            final GetContentTVPlayUrlData getContentTVPlayUrlData = (GetContentTVPlayUrlData)iProtocol.getData();
            final String contentId = getContentTVPlayUrlData.getDetailInfo().getPlayUrl().toString();
            handlePlayUrl(contentId);
        }
    }

    // 播放
    public void handlePlayUrl(String contentUrl) {
        // PlayUrlParcer.handlePlayUrl gets the URL first; when it returns false and a content is
        // loaded, OtherTools.playContent plays it with the first content's id, type and title. The
        // page finishes in both cases.
        boolean playViaXmpp = PlayUrlParcer.handlePlayUrl(this, contentUrl);

        if (!playViaXmpp && contentDetail.getContents().size() > 0) {
            GetContentDetailData.Content content = contentDetail.getContents().get(0);
            OtherTools.playContent(getBaseContext(), content.getId(), content.getContentType()
                    .toString(), content.getTitle(), contentUrl);
        }

        finish();
    }

    @Override
    public void onProtocolFailed(IProtocol iProtocol) {
        progressLayout.setVisibility(View.GONE);
        toast.show("数据解析错误");
    }

    /**
     * Movies play directly as episode "0"; every other content type goes through the episode
     * dialog, which calls playContent when it closes.
     */
    public void playOrShowSeries(boolean newPicked) {
        boolean showEpisodesDialog = contentDetail.getContents().get(0).getContentType() != GetContentListData.Content.ContentType.MOVIE;
        if ( showEpisodesDialog ) {
            showSeriesDialog(this);
        }
        else {
            selectedEpisode = "0";
            playContent("0");
        }
    }

    @Override
    public void onHttpFailed(IProtocol iProtocol) {
        progressLayout.setVisibility(View.GONE);
        toast.show("数据解析错误");
    }

    @Override
    public void finish() {
        // The back key and the network dialog's Cancel both end here, so
        // OtherTools.onActivityFinish runs after super.finish on those paths.
        super.finish();
        OtherTools.onActivityFinish(this);
    }

    @Override
    protected String getPageName() {
        return logTag;
    }

    @Override
    public void onClick(View view) {

        // Each quality button records its index (0 to 3, matching the order in playContent) and
        // whether it differs from the previous pick, then hands off to playOrShowSeries.
        boolean newPick = true;
        int viewId = view.getId();
        switch (viewId) {
            case R.id.detail_play_fd_linLay:
                newPick = selectedQuality != 0;
                selectedQuality = 0;
                playOrShowSeries(newPick);
                break;
            case R.id.detail_play_sd_linLay:
                newPick = selectedQuality != 1;
                selectedQuality = 1;
                playOrShowSeries(newPick);
                break;
            case R.id.detail_play_hd_linLay:
                newPick = selectedQuality != 2;
                selectedQuality = 2;
                playOrShowSeries(newPick);
                break;
            case R.id.detail_play_cd_linLay:
                newPick = selectedQuality != 3;
                selectedQuality = 3;
                playOrShowSeries(newPick);
                break;
            case R.id.detail_play_collection_linLay:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new AppBaseHandler(this);
        bitmaps = new ArrayList<Bitmap>();
        // The layout must be set before initViews looks up views. The handler and bitmaps
        // must exist before any response arrives.
        setContentView(R.layout.detailplay);
        choiceUiUrl = this.getIntent().getStringExtra("choiceUIUrl");

        inflater = LayoutInflater.from(this);
        initViews();
        bindClickListeners();

        // The first load is issued without toggling the progress, since initViews left it visible.
        loadContentDetail(this.getIntent().getStringExtra("contentid"));

        // Runs after the request is sent; without a network it opens the retry dialog.
        checkNetwork();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles every bitmap collected by the image callbacks, then empties the list.
        if (null != bitmaps) {
            Bitmap temp;
            int count = bitmaps.size();
            for (int i = 0; i < count; i++) {
                temp = bitmaps.get(i);
                if (null != temp) {
                    temp.recycle();
                }
            }
            bitmaps.clear();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is passed to SoundPoolManager with unsetIndex before it is handled.
        SoundPoolManager.getInstance().onKey(keyCode, event, unsetIndex);

        // Back acts on any action other than up, so the page closes on key down.
        boolean hasAction = event.getAction() != KeyEvent.ACTION_UP;
        if (keyCode == KeyEvent.KEYCODE_BACK && hasAction) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the series dialog when the page stops so it is not left attached to a hidden
        // window.
        dismissDialog(seriesDialog);
    }
}
