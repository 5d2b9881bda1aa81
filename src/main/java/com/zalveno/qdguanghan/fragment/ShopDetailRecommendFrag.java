/*
 * Fills a horizontal row with one inflated item per related content of the sale, rebuilding it
 * whenever setData runs or the views are created, whichever comes last. Each item sends focus up
 * to the page layout id and forwards both focus gain and loss to the listener. On click it starts
 * ShopDetailActivityV2 with the item's content id under the "contentid" extra.
 */
package com.zalveno.qdguanghan.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;
import com.zalveno.tvui.widget.FocusRelativeLayout.OnChildViewSelectedListener;
import com.zalveno.tvui.widget.RecyclingNetworkImageView;

import java.util.List;

/**
 * Row of the sale's related products under the legacy product detail. Moving up leaves for the
 * page layout; a selected item is reported to the listener; OK opens that product's detail.
 */
public class ShopDetailRecommendFrag extends BaseFragment {
  private LinearLayout listView;
  private GetSaleDetailData data;
  /**
   * NO_ID until set, which leaves upward focus to Android's default focus search.
   */
  private int pageLayoutId = View.NO_ID;
  private OnChildViewSelectedListener childViewSelectedListener;

  @Override
  protected int getLayoutId() {
    return R.layout.layout_shop_detail_recommend;
  }

  @Override
  protected void initViews(View rootView) {
    listView = (LinearLayout) rootView.findViewById(R.id.shop_detail_recommend_list);
    showData();
  }

  public void setData(GetSaleDetailData data) {
    this.data = data;
    showData();
  }

  public void setPageLayoutId(int id) {
    pageLayoutId = id;
    // Items already built get the new id here; items built later read the field in showData.
    if (listView != null) {
      for (int i = 0; i < listView.getChildCount(); i++) {
        listView.getChildAt(i).setNextFocusUpId(pageLayoutId);
      }
    }
  }

  public void setOnChildViewSelectedListener(OnChildViewSelectedListener listener) {
    childViewSelectedListener = listener;
  }

  /**
   * Id of the view that focus moving down from the page layout should reach.
   */
  public int getFocusTargetId() {
    return R.id.shop_detail_recommend_list;
  }

  private void showData() {
    // Does nothing until both the views and the data exist, which lets setData be called before or
    // after initViews.
    if (listView == null || data == null) {
      return;
    }
    // The row is emptied before the null check, so data with no related list clears any earlier
    // items.
    listView.removeAllViews();
    List<GetContentListData.Content> contents = data.getRelatedContents();
    if (contents == null) {
      return;
    }
    LayoutInflater inflater = LayoutInflater.from(listView.getContext());
    for (final GetContentListData.Content content : contents) {
      // Inflated without attaching so that the row's layout params apply; the item is added at the
      // end of the loop body.
      View item = inflater.inflate(R.layout.item_shop_detail_recommend, listView, false);
      ((TextView) item.findViewById(R.id.shop_detail_recommend_item_name)).setText(content.getName());
      ((RecyclingNetworkImageView) item.findViewById(R.id.shop_detail_recommend_item_img))
          .setImageUrl(content.getImageUrl());
      item.setNextFocusUpId(pageLayoutId);
      item.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (childViewSelectedListener != null) {
            childViewSelectedListener.onChildViewSelected(v, hasFocus);
          }
        }
      });
      item.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(v.getContext(), ShopDetailActivityV2.class);
          // content is captured per item, so each click opens its own product.
          intent.putExtra("contentid", content.getContentId());
          v.getContext().startActivity(intent);
        }
      });
      listView.addView(item);
    }
  }
}
