/*
 * Shows search results in a focusable grid and opens the item the user clicks. The host activity
 * must implement SearchOperator, which onAttach enforces. search hands a SearchDataManager and
 * keyword to doSearch, which hides the grid and then either shows the no-data hint or fills the
 * adapter. A click routes the item by its type string to the player, StartActivity,
 * ContentActivity or the shop detail screen, then saves a browsing-history record. The fragment is
 * also its own IAppBaseCallback through an AppBaseHandler created in onCreate and cancelled in
 * onDestroy; a successful response is treated as a play-url result tagged with its ResultContent.
 */
package com.zalveno.qdguanghan.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.Settings;
import com.zalveno.qdguanghan.activity.ContentActivity;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;
import com.zalveno.qdguanghan.activity.StartActivity;
import com.zalveno.qdguanghan.adapter.SearchResultGVAdapter;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.data.SearchDataManager;
import com.zalveno.qdguanghan.db.ResultContent;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.tools.xmpp.PlayUrlParcer;
import com.zalveno.tvui.widget.FocusGridView;

import java.util.List;

import net.wellenia.tools.OtherTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果界面
 */

public class SearchResultFrag extends Fragment implements IAppBaseCallback {
  private static final String TAG = "SearchResultFrag";

  // 响应接口
  public interface SearchOperator {
    /**
     * showNoData calls this with -1 whenever a search yields no results.
     */
    public void selectIndex(int index);
  }

  /**
   * Cleared at the start of each doSearch, and set to the keyword only when that search returns a
   * non-empty list.
   */
  private String currentKeyword = null;// 当前关键字
  private AppBaseHandler handler;// 处理网络请求
  private TextView noDataHint;
  private FocusGridView resultGrid;
  private SearchResultGVAdapter<ResultContent> adapter; // 搜索结果适配器//

  private SearchOperator operator;

  /**
   * Only updates currentKeyword through setCurrentKeyword; it neither reruns a search nor touches
   * the grid.
   */
  public void refresh() {

    setCurrentKeyword("222");
  }

  private void initViews(View contentView) {
    noDataHint = (TextView) contentView.findViewById(R.id.search_result_frag_nodata_hint_tv);
    resultGrid = (FocusGridView) contentView.findViewById(R.id.search_result_frag_fgv);
    // Must follow the grid lookup, since setupAdapter configures resultGrid directly.
    setupAdapter();
    setCurrentKeyword("222");// 当前关键字，即搜索的关键字
  }

  // 请求调用该节目的的url
  @Override
  public void onProtocolSucceed(IProtocol protocol) {
    // Any protocol that succeeds on this handler is expected to carry GetContentTVPlayUrlData and
    // a ResultContent tag; any other data or tag type fails the cast with a ClassCastException.
    final GetContentTVPlayUrlData data = (GetContentTVPlayUrlData) protocol.getData();
    final ResultContent detail = (ResultContent) ((Protocol) protocol).getTag();
    playContent(data, detail);
  }

  public void search(SearchDataManager dataManager, String keyword) {
    doSearch(dataManager, keyword);
  }

  public void requestResultFocus() {
    // A hidden grid, such as after an empty search, is left without focus.
    if (resultGrid.getVisibility() == View.VISIBLE) {
      resultGrid.requestFocus();
    }
  }

  // 请求调用该节目url错误
  @Override
  public void onProtocolFailed(IProtocol protocol) {
    // HTTP failures and protocol failures show the same long toast.
    Toast.makeText(getActivity(), R.string.data_error_tips, Toast.LENGTH_LONG).show();
  }

