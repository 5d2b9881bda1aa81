/*
 * Shows the viewing-history records as a focusable grid and lets the user delete them all at once.
 * onCreate builds the views a single time through initViews, which wires the back button, the grid
 * adapter and the delete button. onResume calls loadRecords every time the screen comes back, so
 * the grid is reloaded from HFRecordManager rather than kept from the last visit. The records list
 * is shared by loadRecords, the item view factory and the clear handler, and after a load or clear
 * exactly one of the delete button and the empty-state view is visible. A play-URL response is
 * first offered to PlayUrlParcer and otherwise played through OtherTools.playContent.
 */
package com.zalveno.qdguanghan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zalveno.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.wellenia.tools.OtherTools;

public class HistoryActivity extends ActivityBase implements IAppBaseCallback {
    private TextView deleteButton;
    private List<HFRecordContent> records = null;
    private FocusGridView gridView = null;
    private SearchResultGVAdapter<HFRecordContent> adapter = null;
    private RelativeLayout noContentView;
    /**
     * Applied to the type label of every item. Nothing in this class changes it, so the type text
     * is filled in but stays invisible.
     */
    private int hiddenVisibility = View.INVISIBLE;

    /**
     * Formats a millisecond timestamp with the pattern year-month-day-hour:minute, using Chinese
     * unit characters. It then inserts the weekday text from AppUtils.getWeek right after the day
     * character. For example, a time on the 5th at 14:30 becomes the date text ending in "05日",
     * followed by the weekday, followed by "14:30". Both the Calendar and the formatter use the
     * device's default time zone.
     */
    private String formatTime(long t) {

        String weekStr = AppUtils.getWeek(new Date(t));

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(t);

        int year = cal.get(Calendar.YEAR);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
        String str = sdf.format(new Date(t));
        StringBuilder sb = new StringBuilder(str);
        // The pattern contains 日 exactly once, so indexOf always finds it and the weekday lands
        // between the date and the time.
        int index = sb.indexOf("日");
        sb.insert(index + 1, weekStr);
        return sb.toString();
    }

