/*
 * Shows the detail page for one sale item whose id arrives as the "contentid" extra. onCreate
 * finds all views and builds two popups before sending the GetSaleDetail request, and
 * onProtocolSucceed binds the reply into the views, the preview and the pay and favorite buttons.
 * The bound Content is kept in saleContent, which the login popup, the preview listener and later
 * refreshes read. The provider's city comes from cached sources or from a LocationProtocol request
 * whose reply re-enters loadProviderAddress. Lifecycle methods cancel, resend or release requests,
 * keep the favorite label in step with stored records and time the visit.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.baidu.model.LocationData;
import com.zalveno.appbase.prj.baidu.protocol.LocationProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.model.ModelBase;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleDetail;
import com.zalveno.appbase.utils.NetUtils;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.ui.AutoSplitTextView;
import com.zalveno.qdguanghan.ui.DetailButtonView;
import com.zalveno.qdguanghan.ui.LoginAndOrderInfoLayout;
import com.zalveno.qdguanghan.ui.PreView;
import com.zalveno.tvui.CustomDialog;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.widget.FocusRelativeLayout;
import com.zalveno.tvui.widget.RecyclingNetworkImageView;
import com.zalveno.utils.BylReport;
import com.zalveno.utils.OfflineHelper;
import com.zalveno.utils.TongJi;

import java.util.Date;

public class ShopDetailActivityV2 extends ActivityBase implements IAppBaseCallback {
    private FrameLayout rootLayout;
    private RelativeLayout contentLayout;
    private LinearLayout progressLayout;

    private FocusRelativeLayout leftLayout;
    private AutoSplitTextView titleView;
    private TextView priceTypeView;
    private TextView priceView;
    private View referenceLayout;
    private TextView referencePriceView;
    private RecyclingNetworkImageView changePriceImage;
    private TextView providerNameView;
    private TextView providerNoView;
    private TextView providerToView;
    private TextView stockView;
    private TextView salesView;
    private TextView otherInfoView;
    private LinearLayout promotionLayout;
    private TextView preferentialView;
    private RecyclingNetworkImageView promotionIcon;
    private DetailButtonView qrPayButton;
    private DetailButtonView phonePayButton;
    private DetailButtonView favoriteButton;
    private PreView previewView;

    private LoginAndOrderInfoLayout loginInfoLayout;
    private PopupWindow loginPopup;

    private PopupWindow qrPopup;
    private ImageView qrCodeImage;
    private TextView qrHintView;
    private ProgressBar qrProgress;

    private String contentId;
    private GetSaleDetail saleDetailProtocol;
    private AppBaseHandler appBaseHandler;
    /**
     * Local copy of whether the item is in the "favorite" records; the favorite click toggles it,
     * and bindDetail and onResume reset it from HFRecordManager.
     */
    private boolean favorited = false;
    GetSaleDetailData saleDetailData;
    private LocationProtocol locationProtocol;
    /**
     * Budget for loadProviderAddress, which decrements before checking, so only the first two
     * calls run and the third returns at once.
     */
    private int retryCount = 2;

    /**
     * Set only in bindDetail once a non-null Content arrives; the login popup and the full-screen
     * listener read it, so before the detail loads they see null.
     */
    private GetSaleDetailData.Content saleContent;

    private TongJi.LongEvent openEvent;
    private Date openTime;

    /**
     * Opens the QR popup at once and fills the image when the download answers, so the popup can
     * show the spinner before the code arrives.
     */
    private void showQrCode(GetSaleDetailData.Content.PayType payType, final GetSaleDetailData.Content content) {
        // 若是天猫商品使用支付宝扫码支付
        if (content.getSeller().getName().equals(getString(R.string.tian_mao))) {
            qrHintView.setText(R.string.shopping_by_alipay);
        }
        // The spinner is hidden only in onResponse when a drawable exists; if no drawable arrives
        // it keeps spinning.
        qrProgress.setVisibility(View.VISIBLE);
        ImageReq.load(this, payType.getQrCodeUrl(), new ForceCachedImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(final VolleyError volleyError) {

            }

            @Override
            public void onResponse(final ForceCachedImageLoader.ImageContainer imageContainer, final boolean isImmediate) {
                if (imageContainer != null && imageContainer.getDrawable() != null) {
                    qrCodeImage.setImageDrawable(imageContainer.getDrawable());
                    qrProgress.setVisibility(View.GONE);
                }
            }
        }, 0, 0);

        qrCodeImage.setVisibility(View.VISIBLE);
        // Focus moves to the QR image so that the focusable popup takes key input as soon as it
        // shows.
        qrCodeImage.requestFocus();
        qrHintView.setVisibility(View.VISIBLE);
        qrPopup.showAtLocation(rootLayout, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
    }

    /**
     * Relabels the favorite button from the stored records only; it does not touch the favorited
     * flag, so the click handler still toggles from the value set by bindDetail or onResume.
     */
    private void refreshFavoriteButton(GetSaleDetailData.Content content) {
        if (content == null) {
            return;
        }
        favoriteButton.setNameView(HFRecordManager.exists(getBaseContext(),
                "favorite", content.getContentId()) ?
                R.string.hf_button_has_favorite :
                R.string.hf_button_favorite);
    }

    /**
     * Fills every detail view from the reply; views for optional parts (reference price,
     * change-price badge, other info, promotion, pay buttons) are made visible only when their
     * data is present.
     */
    private void bindDetail(GetSaleDetailData data) {
        if (null == data) {
            return;
        }
        GetSaleDetailData.Content content = data.getContent();
        if (content == null) {
            return;
        }
        saleContent = content;
        titleView.setText(content.getTitle());
        String cpv = content.getPriceText();
        if (TextUtils.isEmpty(cpv)) {
            // With no price text the numeric price is shown with two decimals, e.g. 12.5 becomes
            // "12.50".
            priceView.setText(String.format("%.2f", content.getPrice()));
        } else {
            priceView.setText(cpv);
        }
        priceTypeView.setText("￥");
        float listPrice = content.getReferencePrice();
        if (listPrice > 0) {
            // The struck-through list price appears only when it is positive and differs from the
            // price: list 99 with price 79 shows "99.00元", while list 99 with price 99 leaves it
            // hidden.
            if (0 != listPrice - content.getPrice()) {
                referenceLayout.setVisibility(View.VISIBLE);
                referencePriceView.setText(String.format("%.2f元",
                        listPrice));
            }
        }
        GetContentListData.Content.ChangePrice changePrice = content.getChangePrice();
        if (changePrice != null && changePrice.isEnabled()) {
            changePriceImage.setVisibility(View.VISIBLE);
            changePriceImage.setImageUrl(changePrice.getImageUrl());
        }

        String provider = getString(R.string.seller_fmt, content.getSeller().getName());
        providerNameView.setText(provider);
        providerNoView.setText(content.getProviderNo());
        // Needs appBaseHandler, which requestDetail created before this reply could arrive,
        // because a missing city sends a location request through it.
        loadProviderAddress();

        String stock = getString(R.string.stock_fmt, content.getStock());
        stockView.setText(stock);
        String sales = getString(R.string.sales_fmt, content.getSales());
        salesView.setText(sales);

        String otherInfo = content.getOtherInfo();
        if (!TextUtils.isEmpty(otherInfo)) {
            String stocksString = otherInfo;
            // Stock and sales already have their own views, so any line containing those label
            // strings is dropped and the rest are joined by tabs; the lines "A", a stock line and
            // "B" give "A\tB".
            String[] lines = stocksString.split("\n");
            if (lines.length > 0) {
                StringBuilder otherBuilder = new StringBuilder();
                for (String line : lines) {
                    if (!line.contains(getString(R.string.stock)) && !line.contains(getString(R.string.sales))) {
                        if (otherBuilder.length() > 0) {
                            otherBuilder.append('\t');
                        }
                        otherBuilder.append(line);
                    }
                }
                otherInfo = otherBuilder.toString();
            }
            otherInfoView.setVisibility(View.VISIBLE);
            otherInfoView.setText(otherInfo);
        }

        GetContentListData.Content.PromotionSale promotionSale = content.getPromotionSale();
        if (promotionSale != null) {
            String type = promotionSale.getType();
            // The text starts with the one-key-shopping label, and an off amount or a discount
            // rate is appended only when the type equals that label string; any other type keeps
            // the bare label.
            StringBuilder promotionBuilder = new StringBuilder(getString(R.string.one_key_shopping));
            String off = getString(R.string.off);
            String discount = getString(R.string.discount);
            if (off.equals(type)) {
                promotionBuilder.append(getString(R.string.off_fmt,
                        promotionSale.getOffValue()));

            } else if (discount.equals(type)) {
                promotionBuilder.append(getString(
                        R.string.discount_fmt, promotionSale.getDiscount()));
            }
            String icon = promotionSale.getIconUrl();
            if (!TextUtils.isEmpty(icon)) {
                promotionIcon.setImageUrl(icon);
            }
            preferentialView.setText(promotionBuilder.toString());
            promotionLayout.setVisibility(View.VISIBLE);
        }

        // Zero start and end times are passed to the buttons when the item is not time limited.
        long startTime = 0;
        long endTime = 0;
        if (content.isTimeLimited()) {
            startTime = content.getStartTime();
            endTime = content.getEndTime();
        }
        // A pay type with a positive amount sets up the QR button, and one with no amount and pay
        // code 0 sets up the phone button; other pay types add nothing. If several types match the
        // same button, the listener set last stays.
        for (final GetSaleDetailData.Content.PayType payType : content.getPayTypes()) {
            int price = payType.getAmount();
            if (price > 0) {
                qrPayButton.setVisibility(View.VISIBLE);
                qrPayButton.setTimes(startTime, endTime);
                qrPayButton.setOnClickListener(view -> {
                    showQrCode(payType, content);
                    TongJi.onEvent(getBaseContext(), "displayQRCode", content.getTitle(), content.getContentId());
                });
            } else {
                int payCode = payType.getPayCode();
                if (payCode == 0) {
                    phonePayButton.setVisibility(View.VISIBLE);
                    phonePayButton.setTimes(startTime, endTime);
                    phonePayButton.setOnClickListener(view -> {
                        showLoginPopup();
                        TongJi.onEvent(getBaseContext(), "clickBuyFromDetail");
                    });
                }
            }
        }
        favorited = HFRecordManager.exists(getBaseContext(),
                "favorite", content.getContentId());
        favoriteButton.setNameView(favorited ? R.string.hf_button_has_favorite :
                R.string.hf_button_favorite);

        favoriteButton.setOnClickListener(view -> {
            // The record is rebuilt from the content on every click, so save and delete both get
            // the current item.
            HFRecordContent record = HFRecordContent.fromSaleDetail("favorite", content);
            if (favorited) {
                favoriteButton.setNameView(R.string.hf_button_favorite);
                HFRecordManager.deleteRecord(getBaseContext(), record);
                favorited = false;
            } else {
                favoriteButton.setNameView(R.string.hf_button_has_favorite);
                HFRecordManager.saveRecord(getBaseContext(), record);
                favorited = true;
                // The dialog is shown only on adding, and its positive button opens the same login
                // popup as the phone-pay button.
                showFavoriteDialog();
            }
        });
        leftLayout.requestFocus();
    }

    private void showPreview(GetSaleDetailData data) {
        if (data == null) {
            return;
        }
        GetSaleDetailData.Content content = data.getContent();
        if (content != null) {
            if (isFinishing()) {
                return;
            }
            TongJi.onEvent(getBaseContext(), "openDetailPage", content.getTitle(), content.getContentId());
            previewView.setContent(content);
            // Leaving or entering full screen relabels the favorite button from the stored records
            // via saleContent.
            previewView.setOnToggleFullScreenListener(fullScreen -> refreshFavoriteButton(saleContent));
        }
    }

    /**
     * Views and popups are set up before the request goes out because the reply is bound straight
     * into them.
     */
    private void loadContent(String id) {
        initRootViews();
        initContentViews();
        initPreview();
        initLoginPopup();
        initQrPopup();
        requestDetail(id);
    }

    private void requestDetail(String id) {
        // The handler made here is kept and reused by loadProviderAddress and onRestart, and
        // onDestroy destroys it.
        appBaseHandler = new AppBaseHandler(this);
        saleDetailProtocol = new GetSaleDetail(this, Config.getInstance());
        saleDetailProtocol.setContentId(id).send(appBaseHandler);
    }

    private void initRootViews() {
        rootLayout = (FrameLayout) findViewById(R.id.root);
        contentLayout = (RelativeLayout) findViewById(R.id.shop_detail_content);
        progressLayout = (LinearLayout) findViewById(R.id.shop_detail_progress);
    }

    private void initContentViews() {
        leftLayout = (FocusRelativeLayout) findViewById(R.id.left_layout);
        leftLayout.setFocusScale(1.02f, 1.02f);
        leftLayout.setFocusHighlightDrawable(R.drawable.transparent);
        titleView = (AutoSplitTextView) findViewById(R.id.title);
        priceTypeView = (TextView) findViewById(R.id.price_type);
        priceView = (TextView) findViewById(R.id.price_no);
        referenceLayout = findViewById(R.id.reference_layout);
        referencePriceView = (TextView) findViewById(R.id.reference_price);
        changePriceImage = (RecyclingNetworkImageView) findViewById(R.id.change_price);
        providerNameView = (TextView) findViewById(R.id.provider_name);
        providerNoView = (TextView) findViewById(R.id.provider_no);
        providerToView = (TextView) findViewById(R.id.provider_to);
        stockView = (TextView) findViewById(R.id.detail_stock_tv);
        salesView = (TextView) findViewById(R.id.detail_sales_volumes_tv);
        otherInfoView = (TextView) findViewById(R.id.other_layout);
        promotionLayout = (LinearLayout) findViewById(R.id.detail_promotion_linLay);
        preferentialView = (TextView) findViewById(R.id.detail_preferential_information_tv);
        promotionIcon = (RecyclingNetworkImageView) findViewById(R.id.detail_promotion_icon_imgV);
        qrPayButton = (DetailButtonView) findViewById(R.id.button_pay_qrcode);
        qrPayButton.setIconView(R.drawable.newui_qrbuy);
        qrPayButton.setNameView(getString(R.string.buy_by_qrcode));
        phonePayButton = (DetailButtonView) findViewById(R.id.button_pay_phone);
        phonePayButton.setIconView(R.drawable.newui_phone);
        phonePayButton.setNameView(getString(R.string.one_key_shopping));
        favoriteButton = (DetailButtonView) findViewById(R.id.button_favorite);
        favoriteButton.setIconView(R.drawable.shopping_cart_icon);
        favoriteButton.setNameView(getString(R.string.add_to_favorite));
        // Only the strike-through flag stays on the reference price paint.
        referencePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private void initPreview() {
        previewView = (PreView) findViewById(R.id.preview_layout);
    }

    private void initLoginPopup() {
        View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_popup_login_and_order_info, null, false);
        loginInfoLayout = (LoginAndOrderInfoLayout) v.findViewById(R.id.shop_detail_login_and_order_info);
        loginInfoLayout.setOnPhoneInputCompleteListener(phone -> TongJi.onEvent(getBaseContext(), "inputMobileNoFromDetail"));
        loginInfoLayout.setOnConfirmBuyClickListener(() -> {
            TongJi.onEvent(getBaseContext(), "BuySuccessFromDetail");
        });
        // After a successful phone check the popup is refilled with the current sale content.
        loginInfoLayout.setOnPhoneVerifiedListener((phone, result, res) -> {
            if (result) {
                loginInfoLayout.showSaleDetail(saleContent);
            }
        });
        loginInfoLayout.setOnCloseListener(() -> loginPopup.dismiss());
        loginPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable (here transparent) lets the focusable popup be dismissed by the
        // back key; outside touches are ignored.
        loginPopup.setBackgroundDrawable(new ColorDrawable(0));
        loginPopup.setAnimationStyle(R.style.PopupFadeAnimation);
        loginPopup.setOutsideTouchable(false);
        loginPopup.setClippingEnabled(false);
        loginPopup.setFocusable(true);
    }

    private void showLoginPopup() {
        loginPopup.showAtLocation(rootLayout, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
        // The popup is shown first and then filled, so saleContent is whatever bindDetail last
        // stored, or null before the detail loads.
        loginInfoLayout.showSaleDetail(saleContent);
    }

    private void initQrPopup() {
        View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_popup_qrcode, null, false);
        qrPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        qrPopup.setBackgroundDrawable(new ColorDrawable(0));
        qrPopup.setAnimationStyle(R.style.PopupFadeAnimation);
        qrPopup.setOutsideTouchable(false);
        qrPopup.setClippingEnabled(false);
        qrPopup.setFocusable(true);

        qrCodeImage = (ImageView) v.findViewById(R.id.shop_detail_qrCode_img);
        qrHintView = (TextView) v.findViewById(R.id.shop_detail_qrCode_hint_tv);
        qrProgress = (ProgressBar) v.findViewById(R.id.shop_detail_qrCode_progress);
    }

    /**
     * Takes the first non-empty city in order; if none exists it sends a location request and
     * returns, and the success reply calls this method again. With the budget of two runs, at most
     * two location requests are sent.
     */
    private void loadProviderAddress() {
        if (--retryCount < 0) {
            return;
        }
        // Order of preference is the Wellenia city, then the cached LocationData city, then a
        // network location request.
        String city = Wellenia.getInstance().getCityOrDefault();
        if (TextUtils.isEmpty(city)) {
            city = LocationData.getCity();
            if (TextUtils.isEmpty(city)) {
                if (locationProtocol == null) {
                    locationProtocol = new LocationProtocol(this);
                }
                locationProtocol.send(appBaseHandler);
                return;
            }
        }
        providerToView.setText(city);
    }

    private void showFavoriteDialog() {
        if (isFinishing()) {
            return;
        }
        new CustomDialog.Builder(this)
                .setLayout(R.layout.normal_view_dialog)
                .setStyle(0)
                .setContentView(View.inflate(this, R.layout.view_dialog, null))
                .setMessage((getResources().getString(R.string.add_to_favorite_tips)))
                .setPositiveButton(R.string.one_key_shopping, (dialog, which) -> {
                    dialog.dismiss();
                    showLoginPopup();
                })
                .setNegativeButton(R.string.continue_shopping, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    /**
     * A detail reply binds the views and preview, then swaps the progress layout for the content.
     * A location reply with data re-runs the city lookup, which spends the retry budget.
     */
    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if (protocol instanceof GetSaleDetail) {
            saleDetailData = (GetSaleDetailData) protocol.getData();
            bindDetail(saleDetailData);
            showPreview(saleDetailData);
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else if (protocol instanceof LocationProtocol) {
            LocationData data = (LocationData) protocol.getData();
            if (data != null) {
                loadProviderAddress();
            }
        }
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        // Only a ModelBase carrying error code 1601 or 1602 closes this page and opens
        // RecommendActivity; any other failure changes nothing on screen.
        IModel model = protocol.getData();
        if (model instanceof ModelBase) {
            ModelBase modelBase = (ModelBase) model;
            if (1601 == modelBase.getErrorCode()
                    || 1602 == modelBase.getErrorCode()) {
                finish();
                startActivity(new Intent(this, RecommendActivity.class));
            }
        }
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        // HTTP failures go through the same check, so they too act only on those two error codes.
        onProtocolFailed(protocol);
    }

    /**
     * The detail request is cancelled and the preview recycled as soon as the page starts
     * finishing. previewView is then null, so onDestroy skips recycling it again.
     */
    @Override
    public void finish() {
        super.finish();
        if (saleDetailProtocol != null) {
            saleDetailProtocol.cancel();
            saleDetailProtocol = null;
        }
        if (previewView != null) {
            previewView.recycle();
            previewView = null;
        }
    }

    @Override
    protected String getPageName() {
        return "ShopDetailActivityV2";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentId = getIntent().getStringExtra("contentid");
        if (TextUtils.isEmpty(contentId)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_shop_detail_v2);
        loadContent(contentId);
        if (!NetUtils.isNetworkAvailable(this)) {
            OfflineHelper.showOfflineHintDialog(this);
        }
        openEvent = new TongJi.LongEvent(getApplicationContext(), "openShopDetail");
        openTime = new Date();
    }

    /**
     * Releases what finish may have left: the handler, both protocols and the preview if it is
     * still set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appBaseHandler != null) {
            appBaseHandler.destroy();
        }
        if (saleDetailProtocol != null) {
            saleDetailProtocol.release();
            saleDetailProtocol = null;
        }
        if (locationProtocol != null) {
            locationProtocol.release();
            locationProtocol = null;
        }
        if (previewView != null) {
            previewView.recycle();
        }
    }

    /**
     * Each pause closes the timed statistics event, tagging it with "title_id" once the detail
     * exists, and reports one event spanning from onCreate's openTime to now.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (saleDetailData != null) {
            GetSaleDetailData.Content content = saleDetailData.getContent();
            if (content != null) {
                openEvent.addProp("c_id", content.getTitle() + "_" + content.getContentId());
            }
        }
        openEvent.end();
        BylReport.addEvent("视频播放", openTime, new Date(), "统计视频播放事件");
    }

    /**
     * Restarts the timed event and rereads the favorite record, since it may have changed while
     * this page was not in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        openEvent.start();
        if (saleDetailData != null && favoriteButton != null) {
            GetSaleDetailData.Content content = saleDetailData.getContent();
            favorited = HFRecordManager.exists(getBaseContext(), "favorite", content.getContentId());
            favoriteButton.setNameView(favorited ? R.string.hf_button_has_favorite :
                    R.string.hf_button_favorite);

        }
    }

    /**
     * Cancelling here stops a pending detail request from binding into a page the user cannot see;
     * onRestart resends it if no data arrived.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (saleDetailProtocol != null) {
            saleDetailProtocol.cancel();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Sends the detail request again if it was cancelled in onStop before the detail loaded; a
        // cancelled request stays cancelled, so a new one is made.
        if (saleDetailData == null && saleDetailProtocol != null) {
            saleDetailProtocol = new GetSaleDetail(this, Config.getInstance());
            saleDetailProtocol.setContentId(contentId).send(appBaseHandler);
        }
    }
}