  @Override
  public void onHttpFailed(IProtocol protocol) {
    Toast.makeText(getActivity(), R.string.data_error_tips, Toast.LENGTH_LONG).show();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      operator = (SearchOperator) activity;
    } catch (ClassCastException e) {
      // Rethrown with the activity's name so a host activity that does not implement
      // SearchOperator fails fast at attach time.
      throw new ClassCastException(activity.toString() + " must implement SearchOperator");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // onCreate runs before onCreateView, so the handler exists before any view can trigger a
    // request.
    handler = new AppBaseHandler(this);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.layout_fragment_search_result, container, false);
    initViews(root);
    return root;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    handler.cancelAll();
  }

  /**
   * 播放媒体
   * 
   * @param result 媒体服务器获取的内容数据
   * @param detail 媒体内容对象
   */
  private void playContent(GetContentTVPlayUrlData result, ResultContent detail) {
    // A null result only shows the error toast and opens nothing.
    if (result == null) {
      Toast.makeText(getActivity(), R.string.data_error_tips, Toast.LENGTH_LONG).show();
      return;
    }
    // The detail JSON goes to PlayUrlParcer first; only when that returns false does the same
    // JSON, with the item's id, type and name, go to OtherTools.playContent.
    if (!PlayUrlParcer.handlePlayUrl(getActivity(), result.getDetailInfo().getJson().toString())) {
      OtherTools.playContent(getActivity(), detail.getContentId(), detail.getType(), detail.getName(),
          result.getDetailInfo().getJson().toString());
    }
  }


  private void setCurrentKeyword(String keyword) {
    // Assigns only when the value differs, which ends the same as assigning every time. Passing
    // null when the current value is "a" also assigns, because "a".equals(null) is false.
    if (currentKeyword == null || !currentKeyword.equals(keyword)) {
      currentKeyword = keyword;
    }
  }


  private void showResults(List<ResultContent> results) {
    // Null and an empty list both lead to the hint and to selectIndex(-1).
    if (results == null || results.isEmpty()) {
      showNoData();
    } else {
      noDataHint.setVisibility(View.GONE);
      // The items must be set before notifyDataSetChanged so the grid redraws with the new list.
      adapter.setItems(results);
      adapter.notifyDataSetChanged();
      resultGrid.setVisibility(View.VISIBLE);
      // API 19 上先取消可获焦，延时后恢复
      final int SDK = Build.VERSION.SDK_INT;
      // Only API level 19 takes this path; on other levels the grid stays focusable the whole
      // time.
      if (SDK == 19) {
        resultGrid.setFocusable(false);
        resultGrid.postDelayed(new Runnable() {
          @Override
          public void run() {
            resultGrid.setFocusable(true);
          }
        }, 500);
      }
    }
  }

  private void doSearch(SearchDataManager dataManager, String keyword) {
    // Resets the grid, focus and hint before the lookup so results from the previous keyword never
    // stay on screen.
    resultGrid.setVisibility(View.GONE);
    resultGrid.resetFocus();
    noDataHint.setVisibility(View.GONE);
    currentKeyword = null;
    // 重新获得焦点
    if (Config.getInstance().getChannelEnum() == ChannelEnum.CHANNEL_XSJ) {
      // Only the CHANNEL_XSJ channel switches the grid to manual search focus.
      resultGrid.setSearchFocusManually(true);
    }

    // The emptiness check and the displayed list both use the given keyword.
    if (dataManager.getResults(keyword) == null || dataManager.getResults(keyword).isEmpty()) {
      // showNoData also sends selectIndex(-1) to the host, and currentKeyword stays null.
      showNoData();
    } else {
      currentKeyword = keyword;
      showResults(dataManager.getResults(keyword));
    }
  }

  /**
   * 设置适配器
   */
  private void setupAdapter() {
    // One listener serves every cell; it finds its item through the view tag rather than the
    // position.
    final ResultOnclickListener resultOnclickListener = new ResultOnclickListener();// 事件监听器
    adapter = new SearchResultGVAdapter<ResultContent>();
    resultGrid.setAdapter(adapter);
    resultGrid.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
    resultGrid.setFocusMovingDuration(200);
    // Focused cells are drawn 12% larger, and the focus highlight takes 200 ms to move between
    // cells.
    resultGrid.setFocusScale(1.12f, 1.12f);
    // 构建每个子视图
    adapter.setItemViewFactory(new SearchResultGVAdapter.ItemViewFactory<ResultContent>() {
      @Override
      public View createItemView(int position, ResultContent resultContent, View recycledView,
          ViewGroup parent) {
        View rootView = recycledView;
        // Inflates only when there is no recycled view; a reused view is rebound completely below,
        // tag and listener included, so it never keeps a previous item.
        if (rootView == null) {
          rootView = getActivity().getLayoutInflater().inflate(R.layout.item_search_result, null);
        }

        // 设置绑定数据
        // 数据=更新layout上的数据
        LinearLayout layContent = (LinearLayout) rootView.findViewById(R.id.item_search_result);
        // The tag carries the item to ResultOnclickListener, which reads it back on click.
        layContent.setTag(resultContent);
        layContent.setOnClickListener(resultOnclickListener);
        // 名字
        TextView nameTv = (TextView) rootView.findViewById(R.id.item_search_result_name_tv);
        nameTv.setText(resultContent.getName());
        // 海报
        ImageView posterImg = (ImageView) rootView.findViewById(R.id.item_search_result_poster);
        // 加载海报
        Glide.with(rootView.getContext()).load(resultContent.getPosterUrl()).into(posterImg);
        // 价格
        TextView priceTv = (TextView) rootView.findViewById(R.id.item_search_result_price_tv);
        // The price is joined to the text as a float, so 12.5f shows as "￥12.5" and the default
        // 0.0f shows as "￥0.0".
        priceTv.setText("￥" + resultContent.getPrice());

        return rootView;
      }
    });
  }

  /**
   * 无数据
   */
  private void showNoData() {
    noDataHint.setVisibility(View.VISIBLE);
    // -1 tells the host that no result is selected.
    operator.selectIndex(-1);
  }

  /**
   * 点击事件
   */
  private class ResultOnclickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      ResultContent resultContent = (ResultContent) v.getTag();// 关联的内容标签

      // Each branch compares this string with String.valueOf of an enum constant, so the stored
      // type must match those names exactly. A null type matches nothing and reaches the final
      // else. MOVIE and TV open ContentActivity with the content id.
      String type = resultContent.getType();
      int jumptype = resultContent.getJumpType();

      // 表示直接进行播放
      if (String.valueOf(GetContentListData.Content.ContentType.VIDEO).equals(type)
          || String.valueOf(GetContentListData.Content.ContentType.SHOW).equals(type)
          || String.valueOf(GetContentListData.Content.ContentType.LIVE).equals(type)
          || String.valueOf(GetContentListData.Content.ContentType.LIVECHANNEL).equals(type)
          || String.valueOf(GetContentListData.Content.ContentType.NEWS).equals(type)) {

        // VIDEO, SHOW, LIVE, LIVECHANNEL and NEWS go straight to the player intent, with the type
        // converted back through fromString and the tag rate read from Settings.
        Intent playUrlIntent =
            PlayInfoFactory.getInstance().createIntent(getActivity(), resultContent.getContentId(),
                resultContent.getName(), GetContentListData.Content.ContentType.fromString(type), 0,
                new Settings(getActivity()).getTagRate(), 0, "", "", "");
        getActivity().startActivity(playUrlIntent);
      } else if (String.valueOf(GetContentListData.Content.ContentType.SUBMENU).equals(type)) {
        // 携带contentid打开StartActivity
        Intent intent = new Intent(getActivity(), StartActivity.class);
        JSONObject object = new JSONObject();
        try {
          // A JSONException is only printed; the intent is still started, carrying whatever the
          // object holds.
          object.put("contentid", resultContent.getContentId());
        } catch (JSONException e) {
          e.printStackTrace();
        }
        intent.putExtra("data", object.toString());
        startActivity(intent);
      } else if (String.valueOf(GetContentListData.Content.ContentType.MOVIE).equals(type)
          || String.valueOf(GetContentListData.Content.ContentType.TV).equals(type)) {
        // 表示进入系统剧集详情界面
        ContentActivity.launch(getActivity(), resultContent.getContentId());
      } else if (String.valueOf(GetContentListData.Content.ContentType.SHOP).equals(type)) {
        Intent playUrlIntent;
        // jumpType 1 always opens shop detail. Otherwise a non-empty playUrl goes to the player,
        // and the default "" opens shop detail: for example jumpType 0 with no play URL set shows
        // the detail screen.
        if (jumptype == 1) {
          playUrlIntent = new Intent();
          playUrlIntent.setClass(getActivity(), ShopDetailActivityV2.class);
          playUrlIntent.putExtra("contentid", resultContent.getContentId());
        } else {
          if (resultContent.getPlayUrl().length() > 0) {
            playUrlIntent =
                PlayInfoFactory.getInstance().createIntent(getActivity(),
                    resultContent.getContentId(), resultContent.getName(), GetContentListData.Content.ContentType.fromString(type),
                    0, new Settings(getActivity()).getTagRate(), 0, "", "", "");
          } else {
            playUrlIntent = new Intent();
            playUrlIntent.setClass(getActivity(), ShopDetailActivityV2.class);
            playUrlIntent.putExtra("contentid", resultContent.getContentId());
          }
        }
        getActivity().startActivity(playUrlIntent);
      } else {
        // Unknown types open nothing and show a short toast, but the history record below is still
        // saved.
        Log.w(TAG, "ResultOnclickListener 未处理类型： " + type);
        Toast.makeText(getActivity(), R.string.record_data_error, Toast.LENGTH_SHORT).show();
      }

      // 加入浏览记录
      HFRecordContent hfRescord = HFRecordContent.fromResult("history", resultContent);
      // History is written after every branch, including the unhandled one; when fromResult
      // returns null, nothing is saved.
      if (hfRescord != null) {
        HFRecordManager.saveRecord(getActivity(), hfRescord);
      }
    }
  }
}
