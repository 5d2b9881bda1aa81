/*
 * Shows the detail page of one shop item on a focus-driven TV layout. onCreate inflates and caches
 * the views, then loadData reads the ShopContent passed under "contentKey" and sends a
 * GetSaleDetail request with this activity as the callback. On success, onProtocolSucceed fills in
 * the text, buttons and player, adds the recommendation fragment and loads the side ad, and only
 * then replaces the progress view with the page. The play view is driven from the lifecycle
 * callbacks only when the fetched content has a play URL. The favourite button text is read again
 * from the record store whenever window focus changes.
 */
package com.zalveno.qdguanghan.activity;

import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleDetail;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.Settings;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.fragment.ShopDetailPlayFrag;
import com.zalveno.qdguanghan.fragment.ShopDetailRecommendFrag;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.qdguanghan.page.item.ShopPageItem;
import com.zalveno.qdguanghan.player.ZalvenoPlayerActivityV2;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.qdguanghan.player.PlayView;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.volley.RecyclingBitmapDrawable;
import com.zalveno.tvui.volley.RecyclingImageView;
import com.zalveno.tvui.widget.FocusRelativeLayout;
import com.zalveno.tvui.widget.FocusRelativeLayout.OnChildViewSelectedListener;
import com.zalveno.utils.TongJi;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ShopDetailActivity extends ActivityBase implements IAppBaseCallback {

    /**
     * Kept so that onDestroy can cancel a request that is still pending.
     */
    private GetSaleDetail saleDetailRequest;
    private FocusRelativeLayout pageLayout = null;
    private View progressView = null;
    private TextView nameText = null;
    private TextView numberText = null;
    private TextView priceText = null;
    private FrameLayout mediaWindow = null;
    private View mediaHint = null;
    private TextView describeText = null;
    private LinearLayout buttonBox = null;
    private RecyclingImageView rightAd = null;
    private View contentMask = null;
    private PlayView playView = null;
    private Button backButton = null;
    private ShopDetailPlayFrag playFrag = null;
    /**
     * Comes from the intent and supplies the id for the request and for favourite lookups, plus
     * the still image and play URL that are stored with a favourite.
     */
    private ShopPageItem.ShopContent shopContent = null;
    /**
     * Set only when the request succeeds, so it is null until then; every lifecycle method checks
     * it before touching the player.
     */
    private GetSaleDetailData saleDetailData = null;
    /**
     * Set in showContent from shopContent.playUrl. setupFocus uses it to decide whether the first
     * button or the media window is the left edge of focus.
     */
    private boolean noPlayUrl = false;
    private String favoriteText = null;
    private String hasFavoriteText = null;
    private Button favoriteButton = null;
    /**
     * Mirrors whether a "favorite" record exists for this shop id; a click toggles it and window
     * focus changes reload it.
     */
    private boolean favorited = false;
    private Settings settings = null;
    /**
     * Cover drawable used as the media window background; it is marked displayed while in use and
     * released in onDestroy.
     */
    private RecyclingBitmapDrawable adBitmapDrawable = null;

    private static final Class<?> mainActivityClass = MainActivity.class;

    // Appends a mirrored, fading copy of the lower eighth of the bitmap below it.
    private Bitmap createReflection(Bitmap bitmap) {

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The vertical flip makes the copied strip come out upside down.
        matrix.preScale(1, -1);
        // Height of the reflected strip, using integer division: a 400 px tall image gives 50, so
        // rows 350 to 399 are flipped; the source needs at least 8 rows for the strip to be
        // non-empty.
        int reverse = bitmapHeight / 8;
        Bitmap ref = Bitmap.createBitmap(bitmap, 0, reverse * 7, bitmapWidth, reverse,
                matrix, false);
        Canvas canvas = new Canvas();
        Bitmap reflectionBitmap = null;
        try {
            // A 4 px gap between the image and its reflection, filled with the default paint
            // colour, which is opaque black.
            int dis = 4;
            // The output is the original height plus the strip height, for example 400 + 50 = 450.
            // The strip starts 4 px lower, so its last 4 rows fall outside the bitmap.
            reflectionBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight + reverse,
                    Bitmap.Config.ARGB_8888);
            canvas.setBitmap(reflectionBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            Paint depaint = new Paint();
            canvas.drawRect(0, bitmapHeight, bitmapWidth, bitmapHeight + dis, depaint);
            canvas.drawBitmap(ref, 0, bitmapHeight + dis, null);
            if (ref.isRecycled()) {
                ref.recycle();
            }

            Paint paint = new Paint();
            // The gradient starts at the original's bottom edge and runs from alpha 0x70 down to
            // 0. With DST_IN the already drawn reflection keeps only the gradient's alpha, so it
            // fades out toward the bottom.
            LinearGradient shader = new LinearGradient(0, bitmap.getHeight(), 0,
                    reflectionBitmap.getHeight() + dis, 0x70ffffff, 0x00ffffff,
                    Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, bitmapHeight, bitmapWidth, reflectionBitmap.getHeight() + dis,
                    paint);
            if (bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (OutOfMemoryError ex) {
            return bitmap;
        }
        return reflectionBitmap;
    }

	/**
	 * Builds a styled, focusable button, appends it to buttonBox and returns it. A width of 0
	 * means wrap content, and callers that pass the button height get square buttons. Insertion
	 * order sets each button's child index, and setupFocus relies on child 0.
	 */
	private Button addButton(String text, View.OnClickListener listener, int width) {
        int paddingX = getResources().getDimensionPixelSize(R.dimen.d_10dp);
        int paddingY = getResources().getDimensionPixelSize(R.dimen.d_10dp);
        int buttonHeight = getResources().getDimensionPixelSize(R.dimen.d_70dp);
        int buttonWidth = width == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : width;
        Button button = new Button(getBaseContext());
        button.setBackgroundResource(R.drawable.shop_detail_button_bg);
        button.setOnClickListener(listener);
        button.setPadding(paddingX, 0, paddingX, 0);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setTextColor(0xffffffff);
        button.setFocusableInTouchMode(true);
        button.setFocusable(true);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP,
        		getResources().getInteger(R.integer.i_23));
        button.setText(text);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth,
                buttonHeight);
        // paddingY is applied here as equal left and right margins of d_10dp.
        layoutParams.leftMargin = paddingY;
        layoutParams.rightMargin = paddingY;
        buttonBox.addView(button, layoutParams);
        return button;
    }
	
    private void showRecommend(GetSaleDetailData data) {

        // The response can arrive after the activity has begun finishing; in that case no fragment
        // is added.
        if (isFinishing()) return;
        FragmentManager fragmentManager = getFragmentManager();
        final ShopDetailRecommendFrag frag = new ShopDetailRecommendFrag();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.shop_detail_recommend, frag);
        transaction.disallowAddToBackStack();
        // commitAllowingStateLoss doesn't throw if the state was already saved.
        // executePendingTransactions then attaches the fragment right away, so the setters and
        // getFocusTargetId below run on an added fragment.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        frag.setData(data);
        frag.setPageLayoutId(pageLayout.getId());
        frag.setOnChildViewSelectedListener(new OnChildViewSelectedListener() {

            @Override
            public void onChildViewSelected(View child, boolean selected) {

                // Selecting a child inside the fragment fades contentMask to full opacity over 200
                // ms; deselecting fades it to fully transparent.
                float alpha = selected ? 1.00f : 0;
                ObjectAnimator.ofFloat(contentMask, View.ALPHA, alpha).setDuration(200).start();
            }
        });
        this.setupFocus(frag.getFocusTargetId());
    }

    private void showPlayFrag(String contentUrl) {

        // The QR fragment shares the recommendation container. A new one is created only when none
        // exists or the last one reports it is closed, so repeated clicks don't stack fragments.
        if (playFrag == null || playFrag.isClosed()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            playFrag = new ShopDetailPlayFrag();
            playFrag.setQrCodeUrl(contentUrl);
            // The fragment also receives the transaction that adds it.
            playFrag.setTransaction(transaction);
            transaction.add(R.id.shop_detail_recommend, playFrag);
            transaction.disallowAddToBackStack();
            transaction.commitAllowingStateLoss();
        }
    }

    public static boolean hasPlayUrl(GetSaleDetailData.Content content) {

        // Returns true only when the first series of the first tag has a non-empty play URL; for
        // example, a first tag whose series list is empty gives false. getTags and getSeries must
        // return non-null lists.
        if (content == null || content.getTvPlayUrlTags() == null) return false;
        List<GetSaleDetailData.Content.TvPlayUrlTags.Tag> tags = content.getTvPlayUrlTags().getTags();
        if (tags.isEmpty()) return false;
        if (tags.get(0).getSeries().isEmpty()) return false;
        if (TextUtils.isEmpty(tags.get(0).getSeries().get(0).getPlayUrl())) return false;
        return true;
    }

    /**
     * Play state stored with a favourite record: "1" when the content has something to play, else
     * "0" (HFRecordContent.open plays a shop record only when its state is neither empty nor "0").
     */
    public static String getPlayState(GetSaleDetailData.Content content) {
        return hasPlayUrl(content) ? "1" : "0";
    }

    /**
     * Returns the play URL of the first series of the first tag. Returns ""
     * when content, tags or series are missing.
     */
    public static String getFirstPlayUrl(GetSaleDetailData.Content content) {

        // Follows the same checks as hasPlayUrl but leaves out the last emptiness test, so the
        // returned URL itself may still be empty.
        if (content == null || content.getTvPlayUrlTags() == null) return "";
        List<GetSaleDetailData.Content.TvPlayUrlTags.Tag> tags = content.getTvPlayUrlTags().getTags();
        if (tags.isEmpty()) return "";
        if (tags.get(0).getSeries().isEmpty()) return "";
        return tags.get(0).getSeries().get(0).getPlayUrl();
    }

    private void setupFocus(int playFragId) {

        // A view whose next-left id is its own id keeps focus when left is pressed. Without a play
        // URL the first button is given an id so it can point at itself. buttonBox always holds at
        // least the favourite button at this point.
        if (noPlayUrl) {
            View buttonView = buttonBox.getChildAt(0);
            buttonView.setId(123);
            buttonView.setNextFocusLeftId(buttonView.getId());
        } else {
            mediaWindow.setNextFocusLeftId(mediaWindow.getId());
            mediaWindow.setNextFocusDownId(playFragId);
        }
        // From the back button, left goes into the fragment and down stays put; from the page and
        // from every button, down goes to the fragment's focus target.
        backButton.setNextFocusLeftId(playFragId);
        backButton.setNextFocusDownId(backButton.getId());
        pageLayout.setNextFocusDownId(playFragId);
        pageLayout.setNextFocusLeftId(playFragId);
        int childCount = buttonBox.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = buttonBox.getChildAt(i);
            childAt.setNextFocusDownId(playFragId);
        }
    }

    private void showContent(final GetSaleDetailData.Content content) {

        // Logs an event with the content name and id each time the page shows.
        TongJi.onEvent(this.getBaseContext(), "openDetailPage", 
				content.getName(), content.getId());
        nameText.setText(content.getName());
        numberText.setText(content.getBrand() + "  " + "品号：" + content.getProductNumber());
        // The US locale fixes the decimal point, so the split always gives two parts. For example,
        // 12345.5 becomes "12,345.50", then "12,345" is shown enlarged after the yuan sign and
        // "50" follows the point.
        String priceStr = String.format(Locale.US, "%1$,.2f", content.getPrice());
        String[] pricePair = priceStr.split("\\.");
        priceText.setText(Html.fromHtml("￥<big>" + pricePair[0] + "</big>." + pricePair[1]));
        describeText.setText(content.getDescription());
        int buttonHeight = getResources().getDimensionPixelSize(R.dimen.d_70dp);
        noPlayUrl = content.getTvPlayUrlTags() == null || content.getTvPlayUrlTags().getTags().isEmpty();
        noPlayUrl = TextUtils.isEmpty(shopContent.playUrl);
        // Without a playable URL the play view is hidden and the cover image becomes the media
        // window background. The window is made non-focusable so navigation skips it.
        if (!hasPlayUrl(content)) {
            playView.setVisibility(View.GONE);
            
			ForceCachedImageLoader.ImageListener listener = new ForceCachedImageLoader.ImageListener() {
				@Override
				public void onResponse(ForceCachedImageLoader.ImageContainer response, boolean isImmediate) {
					BitmapDrawable drawable = response.getBitmapDrawable();
					// Only a RecyclingBitmapDrawable is kept, because its displayed flag is the
					// one cleared again in onDestroy.
					if (drawable instanceof RecyclingBitmapDrawable) {
						adBitmapDrawable = (RecyclingBitmapDrawable)drawable;
						adBitmapDrawable.setDisplayed(true);
						mediaWindow.setBackgroundDrawable(adBitmapDrawable);
					}
				}
				@Override public void onErrorResponse(VolleyError error) {}
            };
            mediaWindow.setFocusable(false);
            mediaWindow.setFocusableInTouchMode(false);
            if (!TextUtils.isEmpty(content.getCoverUrl())) {
				ImageReq.load(this, content.getCoverUrl(), listener);	
			}
        } else {
            // The previous and next buttons are added first, so they come first in the box, each
            // as wide as it is tall.
            addButton(getString(R.string.prev_part), new View.OnClickListener() {

				@Override public void onClick(View v) {
					playView.playPrevious();
				}
			}, buttonHeight);
            addButton(getString(R.string.next_part), new View.OnClickListener() {

                @Override public void onClick(View v) {
                    playView.playNext();
                }
            }, buttonHeight);
            setupPlayer(content);
        }
        // The QR purchase button appears only when the content carries a QR code URL, and its
        // width wraps its text.
        final String qrCodeUrl = content.getQrCodeUrl();
        if (!TextUtils.isEmpty(qrCodeUrl)) {
            addButton(getString(R.string.buy_by_qrcode), new View.OnClickListener() {

                @Override public void onClick(View v) {

                    showPlayFrag(qrCodeUrl);
                    TongJi.onEvent(getBaseContext(), "displayQRCode", content.getName(), content.getId());
                }

            }, 0);
        }
        favoriteText = getResources().getString(R.string.hf_button_favorite);
        hasFavoriteText = getResources().getString(R.string.hf_button_has_favorite);
        // The initial state is looked up by the shop id from the intent.
        favorited = HFRecordManager.exists(getBaseContext(), "favorite", shopContent.id);
        favoriteButton = addButton(favorited ? hasFavoriteText : favoriteText,
            new View.OnClickListener() {

                @Override public void onClick(View v) {

                    // Each click builds a record from the fetched detail. Saving also adds the
                    // intent's image and play URL, and the button text and flag always flip
                    // together.
                    HFRecordContent record = HFRecordContent.fromSaleDetail("favorite",
                        saleDetailData.getContent());
                    if (favorited) {
                        favoriteButton.setText(favoriteText);
                        HFRecordManager.deleteRecord(getBaseContext(), record);
                        favorited = false;
                    } else {
                        favoriteButton.setText(hasFavoriteText);
                        record.setImageUrl(shopContent.imageUrl);
                        record.setPlayUrl(shopContent.playUrl);
                        HFRecordManager.saveRecord(getBaseContext(), record);
                        favorited = true;
                    }
                }
            }, buttonHeight);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
				// CLEAR_TOP brings back an existing MainActivity in the task and finishes the
				// activities above it.
				Intent intent = new Intent(ShopDetailActivity.this, mainActivityClass);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
            }

        });
        // Focus and its highlight are requested 100 ms later, after the views added above have
        // been through layout.
        pageLayout.postDelayed(new Runnable() {
            @Override public void run() {
                pageLayout.requestFocus();
                pageLayout.showFocusHighlight();
            }
        }, 100);
    }

    /**
     * getTag(-1) may return null; the tag code then defaults to 0.
     */
    private IPlayInfo createPlayInfo(GetSaleDetailData.Content content) {

        GetSaleDetailData.Content.TvPlayUrlTags.Tag tag = content.getTvPlayUrlTags() == null
                ? null : content.getTvPlayUrlTags().getTag(-1);
        // Builds a parameter JSON for SHOP content that carries the tag code; the factory turns
        // its string form into play info for the content action.
        JSONObject jObject = PlayInfoFactory.getInstance().buildParamsJson(content.getId(), content.getName(),
            GetContentListData.Content.ContentType.SHOP, 1,tag == null ? 0 : tag.getCode(), 0, "", "",
            "");
        IPlayInfo playInfo = PlayInfoFactory.getInstance().createInfo(this, "com.zalveno.action.content",
            jObject.toString());
        return playInfo;
    }

    private void setupPlayer(final GetSaleDetailData.Content content) {

        if (content == null) return;
        // The play view follows the media window; attaching creates the mask the still image goes on.
        playView.attachToActivity(mediaWindow, this);
        playView.setStillImageUrl(shopContent.imageUrl);
        // Built once and reused by every retry below.
        final IPlayInfo info = createPlayInfo(content);
        // Retry until the play view accepts the play info.
        Runnable runnable = new Runnable() {

            @Override public void run() {

				// Each failed attempt posts the same runnable again after 100 ms. Using post
				// delays even the first attempt until a later pass of the main message queue.
				if (!playView.playWithInfo(info)) playView.postDelayed(this, 100);
            }
        };
        playView.post(runnable);
        mediaWindow.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
				// Without texture view support, a player is opened through the factory intent
				// using the stored tag rate. Otherwise ZalvenoPlayerActivityV2 is opened with a
				// toast on exit, and the inline screen is turned off.
				if (!playView.supportsTextureView()) {
					startActivity(PlayInfoFactory.getInstance().createIntent(ShopDetailActivity.this, content.getId(),
						content.getName(), GetContentListData.Content.ContentType.SHOP, 1, 
						settings.getTagRate(), 0, "", "", ""));
				}else {
					Intent intent = new Intent(ShopDetailActivity.this,
							ZalvenoPlayerActivityV2.class);
					intent.putExtra("showToastOnExit", true);
					startActivity(intent);

					playView.turnScreenOff();
				}
            }

        });
    }

    private void initViews() {

        // Every view field is filled here, so this must run before loadData and before any
        // callback.
        setContentView(R.layout.activity_shop_detail);
        pageLayout = (FocusRelativeLayout) findViewById(R.id.shop_detail_page);
        progressView = findViewById(R.id.shop_detail_progress);
        nameText = (TextView) findViewById(R.id.shop_detail_name);
        numberText = (TextView) findViewById(R.id.shop_detail_number);
        priceText = (TextView) findViewById(R.id.shop_detail_price);
        mediaWindow = (FrameLayout) findViewById(R.id.shop_detail_media_window);
        mediaHint = findViewById(R.id.shop_detail_media_hint);
        describeText = (TextView) findViewById(R.id.shop_detail_describe);
        buttonBox = (LinearLayout) findViewById(R.id.shop_detail_button_box);
        rightAd = (RecyclingImageView) findViewById(R.id.shop_detail_right_ad);
        contentMask = findViewById(R.id.shop_detail_content_mask);
        playView = (PlayView) findViewById(R.id.play_view);
        backButton = (Button) findViewById(R.id.shop_detail_button_back);
        pageLayout.setExcludePadding(false);
        // pageLayout keeps focus itself and its children never receive it directly; the listeners
        // below react to the layout's selected child instead.
        pageLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        pageLayout.setFocusHighlightDrawable(R.drawable.newui_fucus_highlight);
        pageLayout.setOnChildViewSelectedListener(new OnChildViewSelectedListener() {

            @Override public void onChildViewSelected(View child, boolean selected) {

                // The hint is made visible and then faded to 0.88 when the media window is
                // selected, or to 0 over 500 ms when it is deselected, so it can stay VISIBLE at
                // zero alpha.
                if (child.equals(mediaWindow)) {
                    mediaHint.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mediaHint, View.ALPHA,
                        selected ? 0.88f : 0f);
                    animator.setDuration(500);
                    animator.start();
                }
            }

        });
        pageLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override public void onFocusChange(View v, boolean hasFocus) {

                // If the page regains focus while the back button is its selected child, the
                // selection is cleared and focus is requested again to redraw the highlight;
                // getSelectedView must not be null here.
                if (hasFocus) {
                    final View selectedView = pageLayout.getSelectedView();
                    if (selectedView.equals(backButton)) {
                        pageLayout.setSelectedView(null);
                        pageLayout.requestFocus();
                        pageLayout.showFocusHighlight();
                    }
                }
            }

        });
        settings = new Settings(this);
    }

    private void loadData() {
        // The intent must carry a ShopContent under "contentKey"; its id selects the detail to
        // fetch.
        shopContent = (ShopPageItem.ShopContent) getIntent().getSerializableExtra("contentKey");
        // The handler routes the result back to this activity's IAppBaseCallback methods.
        AppBaseHandler handler = new AppBaseHandler(this);
        saleDetailRequest = new GetSaleDetail(getBaseContext(), Config.getInstance());
        saleDetailRequest.setContentId(shopContent.id).execute(handler);
    }

    private void turnOffPlayer() {
        playView.turnOff();
    }

    private void loadAd() {
        // Ads come from data already cached in DataManager. Each missing step logs a warning and
        // returns, leaving the side ad empty.
        GetADsData data = (GetADsData) DataManager.getInstance().getData(GetADsData.class.getName());
        if (data == null) {
            Log.w("ShopDetailActivity", " showDetail() ad is null");
            return;
        }
        final GetADsData.Content adContent = data.getContentByPosition("8");
        if (adContent == null) {
            Log.w("ShopDetailActivity", " showDetail() content is null");
            return;
        }
        String adImgUrl = adContent.getImageUrl();
        if (TextUtils.isEmpty(adImgUrl)) {
            Log.w("ShopDetailActivity", " showDetail() adImgUrl is null");
            return;
        }
        ImageReq.load(this, adImgUrl, new ForceCachedImageLoader.ImageListener() {

            @Override public void onErrorResponse(VolleyError error) {}

            @Override public void onResponse(final ForceCachedImageLoader.ImageContainer response,
                boolean isImmediate) {

                BitmapDrawable drawable = response.getBitmapDrawable();
                if (drawable == null) return;
                Bitmap bitmap = drawable.getBitmap();
                if (bitmap == null) return;
                // The loaded image is shown with a reflection; a click opens the ad's URL as
                // URL-type content through PageItemFactory.
                Bitmap reflectBitmap = createReflection(bitmap);
                RecyclingBitmapDrawable drawable2 = new RecyclingBitmapDrawable(getResources(),
                    reflectBitmap);
                rightAd.setImageDrawable(drawable2);
                rightAd.setOnClickListener(new View.OnClickListener() {

                    @Override public void onClick(View v) {

                        GetContentListData.Content content = new GetContentListData.Content();
                        content.setContentType(GetContentListData.Content.ContentType.URL);
                        content.setId(adContent.getId());
                        content.setName(adContent.getName());
                        content.setUrl(adContent.getUrl());
                        PageItemFactory.getInstance().createItem(content, ShopDetailActivity.this).play();
                    }

                });
            }
        });
    }

    @Override protected String getPageName() {
        return "ShopDetailActivity";
    }

    @Override public void onProtocolSucceed(IProtocol protocol) {

        // showContent runs first because it sets noPlayUrl and fills buttonBox, and the setupFocus
        // call inside showRecommend reads both.
        if (protocol instanceof GetSaleDetail) {
            saleDetailData = (GetSaleDetailData) protocol.getData();
            showContent(saleDetailData.getContent());
            showRecommend(saleDetailData);
            loadAd();
            // The page is revealed only now; until a success arrives, the progress view stays on
            // screen.
            pageLayout.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Failures change nothing, so the progress view stays visible.
     */
    @Override public void onProtocolFailed(IProtocol protocol) {}

    @Override public void onHttpFailed(IProtocol protocol) {}

    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initViews();
        loadData();
    }
    
    @Override protected void onDestroy() {
		super.onDestroy();

		// The player is turned off only for playable content, the same condition under which
		// showContent set it up.
		if (saleDetailData != null && hasPlayUrl(saleDetailData.getContent())) {
			turnOffPlayer();
		}
		if (adBitmapDrawable != null) {
			adBitmapDrawable.setDisplayed(false);
			adBitmapDrawable = null;
		}
		
		// Cancelling stops a late response from calling into the destroyed activity.
		if (saleDetailRequest != null) {
			saleDetailRequest.cancel();
			saleDetailRequest = null;
		}
	}
    
    @Override 
	protected void onPause() {
		super.onPause();

		if (saleDetailData != null) {
			// The play view's hooks run only for playable content: the destroy hook on pause, the
			// pause hook on stop, and on resume a freshly built play info.
			if (hasPlayUrl(saleDetailData.getContent())) {
				playView.onActivityDestroy(this);
			}
		}
	}

    @Override 
	protected void onResume() {
		super.onResume();
		if (saleDetailData != null) {
			if (hasPlayUrl(saleDetailData.getContent())) {
				IPlayInfo info = createPlayInfo(saleDetailData.getContent());
				playView.onActivityResume(this, info);
			}
		}
	}

   @Override 
   protected void onStop() {
		super.onStop();
		if (saleDetailData != null) {
			if(hasPlayUrl(saleDetailData.getContent())) {
				playView.onActivityPause(this);
			}
		}
	}
    
    @Override 
    public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// favoriteButton is null until showContent runs. Afterwards the favourite state is read
		// again, since another screen may have changed the records.
		if (favoriteButton != null) {
			favorited = HFRecordManager.exists(getBaseContext(), "favorite", shopContent.id);
			favoriteButton.setText(favorited ? hasFavoriteText : favoriteText);
		}
	}
}
