/*
 * Shows the recommendation part of the search screen. Once the activity exists, it sends a
 * GetHotWords request through an AppBaseHandler, and the callback passes the response to
 * showRecommendData. That method adds at most three recommendation views and a set of hot words,
 * then reveals the root layout if either part got content. The root starts GONE in initViews, so
 * isRootVisible and requestFocusIfVisible only see it after data has arrived. The listener the hot
 * words receive is whatever setClickListener stored by the time the response comes in, and
 * onDestroy cancels any request still pending.
 */
package com.zalveno.qdguanghan.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetHotWordsData;
import com.zalveno.appbase.prj.bmtv.protocol.GetHotWords;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.page.HotWordView;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.qdguanghan.ui.RowWrapLayout;
import com.zalveno.qdguanghan.ui.ViewIdGenerator;
import com.zalveno.tvui.widget.FocusLinearLayout;

import java.util.ArrayList;

/**
 * 搜索：推荐部分
 */
@SuppressWarnings("deprecation")
public class SearchRecommendFrag extends Fragment {

  //--------------------------------------------------------------------------
  // 常量和类型

  private static final int RECOMMEND_VIEW_MARGIN_LEFT = 10;
  /**
   * Left and right margins, in pixels, applied to each recommendation view.
   */
  private static final int RECOMMEND_VIEW_MARGIN_RIGHT = 20;
  /**
   * Upper limit on the number of recommendation views added, however long the returned list is.
   */
  private static final int RECOMMEND_VIEW_COUNT = 3;
  private final static String TAG = "SearchRecommendFrag";

  //--------------------------------------------------------------------------
  // 属性和字段

  /**
   * 热词点击监听对象
   */
  private View.OnClickListener clickListener;
  /**
   * 推荐内容根布局
   */
  private RelativeLayout rootLayout;
  /**
   * 推荐内容展示布局
   */
  private FocusLinearLayout contentLayout;
  /**
   * 热词展示布局
   */
  private HotWordView hotWordView;
  /**
   * The RowWrapLayout inside hotWordView; its child count and visibility decide whether hot words
   * count as shown.
   */
  private RowWrapLayout hotWordLayout;
  /**
   * 业务回调
   */
  private IAppBaseCallback callback = new IAppBaseCallback() {
    @Override
    public void onProtocolSucceed(IProtocol protocol) {
      // Only GetHotWords responses are handled; a success from any other protocol is ignored.
      if (protocol instanceof GetHotWords) {
        GetHotWordsData data = ((GetHotWords) protocol).getHotWordsData();
        showRecommendData(data);
      }
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
      // Both failure paths only log, so the root layout stays GONE and the screen shows no
      // recommendations.
      Log.w(TAG, "onProtocolFailed() 获取热词数据失败...");
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
      Log.w(TAG, "onHttpFailed() 获取热词数据失败...");
    }

  };
  /**
   * 框架Handler
   */
  private AppBaseHandler handler;

  //--------------------------------------------------------------------------
  // 方法: 实现父类/接口

  /**
   * 初始化
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // onCreateView runs before onActivityCreated, so the views the callback touches already exist
    // when the request goes out.
    handler = new AppBaseHandler(callback);
    // 获取推荐信息
    requestRecommend(handler);
  }


  /**
   * 创建视图，初始化View引用
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // 配置布局

    int layoutId = Config.getInstance().getChannelType() == 1 ? R.layout.layout_fragment_search_recommend1 : R.layout.layout_fragment_search_recommend;
    
    // Channel type 1 selects the alternate layout; either layout must contain every view id that
    // initViews looks up.
    View layout = inflater.inflate(layoutId, container, false);
    // 初始化View引用
    initViews(layout);
    return layout;
  }
  
  
  /**
   * 结束时取消请求
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels requests still in flight so their callbacks do not update this fragment's views
    // after it is gone.
    handler.cancelAll();
  }


  /*
   * 方法: 公共方法
   */

  /**
   * 设置点击响应监听者
   * 
   * @param listener
   */
  public void setClickListener(View.OnClickListener listener) {
    this.clickListener = listener;
  }

  /**
   * 推荐部分是否可见
   * 
   * @return true-可见， false-不可见
   */
  public boolean isRootVisible() {
    // Only VISIBLE counts; both INVISIBLE and GONE give false.
    return rootLayout.getVisibility() == View.VISIBLE;
  }

  /**
   * 如果框架可见，则请求焦点
   */
  public void requestFocusIfVisible() {
    // While the root is still hidden, for example before the hot-word response arrives, the call
    // only logs.
    if (rootLayout.getVisibility() == View.VISIBLE) {
      rootLayout.requestFocus();
    } else {
      Log.w(TAG, " no one can hold the focus");
    }
  }

  /**
   * 方法: 私有方法
   */

  /**
   * 业务：获取推荐
   */
  private void requestRecommend(Handler handler) {
    //获取热词
    if(getActivity()!=null){
      // With no attached activity nothing is sent, and the recommendation area stays hidden.
      new GetHotWords(getActivity(), Config.getInstance()).send(handler);
    }
  }