    /**
     * Shows a dialog with OK and cancel buttons and the given message resource. Cancel only
     * dismisses the dialog. OK dismisses it and then calls the supplied listener with a null view,
     * so the listener must not use its argument. Nothing is shown when the activity is already
     * finishing, because a dialog cannot be attached to a window that is going away.
     */
    private void showClearDialog(int msgId, final View.OnClickListener ok) {
        if (isFinishing())
            return;
        View dialogView = View.inflate(this, R.layout.view_dialog, null);
        String msg = getResources().getString(msgId);
        new CustomDialog.Builder(this)
                .setLayout(R.layout.normal_view_dialog)
                .setStyle(0)
                .setContentView(dialogView)
                .setMessage(msg)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (ok != null) {
                            ok.onClick(null);
                        }
                    }
                })
                .create().show();
    }

    /**
     * Must run after setContentView. The button with id btn_hf_clear works as a back button: it
     * returns RESULT_OK to the caller with the boolean extra "main" set to true, then finishes.
     */
    private void initViews() {
        noContentView = (RelativeLayout) findViewById(R.id.history_no_content);
        gridView = ((FocusGridView) findViewById(R.id.history_content));
        Button btnHFBack = (Button) findViewById(R.id.btn_hf_clear);
        btnHFBack.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("main", true);
            setResult(RESULT_OK, intent);
            finish();
        });
        initGrid();
        bindDeleteButton();
    }

    /**
     * Clearing updates the in-memory list and the store together. The list is emptied,
     * history-type records are deleted through HFRecordManager, and the adapter is refreshed so
     * the grid empties before the empty-state view appears. If records is still null because
     * loadRecords has not run yet, confirming does nothing.
     */
    private void bindDeleteButton() {
        deleteButton = ((TextView) findViewById(R.id.history_delete));
        deleteButton.setFocusable(true);
        deleteButton.setOnClickListener(view -> {
            showClearDialog(R.string.hf_clear_hint_history, view1 -> {
                if (records != null) {
                    records.clear();
                    HFRecordManager.deleteByType(getBaseContext(), "history");
                    adapter.setItems(records);
                    adapter.notifyDataSetChanged();
                    deleteButton.setVisibility(View.INVISIBLE);
                    noContentView.setVisibility(View.VISIBLE);
                }
            });
        });
    }

    /**
     * Each item is full width with a fixed height taken from the d_80dp dimension. A recycled
     * convertView keeps its layout params, so only new views get them. Every text, the tag and the
     * click listener are bound again on every call, because the grid reuses views.
     */
    private void initGrid() {
        int height = getResources().getDimensionPixelSize(R.dimen.d_80dp);
        adapter = new SearchResultGVAdapter<>();
        adapter.setItemViewFactory((position, item, convertView, parent) -> {
            View view = convertView;
            HFRecordContent record = item;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.layout_hf_record_item, null);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, height);
                view.setLayoutParams(lp);
            }
            ((TextView) view.findViewById(R.id.hf_record_item_content))
                    .setText(record.getName());
            ((TextView) view.findViewById(R.id.hf_record_item_type))
                    .setVisibility(hiddenVisibility);
            ((TextView) view.findViewById(R.id.hf_record_item_type))
                    .setText(record.getTypeText());
            ((TextView) view.findViewById(R.id.hf_record_item_time))
                    .setText(formatTime(record.getDateModified()));
            // The inner hf_record_item_layout is the click target. Its tag carries the record,
            // which itemClickListener reads back.
            LinearLayout content = (LinearLayout) view.findViewById(R.id.hf_record_item_layout);
            content.setTag(item);
            content.setOnClickListener(itemClickListener);
            return view;
        });

        gridView.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
        gridView.setFocusMovingDuration(200);
        gridView.setAdapter(adapter);
        // The focus zoom is set only on KitKat and later, and only when AppUtils.isChinaMobile
        // returns false. Otherwise the grid keeps its default focus scale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && !AppUtils.isChinaMobile()) {
            gridView.setFocusScale(1.06f, 1.04f);
        }
    }

    /**
     * Queries history-type records, with an empty string as the third argument. A null or empty
     * result is still passed to the adapter, so items shown earlier disappear. When there are
     * records, the grid's focus request is posted with a 200 ms delay instead of being made at
     * once.
     */
    private void loadRecords() {
        records = HFRecordManager.queryRecords(getBaseContext(), "history", "");
        if (records == null || records.isEmpty()) {
            deleteButton.setVisibility(View.INVISIBLE);
            noContentView.setVisibility(View.VISIBLE);
            adapter.setItems(records);
            adapter.notifyDataSetChanged();
            return;
        }
        deleteButton.setVisibility(View.VISIBLE);
        noContentView.setVisibility(View.INVISIBLE);
        adapter.setItems(records);
        adapter.notifyDataSetChanged();
        gridView.postDelayed(() -> gridView.requestFocus(), 200);
    }

    /**
     * Takes the record stored in the clicked layout's tag by initGrid and lets the record open
     * itself using the view's context.
     */
    private View.OnClickListener itemClickListener = view -> {
        HFRecordContent item = (HFRecordContent) view.getTag();
        item.open(view.getContext());
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadRecords();
    }

    /**
     * Acts only on GetContentTVPlayUrl responses, and the cast expects the protocol's tag to be
     * the HFRecordContent to play. Null data shows the data-error toast. Otherwise the play URL
     * goes to PlayUrlParcer.handlePlayUrl first. When that returns false, OtherTools.playContent
     * plays it with the record's id, its index as a string, its name and the URL.
     */
    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if (protocol instanceof GetContentTVPlayUrl) {
            GetContentTVPlayUrlData csd = (GetContentTVPlayUrlData) protocol
                    .getData();
            if (csd == null) {
                Toast.makeText(getBaseContext(), R.string.data_error_tips,
                        Toast.LENGTH_LONG).show();
                return;
            }

            HFRecordContent record = ((HFRecordContent) ((GetContentTVPlayUrl) protocol).getTag());
            boolean startDolebo = PlayUrlParcer.handlePlayUrl(getBaseContext(), csd.getDetailInfo().getPlayUrl()
                    .toString());
            if (!startDolebo) {
                OtherTools.playContent(getBaseContext(), record.getContentId(), String.valueOf(record.getContentIndex()),
                        record.getName(), csd.getDetailInfo().getPlayUrl()
                                .toString());
            }
        }
    }

    /**
     * HTTP failures and protocol failures show the same long data-error toast.
     */
    @Override
    public void onHttpFailed(IProtocol protocol) {
        Toast.makeText(getBaseContext(), R.string.data_error_tips,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        Toast.makeText(getBaseContext(), R.string.data_error_tips,
                Toast.LENGTH_LONG).show();
    }

    @Override
    protected String getPageName() {
        return "HistoryActivity";
    }
}
