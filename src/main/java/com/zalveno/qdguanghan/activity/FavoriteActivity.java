/*
 * Shows the user's favorite records in a focusable grid and lets them open one, clear them all
 * after confirming, or return to the main screen. onCreate builds the views and adapter once. Each
 * onResume reloads the "favorite" records from HFRecordManager and switches between the grid with
 * its delete button and the empty-state layout. Both the delete handler and loadRecords read and
 * replace the shared records list, and both depend on initViews having run first. When a
 * GetContentTVPlayUrl response arrives, its play URL goes to PlayUrlParcer, and
 * OtherTools.playContent is used if that declines it.
 */
package com.zalveno.qdguanghan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.adapter.SearchResultGVAdapter;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.tools.xmpp.PlayUrlParcer;
import com.zalveno.tvui.CustomDialog;
import com.zalveno.tvui.widget.FocusGridView;

import java.util.List;

import net.wellenia.tools.OtherTools;

/**
 * 用于显示收藏的内容项。
 */

public class FavoriteActivity extends ActivityBase implements IAppBaseCallback {


    /** 收藏的内容一览 */
    private List<HFRecordContent> records = null;
    /** Grid Veiw 对象 */
    private FocusGridView gridView = null;
    /** Adapter 对象 */
    private SearchResultGVAdapter<HFRecordContent> adapter = null;
    /** Delete 按钮 */
    private TextView deleteButton;
    /** 无内容时在画面显示的画像(Logo) */
    private RelativeLayout noContentLayout;

    @Override
    protected String getPageName() {
        return "FavoriteActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there looks inside
        // it.
        setContentView(R.layout.activity_favorite);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 画面恢复时,读取记录
        loadRecords();
    }

