/*
 * Shows one recommended item as a poster tile with a title, a price line, an optional corner badge
 * image and a poster picture. setContent fills the text views, loads the badge through Glide, then
 * passes the chosen poster URL to the inherited setPosterUrl and scheduleLoad, which handle the
 * delayed, load-once picture fetch.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.R;
import com.zalveno.tools.glide.GlideApp;

public class AutoRecommendPosterView extends BasePosterView {
    private ImageView saleSuperscript;
    private TextView flashSalePrice;
    private TextView titleView3;

    private void bindViews() {
        saleSuperscript = (ImageView) findViewById(R.id.sale_superscript);
        flashSalePrice = (TextView) findViewById(R.id.flash_sale_price);
        titleView3 = (TextView) findViewById(R.id.text_view);
    }

    /**
     * Takes the first non-empty URL in the order HLand, VLand, HPort; when all three are empty the
     * HPort value is returned as it is.
     */
    protected String getPosterUrl(GetContentListData.Content content) {
        String url = content.getHLandUrl();
        if (TextUtils.isEmpty(url)) {
            url = content.getVLandUrl();
            if (TextUtils.isEmpty(url)) {
                url = content.getHPortUrl();
            }
        }
        return url;
    }

    @Override
    public View getFocusPosView() {
        return this;
    }

    public AutoRecommendPosterView(Context context) {
        super(context);
        // Child views are looked up after the superclass constructor returns; setContent
        // dereferences all three, so the layout must be in place by then.
        bindViews();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.auto_recommend_content_poster;
    }

    @Override
    public void setContent(GetContentListData.Content content) {
        titleView3.setText(content.getTitle());
        String pricePrint = content.getPriceText();
        // Server-supplied price text wins; otherwise the numeric price is shown with two decimals,
        // e.g. 12.5 becomes ¥12.50.
        if(!TextUtils.isEmpty(pricePrint)) {
            flashSalePrice.setText("¥" + pricePrint);
        } else {
            double orgPrice = content.getPrice();
            flashSalePrice.setText(String.format("¥%.2f", orgPrice));
        }
        String saleSuperscriptUrl = content.getSaleSuperscriptUrl();
        // The badge load is skipped when there is no URL, and any Glide failure is only logged.
        if (!TextUtils.isEmpty(saleSuperscriptUrl)) {
            try {
                GlideApp.with(getContext())
                        .load(saleSuperscriptUrl)
                        .into(saleSuperscript);
            } catch (Exception e) {e.printStackTrace();}
        }
        // super.setContent is not called, so the inherited content field is not set here; only the
        // poster URL and its loaded flag change before the load is queued.
        setPosterUrl(getPosterUrl(content));
        scheduleLoad();
    }
}