  /**
   * 初始化View引用对象
   * 
   * @param parent
   */
  private void initViews(View parent) {
    // 根部局
    rootLayout = (RelativeLayout) parent.findViewById(R.id.frag_search_recommend_focusRel);
    // Hidden until showRecommendData finds at least one part with content.
    rootLayout.setVisibility(View.GONE);
    // 推荐内容布局
    contentLayout =
        (FocusLinearLayout) parent.findViewById(R.id.search_recommend_frag_content_linLay);

    contentLayout.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
    // The focused recommendation is drawn 15% larger on both axes.
    contentLayout.setFocusScale(1.15f, 1.15f);
    // 热词展示布局
    hotWordView = (HotWordView) parent.findViewById(R.id.search_recommend_frag_hotword_wrap);
    // 热词子布局，用于操作子View
    hotWordLayout = hotWordView.getRowWrapLayout();
  }

  /**
   * 展示推荐数据
   * 
   * @param data 媒体服务器返回的推荐数据
   */
  private void showRecommendData(GetHotWordsData data) {
    // A null response leaves every layout as it was, including the hidden root.
    if (data == null) {
      Log.w(TAG, "initRecommendData() data is null");
      return;
    }
    ArrayList<GetContentListData.Content> recommends = data.getRecommendList();
    String[] hotWords = data.getHotWords();
    // Both parts run first because each one sets its own layout's visibility, and the check below
    // reads those results.
    showRecommendImages(recommends);
    showHotWords(hotWords);

    // 判断热词以及推荐图片是否都有数据，有则展示父布局
    if (contentLayout.getVisibility() == View.VISIBLE || hotWordLayout.getVisibility() == View.VISIBLE) {
      // The root is only ever made visible here; nothing in this class hides it again.
      rootLayout.setVisibility(View.VISIBLE);
    }

  }

  /**
   * 展示推荐图片
   * 
   * @param recommends
   */
  private void showRecommendImages(ArrayList<GetContentListData.Content> recommends) {
    if (recommends == null) {
      Log.d(TAG, "initRecommendImg() recommends is null");
      return;
    }


    // An empty list leaves contentLayout in whatever visibility the layout file gives it.
    if (recommends.isEmpty()) {
      Log.d(TAG, "initRecommendImg() recommends isEmpty");
      return;
    }

    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // One params object is shared by every added view, so all of them get the same margins.
    params.setMargins(RECOMMEND_VIEW_MARGIN_LEFT, 0, RECOMMEND_VIEW_MARGIN_RIGHT, 0);

    int recommendSize = recommends.size();
    // Stops at whichever limit comes first: a list of 5 gives indices 0 to 2, and a list of 2
    // gives indices 0 and 1.
    for (int i = 0; i < recommendSize && i < RECOMMEND_VIEW_COUNT; i++) {
      GetContentListData.Content content = recommends.get(i);
      // 1. 生成View
      if (getActivity() == null) {
        // Activity 销毁后，数据才返回
        break;
      }

      // 2. 添加View到布局中
      PageItemFactory itemFactory = PageItemFactory.getInstance();
      // 搜索界面焦点定制
      itemFactory.setSearchPending(true);
      // The factory is a shared instance, and the search focus flag is set on it before each item
      // is created.
      View recommendView = itemFactory.createItem(content, getActivity()).getView(1, null);

      // A generated id is needed so the view can name itself as its own right-hand focus target
      // below.
      recommendView.setId(ViewIdGenerator.generateViewId());
      // 首尾焦点定位
      if (i == (recommendSize - 1) || i == RECOMMEND_VIEW_COUNT - 1) {
        // Marks the last view added. With 5 items i reaches 2 and matches the second test; with 2
        // items i reaches 1 and matches the first. Pointing right focus at itself keeps focus from
        // moving right past the row.
        recommendView.setNextFocusRightId(recommendView.getId());
      }
      contentLayout.addView(recommendView, params);
    }

    // If the activity was already gone on the first pass, no views were added and the layout keeps
    // its visibility.
    if (contentLayout.getChildCount() > 0) {
      contentLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 展示热词
   * 
   * @param hotWordArr
   */
  private void showHotWords(String[] hotWordArr) {
    if (hotWordArr == null) {
      Log.w(TAG, "initHotword() hotWordArr is null");
      return;
    }


    // An empty array is treated like null: nothing is shown and the hot-word layout keeps its
    // visibility.
    if (hotWordArr.length <= 0) {
      Log.w(TAG, "initHotword() hotWordArr is empty");
      return;
    }

    // A response that arrives after the activity is destroyed is dropped here.
    if (getActivity() == null) {
      // Activity 销毁后，数据才返回
      Log.w(TAG, "initHotword() activity is exit");
      return;
    }

    hotWordView.setHotWords(hotWordArr, clickListener);
    // Hot words are marked visible only if setHotWords actually produced child views.
    if (hotWordLayout.getChildCount() > 0) {
      hotWordLayout.setVisibility(View.VISIBLE);
      hotWordView.setVisibility(View.VISIBLE);
    }
  }


}