    // ---------------模态窗口显示内容项---------------------
    private void showConfirmDialog(int msg, final View.OnClickListener listener) {
        // No dialog is built for a window that is already going away.
        if (isFinishing()) {
            return;
        }
        // msg is a string resource id. Cancel only dismisses. OK dismisses and then calls the
        // listener with a null View, so listeners passed here must not use their argument.
        new CustomDialog.Builder(this).setLayout(R.layout.normal_view_dialog).setStyle(0)
                .setContentView(View.inflate(this, R.layout.view_dialog, null)).setMessage(getResources().getString(msg))
                .setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> dialog.dismiss())
                .setPositiveButton(R.string.ok, (DialogInterface dialog, int which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(null);
                    }
                }).create().show();
    }

    /**
     * 初始化资源 实例化GridView、无内容时的画像、2个按钮(添加到主页、删除按钮)
     */
    private void initViews() {
        noContentLayout = (RelativeLayout) findViewById(R.id.favorite_no_content);
        gridView = (FocusGridView) findViewById(R.id.favorite_content);
        Button bthHome = (Button) findViewById(R.id.btn_hf_clear);
        bthHome.setOnClickListener(view -> {
            // Home button的手动事件监听器
            Intent intent = new Intent();
            // The caller receives RESULT_OK with the boolean extra "main" set to true, and this
            // screen closes.
            intent.putExtra("main", true);
            setResult(RESULT_OK, intent);
            finish();
        });
        // 初始化Delete 按钮
        initDeleteButton();
        // 初始化Grid View
        initGridView();
    }

    /**
     * 设置delete button的事件响应函数，在delete button被点击时删除所有收藏
     */
    private void initDeleteButton() {
        deleteButton = (TextView) findViewById(R.id.favorite_delete);
        // Clearing happens only after the user presses OK in the confirmation dialog.
        deleteButton.setOnClickListener(arg0 -> showConfirmDialog(R.string.hf_clear_hint_favorite, (v) -> {
            // If no list was loaded, nothing is cleared, neither the grid nor the stored records.
            if (records != null) {
                records.clear();
                // The in-memory list and the stored favorites are both emptied. The UI then
                // switches to the same empty state that loadRecords uses when the query finds
                // nothing.
                HFRecordManager.deleteByType(getBaseContext(), "favorite");
                adapter.setItems(records);
                adapter.notifyDataSetChanged();
                deleteButton.setVisibility(View.INVISIBLE);
                noContentLayout.setVisibility(View.VISIBLE);
            }
        }));
    }

    /**
     * 初始化Grid View及其Adapter
     */
    private void initGridView() {
        adapter = new SearchResultGVAdapter<>();
        // Each cell is built here. A recycled convertView is reused, and hf_record_favorite is
        // inflated only when none is given.
        adapter.setItemViewFactory((position, item, convertView, parent) -> {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.hf_record_favorite, null);
            }
            TextView contentName = (TextView) convertView.findViewById(R.id.item_favorite_content);
            // 内容项绑定点击事件
            contentName.setTag(item);
            // The record is stored as the tag of the name view and of the background area, and
            // itemClickListener reads it back from whichever was clicked.
            contentName.setOnClickListener(itemClickListener);
            contentName.setText(item.getName());
            // 整个背景区域绑定点击事件
            RelativeLayout logo = (RelativeLayout) convertView.findViewById(R.id.rl_favo);
            // The tag is set on both the background area and the name view, so clicks on either
            // reach the listener with the record.
            logo.setTag(item);
            logo.setOnClickListener(itemClickListener);
            TextView price = (TextView) convertView.findViewById(R.id.item_favorite_price);
            // The price stays hidden for VIDEO, LIVE and LIVECHANNEL records and is shown for
            // every other content type.
            switch (item.getContentType()) {
                case VIDEO:
                case LIVE:
                case LIVECHANNEL:
                    price.setVisibility(View.GONE);
                    break;
                default:
                    price.setVisibility(View.VISIBLE);
                    break;
            }
            // A non-empty price text gets a ¥ prefix, so "12" becomes "¥12". Otherwise the numeric
            // price is formatted to two decimals, so 3.5 becomes "¥3.50".
            String priceText = item.getPriceText();
            if (!TextUtils.isEmpty(priceText)) {
                priceText = "\u00A5" + priceText;
            } else {
                priceText = String.format("\u00A5%.2f", item.getPrice());
            }
            price.setText(priceText);
            RequestManager glideRequest;
            ImageView image = (ImageView) convertView.findViewById(R.id.item_favorite_img);
            ImageView mark = (ImageView) convertView.findViewById(R.id.playlogo);
            // The play mark icon is turned on only when the record has a non-empty play mark.
            if (!TextUtils.isEmpty(item.getPlayMark())) {
                mark.setVisibility(View.VISIBLE);
            }
            // 取得图像
            if (!TextUtils.isEmpty(item.getPosterUrl())) {
                glideRequest = Glide.with(getBaseContext());
                glideRequest.load(item.getPosterUrl()).into(image);
            } else if (!TextUtils.isEmpty(item.getIconUrl())) {
                glideRequest = Glide.with(getBaseContext());
                glideRequest.load(item.getIconUrl()).into(image);
            } else if (!TextUtils.isEmpty(item.getBackgroundUrl())) {
                glideRequest = Glide.with(getBaseContext());
                glideRequest.load(item.getBackgroundUrl()).into(image);
            }
            return convertView;
        });
        // Focus moves with a highlight drawable, a 200 ms animation and a 1.1x scale of the
        // focused cell.
        gridView.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
        gridView.setFocusMovingDuration(200);
        gridView.setAdapter(adapter);
        gridView.setFocusScale(1.1f, 1.1f);
    }

    /**
     * 加载数据的方法。目前用于显示收藏内容一览
     */
    private void loadRecords() {
        // 1.取得收藏记录
        records = HFRecordManager.queryRecords(getBaseContext(), "favorite", "");
        // 2.判断取得的记录是否为空
        if (records == null || records.isEmpty()) {
            // 2.1 为空则使Delete按钮不可见、显示无内容时画像，并清空Grid
            deleteButton.setVisibility(View.INVISIBLE);
            noContentLayout.setVisibility(View.VISIBLE);
            // The adapter is still given the (empty or null) result, so items from an earlier load
            // disappear from the grid.
            adapter.setItems(records);
            adapter.notifyDataSetChanged();
            return;
        } else {
            // 2.2 否则，删除按钮可见、显示无内容时画像不可见
            deleteButton.setVisibility(View.VISIBLE);
            noContentLayout.setVisibility(View.INVISIBLE);
            adapter.setItems(records);
            adapter.notifyDataSetChanged();
            // The focus request is posted with a 200 ms delay rather than made at once, giving the
            // grid time to lay out the new items first.
            gridView.postDelayed(() -> gridView.requestFocus(), 200);
        }
    }

    /**
     * 当项图被点击时的处理动作
     */
    private final View.OnClickListener itemClickListener = view -> {
        // 1.取得点击项目对应的HFRecordContent对象
        HFRecordContent record = (HFRecordContent) view.getTag();
        // 2.打开该记录对应的内容
        record.open(view.getContext());
    };

    // ---------------------服务器事件监听器实装-------------------------------
    @Override
    public void onProtocolSucceed(IProtocol waResponse) {
        // Responses of any other protocol type are ignored.
        if (waResponse instanceof GetContentTVPlayUrl) {
            GetContentTVPlayUrlData data = (GetContentTVPlayUrlData) waResponse.getData();
            if (data == null) {
                Toast.makeText(getBaseContext(), R.string.data_error_tips, Toast.LENGTH_LONG).show();
                return;
            }
            // 2.取得请求时保存的HFRRecordContent对象
            HFRecordContent content = (HFRecordContent) ((GetContentTVPlayUrl) waResponse).getTag();
            // 3.根据内容项的类型显示相应视频的画面
            if (!PlayUrlParcer.handlePlayUrl(getBaseContext(), data.getDetailInfo().getPlayUrl().toString())) {
                OtherTools.playContent(getBaseContext(), content.getContentId(), String.valueOf(content.getContentType()), content.getName(), data
                        .getDetailInfo().getPlayUrl().toString());
            }
        }
    }

    @Override
    public void onProtocolFailed(IProtocol waResponse) {
        // Protocol failures and HTTP failures show the same long toast.
        Toast.makeText(getBaseContext(), R.string.data_error_tips, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onHttpFailed(IProtocol waResponse) {
        Toast.makeText(getBaseContext(), R.string.data_error_tips, Toast.LENGTH_LONG).show();
    }
}
