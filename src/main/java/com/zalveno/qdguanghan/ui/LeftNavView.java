/*
 * A vertical RecyclerView of LeftNavItem rows fed by LeftNavAdapter, laid out by a
 * GravityLinearLayoutManager. Row focus callbacks update selectedView and selectedPosition and
 * notify OnNavItemSelectListener, and right and up keys go to LeftNavListener. When focus leaves
 * through the right key, every row except the selected one becomes unfocusable, so returning focus
 * lands on the selected row. requestFocus later makes all rows focusable again. setAdapter must
 * get a LeftNavAdapter, and setLeftNavListener must be called before right or up is pressed.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.adapter.LeftNavAdapter;

import java.util.List;

public class LeftNavView extends RecyclerView {

    /**
     * Set only by setAdapter with a LeftNavAdapter; selectPosition and requestFocus use it without
     * a null check.
     */
    private LeftNavAdapter navAdapter;
    public interface LeftNavListener {
        void onFocusUp(int position);
        void onFocusRight();
    }
    public interface OnNavItemSelectListener {
        void onItemSelected(int position);
    }

    protected OnNavItemSelectListener selectListener = null;
    protected LeftNavListener navListener;
    private GravityLinearLayoutManager layoutManager;
    /**
     * Holds a View.FOCUS_* direction from the last key, not a key code, and -1 for none. It equals
     * FOCUS_RIGHT only while onFocusRight runs.
     */
    private int lastKeyCode = -1;
    private View selectedView = null;
    private int selectedPosition = -1;

    public LeftNavView(Context context) {
        super(context);
        init(context);
    }

    public LeftNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeftNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        layoutManager = new GravityLinearLayoutManager(context);
        layoutManager.setOrientation(1);
        layoutManager.setGravity(0x11);
        layoutManager.setSmoothScroll(true);
        layoutManager.setReverseLayout(false);
        setLayoutManager(layoutManager);
        // The list itself never takes focus; focus goes to the rows.
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    /**
     * Reaches only the rows the adapter reports holders for, and does nothing before an adapter is
     * set.
     */
    private void setChildrenFocusEnable(boolean enable) {
        if (navAdapter == null) return;
        List<LeftNavAdapter.ViewHolder> holders = navAdapter.getHolders();
        for (LeftNavAdapter.ViewHolder holder : holders) {
            if (holder != null && holder.item != null) {
                holder.item.setFocusable(enable);
            }
        }
    }

    /**
     * Called from every row's focus change through the listener set in setAdapter.
     */
    public void onChildFocusChanged(View child, int position, boolean gainFocus) {
        if (gainFocus) {
            selectedView = child;
            selectedPosition = position;
            // A row gaining focus while right is handled is recorded but not reported as a
            // selection. A row losing focus then disables all rows and re-enables selectedView.
            if (selectListener != null && lastKeyCode != View.FOCUS_RIGHT) {
                selectListener.onItemSelected(position);
            }
        } else {
            //避免点击右键时的选中变化
            if (lastKeyCode == View.FOCUS_RIGHT) {
                //设置不可再获取焦点
                setChildrenFocusEnable(false);
                // 只保留选中项可聚焦
                selectedView.setFocusable(true);
            }
        }
    }

    /**
     * Styles each bound row: the matching row gets the selected-unfocused look, the others the
     * plain look. Without requestFocus the match becomes selectedView directly. With it, all rows
     * become focusable, the match is focused (its focus callback records it and notifies
     * selectListener), and the adapter gets the focus position. For example, selectPosition(3,
     * false) after row 1 highlights row 3, stores it as selectedView and scrolls to 3.
     */
    public void selectPosition(int position, boolean requestFocus) {
        Log.d("", "setSelectView:" + position);
        if (position < 0) {
            return;
        }
        // Asking again for the current position does nothing, even with requestFocus true.
        if(position==selectedPosition)return;
        selectedPosition = position;

        View v = null;
        List<LeftNavAdapter.ViewHolder> holders = navAdapter.getHolders();
        for (LeftNavAdapter.ViewHolder holder : holders) {
            if (holder != null && holder.item != null) {
                int iPosition = navAdapter.indexOfModel(holder.model);
                if (iPosition == position) {
                    holder.item.applyStyle(false, true);
                    if (!requestFocus) selectedView = holder.item;
                    else v = holder.item;

                } else {
                    holder.item.applyStyle(false, false);
                }
            }
        }
        if (requestFocus) {
            setChildrenFocusEnable(true);
            if (v != null) {
                v.requestFocus();
            }
            navAdapter.setFocusPosition(position);
        }
        scrollToPosition(position);
    }

    /**
     * When the list lacks focus, focus goes to the selected row, or to the first holder's row if
     * none is selected, and true is returned. Rows disabled by a right-key exit stay unfocusable
     * until the task posted for 200 ms later runs. With focus already inside, or no row to focus,
     * the RecyclerView default runs.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if (!hasFocus()) {
            if (selectedView == null && navAdapter.getHolders().size() > 0) {
                selectedView = navAdapter.getHolders().get(0).item;
                selectedPosition = 0;
            }

            if (selectedView != null && !selectedView.hasFocus()) {
                selectedView.setFocusable(true);
                selectedView.requestFocus();
                // 延迟恢复所有子项的可聚焦状态
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setChildrenFocusEnable(true);
                    }
                }, 200);
                return true;
            }

        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter is still installed, but navAdapter keeps its old value and no focus
        // wiring is added.
        if (!(adapter instanceof LeftNavAdapter)) return;
        this.navAdapter = (LeftNavAdapter) adapter;
        navAdapter.setOnItemFocusListener(new LeftNavItem.OnItemFocusListener() {
            @Override
            public void onItemFocusChanged(View item, int position, boolean hasFocus) {
                onChildFocusChanged(item, position, hasFocus);
            }

            @Override
            public void onKeyNavigate(int direction, int position) {
                // For right, lastKeyCode is FOCUS_RIGHT only during onFocusRight, then reset to
                // -1. Other directions stay stored until the next key.
                lastKeyCode = direction;
                if (direction == View.FOCUS_RIGHT) {
                    navListener.onFocusRight();
                    lastKeyCode = -1;
                }
                if (direction == View.FOCUS_UP) {
                    navListener.onFocusUp(position);
                }
            }
        });
    }

    public void setLeftNavListener(LeftNavListener navListener) {
        this.navListener = navListener;
    }

    public void setOnNavItemSelectListener(OnNavItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
