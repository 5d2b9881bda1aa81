/*
 * Shows a horizontally scrolling row of recommended content items on a focus-driven layout.
 * onCreate sets up the list and scroll views, then requests the recommendation list through
 * GetRecommendList. The reply comes back to this activity's protocol callbacks through the
 * AppBaseHandler built around it. On success each entry becomes a RecommendItemView and the first
 * item is selected, and later selection changes scroll the row so the focused item stays in view.
 */
package com.zalveno.qdguanghan.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetRecommendListData;
import com.zalveno.appbase.prj.bmtv.protocol.GetRecommendList;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.ui.RecommendItemView;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.widget.FocusLinearLayout;

public class RecommendActivity extends ActivityBase implements IAppBaseCallback, OnChildViewSelectedListener {

    private AppBaseHandler handler;
    private GetRecommendList recommendProtocol;
    private FocusLinearLayout recommendList;
    private GetRecommendListData recommendData;
    private HorizontalScrollView scrollView;



    /**
     * Must run before the request is sent, so recommendList and scrollView exist when
     * onProtocolSucceed renders the reply. The scroll view stays unfocusable but lets focus reach
     * its descendants, so focus lands on the list items and moves between them with a 100 ms
     * highlight animation.
     */
    private void initRecommendList() {
        recommendList = (FocusLinearLayout) findViewById(R.id.recommendList);
        recommendList.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
        recommendList.setFocusMovingDuration(100);
        recommendList.setFocusable(true);
        recommendList.setOnChildViewSelectedListener(this);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        scrollView.setFocusable(false);
        scrollView.setFocusableInTouchMode(false);
    }
   

    /**
     * Joins the seven content types with commas and no trailing comma, in the order VIDEO, URL,
     * PIC, SHOP, AD, LIVE, SUBMENU, and sends them as the filter. The reply arrives later through
     * handler.
     */
    private void requestRecommendList() {
        String type = "";
        type += GetContentListData.Content.ContentType.VIDEO;
        type += ",";
        type += GetContentListData.Content.ContentType.URL;
        type += ",";
        type += GetContentListData.Content.ContentType.PIC;
        type += ",";
        type += GetContentListData.Content.ContentType.SHOP;
        type += ",";
        type += GetContentListData.Content.ContentType.AD;
        type += ",";
        type += GetContentListData.Content.ContentType.LIVE;
        type += ",";
        type += GetContentListData.Content.ContentType.SUBMENU;
        recommendProtocol.setContentType(type)
                .execute(handler);
    }

    private void showRecommendList() {
        // Clearing first keeps a second successful reply from appending a duplicate set of items.
        recommendList.removeAllViews();

        for (GetContentListData.Content c : recommendData.getRecommendList()) {
            RecommendItemView r = new RecommendItemView(this);
            r.setData(c);
            int width = getResources().getDimensionPixelSize(R.dimen.d_213dp);
            int space = getResources().getDimensionPixelSize(R.dimen.d_15dp);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            // Each item gets 15dp on both sides, so neighbours end up 30dp apart.
            params.leftMargin = space;
            params.rightMargin = space;
            r.setLayoutParams(params);
            recommendList.addView(r);
        }

        recommendList.requestFocus();
        recommendList.setSelectedViewIndex(0);
    }

    @Override
    protected String getPageName() {
        return "RecommendActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);

        handler = new AppBaseHandler(this);
        recommendProtocol = new GetRecommendList(this, Config.getInstance());

        initRecommendList();
        requestRecommendList();
    }

    @Override
    public void onChildViewSelected(View view, boolean selected) {
        // The selection change is passed on to the item itself when it implements the listener.
        if (view instanceof OnChildViewSelectedListener) {
            ((OnChildViewSelectedListener) view).onChildViewSelected(view, selected);
        }
        if (selected) {
            // keep the selected item at least 100px away from the visible edges
            int roleLeft = view.getLeft() - scrollView.getScrollX();
            int roleRight = scrollView.getWidth() - (view.getRight() - scrollView.getScrollX());
            // roleLeft and roleRight are the gaps from the item to the visible left and right
            // edges. With width 1000 and scrollX 0, an item spanning 700..950 has roleRight 50, so
            // the else branch scrolls to 600 and its left edge sits 100px from the visible left.
            // When roleLeft is under 100, the target instead puts the item's right edge 100px
            // inside the visible right edge.
            if (roleLeft < 100) {
                scrollView.smoothScrollTo(view.getRight() + 100 - scrollView.getWidth(), 0);
            } else if (roleRight < 100) {
                scrollView.smoothScrollTo(view.getLeft() - 100, 0);
            }
        }
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if (protocol instanceof GetRecommendList) {
            recommendData = (GetRecommendListData) protocol.getData();
            showRecommendList();
        }
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        if (protocol instanceof GetRecommendList) {
            Toast.makeText(this, R.string.normal_data_error_tips, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        // Unlike the other two callbacks, this does not check the protocol type, so any HTTP
        // failure reported through handler shows the network toast.
        Toast.makeText(this, R.string.network_error_tips, Toast.LENGTH_SHORT).show();
    }


}
