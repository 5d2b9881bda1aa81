/*
 * Builds the views for a recommended video item at three layout positions and sends clicks to the
 * playback inherited from VideoPageItem. Position 0 gets a new ShopContentPosterView when no view
 * is offered for reuse, and the parent's view otherwise. Position 1 takes the parent's view and
 * restyles its lower bar with a price and a background. Every other position is left to the
 * parent, and all the decoration reads the content passed to the constructor.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.ui.ContentListItemView;
import com.zalveno.qdguanghan.ui.ShopContentPosterView;

public class PlayRecommendItem extends VideoPageItem {

    public PlayRecommendItem(GetContentListData.Content content, Context ctx) {
        super(content, ctx);
    }

    @Override
    public View getView(int pos, View convertView) {
        // Only a null convertView yields a new poster. A recycled view at position 0 goes to the
        // parent instead, so the content and click listener set here are applied only when the
        // poster is first created.
        if (0 == pos) {
            if (null == convertView) {
                ShopContentPosterView shopposter = new ShopContentPosterView(context){};
                convertView = shopposter;
                shopposter.setContent(content);
                shopposter.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        play();
                    }
                });
            } else {
                convertView = super.getView(pos, convertView);
            }
        } else if (1 == pos) {
            convertView = super.getView(pos, convertView);
            View lf = convertView.findViewById(R.id.lowerLayout);
            if (lf != null) {
                lf.setVisibility(View.VISIBLE);
                TextView lfTextView = (TextView) convertView.findViewById(R.id.lowerLeftTextView);
                // The shown price is price plus extra fee to two decimals; for example, 12.5 and 3
                // give "15.50".
                lfTextView.setText(String.format("%.2f", content.getPrice() + content.getExtraFee()));
                // The bar is white only for shop content that carries non-empty shop info; any
                // other content takes the shop_item_bg colour resource.
                if (content.getContentType() == GetContentListData.Content.ContentType.SHOP && !TextUtils.isEmpty(content.getShopInfo())) {
                    lf.setBackgroundColor(0xffffffff);
                } else {
                    lf.setBackgroundResource(R.color.shop_item_bg);
                }
                ImageView mask = (ImageView) convertView.findViewById(R.id.mask);
                if (mask != null){
                    mask.setImageResource(R.drawable.newui_default_portrait_stereoscopic2_frame);
                }
            }
            if (convertView instanceof ContentListItemView) {
                ((ContentListItemView) convertView)
                        .setOnChildViewSelectedListener(new com.zalveno.tvui.OnChildViewSelectedListener() {

                            @Override
                            public void onChildViewSelected(View arg0, boolean arg1) {

                            }

                        });
            }

        } else {
            convertView = super.getView(pos, convertView);
        }

        return convertView;
    }
}
