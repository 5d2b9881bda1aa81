/*
 * Thin layer over CategoryRecyclerView that exposes its own listener interfaces and method names
 * and adapts each onto the parent's, so callers never handle the parent types directly.
 * ShoppingAdapter reuses the parent adapter's item types and loading, turns off its footer and
 * gives position 0 its own view type. It binds cells as FlashSaleItemView, with a buy prompt tied
 * to the parent's state field.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;

/**
 * Product grid of one flash-sale time slot: the category grid with flash-sale cells (the first,
 * wide one spanning two columns); the buy prompt shows on the selected cell while the slot is on
 * sale (state 1).
 */
public class LimitedShoppingRecyclerView extends CategoryRecyclerView {
    public static final int ITEM_WIDTH = 230;
    public static final int ITEM_HEIGHT = 320;
    public static final int ITEM_PADDING = 4;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, GetContentListData.Content data);
    }

    public interface OnPageProcess {
        boolean canLoadMore();

        void loadMore();
    }

    public LimitedShoppingRecyclerView(Context context) {
        super(context);
    }

    public LimitedShoppingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitedShoppingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        // The method reference adapts the local listener to the parent's interface, with the cast
        // fixing the target type; passing null removes the parent's listener.
        super.setOnItemClickListener(listener == null ? null
                : (CategoryRecyclerView.OnItemClickListener) listener::onItemClick);
    }

    public void setOnPageProcess(final OnPageProcess pageProcess) {
        if (pageProcess == null) {
            // With null, the parent's page callback is cleared rather than wrapped.
            super.setOnPageProcess((CategoryRecyclerView.OnPageProcess) null);
            return;
        }
        super.setOnPageProcess(new CategoryRecyclerView.OnPageProcess() {
            @Override
            public boolean canLoadMore() {
                return pageProcess.canLoadMore();
            }

            @Override
            public void loadNextPage() {
                pageProcess.loadMore();
            }
        });
    }

    /** Duration for a smooth scroll of dx pixels; 0 or less keeps the default. */
    public int getScrollDuration(int dx) {
        return calculateScrollTime(dx);
    }

    public void notifyDataLoaded() {
        notifyDataChanged();
    }

    /**
     * Redraws the focus frame for the given selected cell; null (no focus) just clears it.
     */
    public void updateFocusHighlight(View view) {
        // Only a direct child that is not already selected becomes the selected view; in every
        // case the view is invalidated so the frame is redrawn.
        if (view != null && view.getParent() == this && view != getSelectView()) {
            setSelectedView(view);
        }
        invalidate();
    }

    public void setSelectedViewIndex(int index) {
        setSelectedPosition(index);
    }

    public static class ShoppingAdapter extends CategoryRecyclerView.ShoppingAdapter {
        private static final int TYPE_WIDE = 2;

        public ShoppingAdapter(Context context, GetMenuData.Menu menu) {
            super(context, menu);
            setShowFooter(false);
        }

        @Override
        public int getItemViewType(int position) {
            int type = super.getItemViewType(position);
            // Only an ordinary item at position 0 becomes TYPE_WIDE; a footer or any other type at
            // position 0 keeps its type.
            if (type == TYPE_ITEM && position == 0) {
                return TYPE_WIDE;
            }
            return type;
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_WIDE) {
                return new ItemHolder(new FlashSaleListItemView(parent.getContext()));
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
            // Footer holders carry nothing to bind; both item types, the wide one included, go
            // through bindItemView.
            if (getItemViewType(position) == TYPE_FOOTER) {
                return;
            }
            bindItemView(holder.itemView, getItem(position));
        }

        @Override
        protected View createItemView(ViewGroup parent) {
            return new FlashSaleItemView(parent.getContext());
        }

        @Override
        protected void bindItemView(View view, GetContentListData.Content content) {
            // Views of any other class pass through unbound.
            if (view instanceof FlashSaleItemView) {
                final FlashSaleItemView itemView = (FlashSaleItemView) view;
                // reset clears whatever a recycled cell showed before, which also lets loadImage
                // fetch again for the new content.
                itemView.reset();
                // The prompt follows the parent's state field and is set even for null content, in
                // which case the cell is left reset.
                itemView.setPromptEnabled(state == 1);
                if (content != null) {
                    itemView.setContent(content);
                    itemView.refresh();
                    // loadImage is posted to the view's message queue, so it runs after this bind
                    // returns rather than inside it.
                    itemView.post(itemView::loadImage);
                }
            }
        }
    }
}
