/*
 * Inflates the gallery overlay into itself and sets up a horizontal RecyclerView inside a list
 * panel that starts hidden. The caller sets the HDGalleryAdapter, then moves the selection with
 * setSelectedPosition and toggles the panel and the progress view. Both setSelectedPosition and
 * setListLayoutVisible route focus through the adapter's focus position, so neither has any effect
 * until an adapter is set.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.adapter.HDGalleryAdapter;

/**
 * Overlay of the HD gallery drawn above the cocos slideshow: a horizontal thumbnail list along the
 * bottom (shown with DOWN, hidden with BACK) and a loading indicator.
 */
public class HDGalleryLayout extends FrameLayout {
    private View listLayout;
    private RecyclerView listView;
    private View progressView;
    private HDGalleryAdapter adapter;
    private LinearLayoutManager layoutManager;

    public HDGalleryLayout(Context context) {
        super(context);
        init(context);
    }

    public HDGalleryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_hd_gallery, this, true);
        listLayout = findViewById(R.id.hd_gallery_list_layout);
        listView = (RecyclerView) findViewById(R.id.hd_gallery_list);
        progressView = findViewById(R.id.hd_gallery_progress);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true);
        // INVISIBLE rather than GONE keeps the list measured and laid out, so the
        // listView.getWidth() used for the scroll offset is known before the panel is first shown.
        listLayout.setVisibility(View.INVISIBLE);
    }

    public void setAdapter(HDGalleryAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    /**
     * Scrolls the thumbnail to the given item and marks it as the one to focus.
     */
    public void setSelectedPosition(int position) {
        // Without an adapter, or for a position outside 0..itemCount-1 (which is every position
        // when the list is empty), the call is ignored and the focus position stays as it was.
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        adapter.setFocusPosition(position);
        // The offset puts the item's leading edge at the middle of the list: with a list 1280 px
        // wide, the item starts 640 px from the left.
        layoutManager.scrollToPositionWithOffset(position, listView.getWidth() / 2);
        // While the panel is hidden, only the focus position is recorded; the focus itself follows
        // when setListLayoutVisible shows the panel.
        if (isListLayoutVisible()) {
            View view = adapter.getViewAt(position);
            if (view != null) {
                view.requestFocus();
            }
        }
    }

    public boolean isListLayoutVisible() {
        return listLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The item at the adapter's focus position takes the focus before the list shows, so showing
     * it does not hand the focus to its first item (whose selection would move the position).
     */
    public void setListLayoutVisible(int visibility) {
        if (visibility == View.VISIBLE && adapter != null) {
            adapter.restoreFocus();
        }
        listLayout.setVisibility(visibility);
    }

    public void setProgressVisiable(int visibility) {
        progressView.setVisibility(visibility);
    }

    public RecyclerView getListView() {
        return listView;
    }
}
