/*
 * A fixed-size, focusable tile for one content entry that is meant to be reused across entries.
 * Construction inflates the title layout, looks up the child views and fills a stub with either a
 * custom or a plain text view. setContent stores the entry and turns on the play, new and
 * superscript marks; refresh writes the title and price; loadImage fetches the main picture. reset
 * clears all of this before the tile is bound again. For the focus interface, the back image is
 * the view to draw focus on, with no round focus resource and a radius of zero.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.R;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tvui.widget.IFocusPos;

public class CategoryItemView extends RelativeLayout implements IMaskable, IFocusPos {
    private ImageView backImage;
    private ImageView image;
    private ImageView playIcon;
    private ImageView superscriptIcon;
    private ImageView newTagIcon;
    private TextView textView;
    private CustomTextView customTextView;
    private ViewStub viewStub;
    private TextView promptBuyView;
    private TextView priceView;
    private GetContentListData.Content content;
    /**
     * Keeps loadImage from issuing more than one picture request per bound entry; only reset
     * clears it.
     */
    private boolean imageLoaded = false;

    public CategoryItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        super.setFocusable(true);
        // Vertical padding is double the horizontal one, e.g. an ITEM_PADDING of 10 gives 10 left
        // and right and 20 top and bottom.
        setLayoutParams(new RelativeLayout.LayoutParams(CategoryRecyclerView.ITEM_WIDTH, CategoryRecyclerView.ITEM_HEIGHT));
        setPadding(CategoryRecyclerView.ITEM_PADDING, CategoryRecyclerView.ITEM_PADDING * 2, CategoryRecyclerView.ITEM_PADDING, CategoryRecyclerView.ITEM_PADDING * 2);
        // This must run before the lookups below, because they find views inside this layout; a
        // subclass that overrides it must inflate a layout with the same ids.
        inflateTitleLayout();
        this.backImage = (ImageView) findViewById(R.id.flash_sale_back);
        this.image = (ImageView) findViewById(R.id.flash_sale_image);
        this.playIcon = (ImageView) findViewById(R.id.flash_sale_play);
        this.newTagIcon = (ImageView) findViewById(R.id.sale_new_tag);
        this.superscriptIcon = (ImageView) findViewById(R.id.sale_superscript);
        this.promptBuyView = (TextView) findViewById(R.id.flash_sale_prompt_buy);
        this.viewStub = (ViewStub) findViewById(R.id.flash_sale_view_stub);
        priceView = (TextView) findViewById(R.id.flash_sale_price);
        findViewById(R.id.flash_sale_mask).setVisibility(GONE);
        initTextView();

        this.promptBuyView.setVisibility(View.GONE);
    }

    private void initTextView(){
        // Exactly one of customTextView and textView ends up non-null, and setTitle relies on
        // that.
        if (Build.VERSION.SDK_INT >= 16) {
            viewStub.setLayoutResource(R.layout.layout_custom_text_view);
            viewStub.inflate();
            customTextView=(CustomTextView) findViewById(R.id.custom_text_view);
        } else {
            viewStub.setLayoutResource(R.layout.layout_text_view);
            viewStub.inflate();
            textView=(TextView) findViewById(R.id.text_view);
        }
    }

    private void setTitle(String title){
        if(customTextView!=null){
            customTextView.setText(title);
        }else{
            textView.setText(title);
        }
    }

    protected void inflateTitleLayout() {
        inflate(getContext(), R.layout.viewstub_flashsale_title, this);
    }

    @Override
    public void reset() {
        // The marks are hidden here because setContent only ever makes them visible, never hides
        // them.
        this.content = null;
        this.imageLoaded = false;
        this.promptBuyView.setVisibility(View.GONE);
        this.image.setImageDrawable(null);
        this.playIcon.setVisibility(View.GONE);
        this.newTagIcon.setVisibility(View.GONE);
        this.superscriptIcon.setVisibility(View.GONE);
        this.setTitle("");
        this.priceView.setText("");
    }

    @Override
    public void refresh() {
        // Does nothing until setContent has bound an entry.
        if (content == null) {
            return;
        }
        this.setTitle(content.getTitle());
        String price = this.content.getPriceText();
        // The price text is used verbatim when present; otherwise the numeric price is formatted
        // with two decimals in the default locale, e.g. 12.5 becomes "¥12.50".
        if (!TextUtils.isEmpty(price)) {
            this.priceView.setText("¥" + price);
        } else {
            this.priceView.setText(String.format("¥%.2f", Double.valueOf(this.content.getPrice())));
        }
    }

    @Override
    public void loadImage() {
        // Returns when no entry is bound or its picture was already requested.
        if (content == null || imageLoaded) {
            return;
        }
        // The flag is set before the request, so a request that fails or throws is not retried
        // until reset.
        imageLoaded = true;
        //加载前景图
        String url = getImageUrl(content);
        if (!TextUtils.isEmpty(url)) {
            try {
                Glide.with(getContext())
                        .load(url)
                        .apply(new RequestOptions().centerCrop().override(image.getWidth(), image.getHeight()))
                        .into(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public GetContentListData.Content getContent() {
        return this.content;
    }

    @Override
    public View getFocusPosView() {
        return backImage;
    }

    @Override
    public int getRoundFocusRes() {
        return 0;
    }

    @Override
    public int getRoundRadius() {
        return 0;
    }

    public void setContent(GetContentListData.Content content) {
        this.content = content;
        // The content must be non-null here, since it is dereferenced without a check.
        if (!TextUtils.isEmpty(this.content.getVideoUrl())) {
            this.playIcon.setVisibility(View.VISIBLE);
        }
        if (this.content.isNew()) {
            this.newTagIcon.setVisibility(View.VISIBLE);
        }
        //副海报
        String url = content.getSuperscriptUrl();
        if (!TextUtils.isEmpty(url)) {
            try {
                // The superscript is loaded as soon as content is set, unlike the main picture,
                // which waits for loadImage.
                GlideApp.with(getContext()).load(url).into(superscriptIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The image URL to show: poster, else cover, else thumb, possibly empty.
     */
    protected String getImageUrl(GetContentListData.Content content) {
        String leftTopCorner = content.getPosterUrl();
        if (TextUtils.isEmpty(leftTopCorner)) {
            leftTopCorner = content.getCoverUrl();
            if (TextUtils.isEmpty(leftTopCorner)) {
                leftTopCorner = content.getThumbUrl();
            }
        }
        return leftTopCorner;
    }

    @Override
    public String toString() {
        // Gives the bound title, or an empty string when nothing is bound, then two spaces and the
        // default view description.
        return (this.content == null ? "" : this.content.getTitle()) + "  " + super.toString();
    }

}
