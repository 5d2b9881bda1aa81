/*
 * A vertical, centre-gravity RecyclerView for a TV channel list that handles D-pad focus itself.
 * It remembers the last focused row and hands focus back to it when the list regains focus. The
 * focused row is marked selected unless manual selection is on, and clicks, focus moves and
 * blocked attempts to leave the list are reported to an OnItemListener. A global focus listener
 * notices when focus leaves the list, drops the remembered row unless keepFocus is set, and makes
 * the list take focus itself first on the next entry.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zalveno.playerbase.IPlayController;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.ui.GravityLinearLayoutManager;
import com.zalveno.tvui.utils.UIUtils;

import java.util.ArrayList;

public class LiveChannelRecyclerView extends RecyclerView implements View.OnClickListener, View.OnFocusChangeListener, ViewTreeObserver.OnGlobalFocusChangeListener {

    /**
     * Remembered row: set when a row gains focus, and by selectPosition and focusPosition. Cleared
     * when focus leaves the list unless keepFocus is set.
     */
    private View focusedChild;
    /**
     * Bit mask of directionFlag values in which focus may not leave the list; 0 turns locking off.
     */
    private int lockDirection = 0;
    /**
     * When true, losing focus keeps the row selected and remembered, and the list takes focus
     * before its children.
     */
    private boolean keepFocus = false;
    private GravityLinearLayoutManager linearManager;
    private OnItemListener itemListener;
    /**
     * True while focus is inside this list, as seen by onGlobalFocusChanged.
     */
    private boolean globalFocusFlag = false;
    /**
     * When true, focus changes do not touch the selected state, and onClick selects the clicked
     * row instead.
     */
    private boolean manualSelect = false;
    private IPlayController playController;
    /**
     * Adapter position of the last row to gain focus; -1 before any.
     */
    private int selectedPosition = -1;

    public interface OnVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    private OnVisibilityListener visibilityListener;

    public LiveChannelRecyclerView(Context context) {
        super(context);
        init();
    }

    public LiveChannelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveChannelRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Scans attached children in child order and returns the first focusable one, or null when
     * none is attached.
     */
    private View findFirstFocusable() {
        LayoutManager layoutManager = getLayoutManager();
        View child = null;
        if (layoutManager != null) {
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                child = layoutManager.getChildAt(i);
                if (child != null && child.isFocusable()) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Scrolls only when the position is outside the visible range. For example, with rows 3 to 9
     * visible, 12 scrolls and 5 does not.
     */
    private void ensureVisible(int position, boolean smoothTransition) {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int first = linearLayoutManager.findFirstVisibleItemPosition();
            int last = linearLayoutManager.findLastVisibleItemPosition();
            if (position < first ||
                    position > last) {
                if (smoothTransition) {
                    smoothScrollToPosition(position);
                } else {
                    scrollToPosition(position);
                }
            }
        }
    }

    private void focusPosition(final int position) {
        // After 10 ms the row at position is remembered and the list requests focus;
        // onFocusChanged then moves focus to that row. If the row is not laid out, the remembered
        // row is null and the first focusable row is used.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setDescendantFocusability(
                        FOCUS_AFTER_DESCENDANTS);
                focusedChild = getLayoutManager().findViewByPosition(position);
                requestFocus();
            }
        }, 10);
    }

    /**
     * Maps a focus direction to one bit: left 1, right 2, up 4, down 8. Any other direction gives
     * 0.
     */
    private int directionFlag(int direction) {
        switch (direction) {
            case View.FOCUS_UP:
                return 4;
            case View.FOCUS_DOWN:
                return 8;
            case View.FOCUS_LEFT:
                return 1;
            case View.FOCUS_RIGHT:
                return 2;
        }
        return 0;
    }

    private void setFocusEnable(boolean enable) {
        setFocusable(enable);
        setFocusableInTouchMode(enable);
    }

    /**
     * With FOCUS_BEFORE_DESCENDANTS the list itself takes focus first, and onFocusChanged then
     * passes it to the remembered row.
     */
    public void enterFocus() {
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        requestFocus();
    }

    public void clearFocusedChild() {
        focusedChild = null;
    }

    /**
     * Only rows currently attached are cleared.
     */
    public void clearSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(false);
        }
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // While the list does not hold focus it offers only itself, so D-pad entry goes through
        // onFocusChanged to the remembered row rather than to the nearest row.
        if (!hasFocus() && isFocusable()) {
            views.add(this);
        } else {
            super.addFocusables(views, direction, focusableMode);
        }
    }

    public void selectPosition(int position, boolean requestFocus) {
        // The old row is unselected first. If the target row is not laid out yet,
        // findViewByPosition returns null and nothing gets selected.
        if (focusedChild != null) {
            focusedChild.setSelected(false);
        }
        ensureVisible(position, true);
        focusedChild = linearManager.findViewByPosition(position);
        if (focusedChild != null) {
            focusedChild.setSelected(true);
            if (requestFocus) {
                focusedChild.requestFocus();
            }
        }
    }

    @Override
    public View focusSearch(View focused, final int direction) {
        View result = super.focusSearch(focused, direction);
        int flag = directionFlag(direction);
        // Focus is held only when the direction's bit is locked and the search result lies outside
        // the list. For example, with lock 12, FOCUS_DOWN gives flag 8 and 12 & 8 == 8, so it is
        // blocked; FOCUS_LEFT gives 1 and 12 & 1 == 0, so it passes.
        if (lockDirection > 0 && (lockDirection & flag) == flag) {
            if (!UIUtils.isChildView((View) this, result)) {
                if (itemListener != null) {
                    // Posted 10 ms later, so the listener runs after focusSearch has returned.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            itemListener.onEdgeReached(direction);
                        }
                    }, 10);
                }
                // Returning the current view keeps focus where it is.
                result = focused;
            }
        }
        return result;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Stays -1 when the remembered row is not attached; that index goes to
        // UIUtils.getDrawingOrder.
        int index = -1;
        for (int j = 0; j < getChildCount(); j++) {
            if (getChildAt(j) == focusedChild) {
                index = j;
                break;
            }
        }
        return UIUtils.getDrawingOrder(childCount, i, index);
    }

    public int getItemCount() {
        return getAdapter() == null ? 0 : getAdapter().getItemCount();
    }

    public IPlayController getPlayController() {
        return playController;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onChildAttachedToWindow(@NonNull View child) {
        super.onChildAttachedToWindow(child);
        // Listeners are attached only to rows that have none, so listeners set by the adapter are
        // kept.
        if (child.isClickable() && !ViewCompat.hasOnClickListeners(child)) {
            child.setOnClickListener(this);
        }
        if (child.isFocusable() && child.getOnFocusChangeListener() == null) {
            child.setOnFocusChangeListener(this);
        }
    }

    public void jumpToPosition(final int position) {
        // After 10 ms the list jumps without animation, then focusPosition waits another 10 ms
        // before focusing the row.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ensureVisible(position, false);
                focusPosition(position);
            }
        }, 10);
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click does nothing, not even select the row.
        if (itemListener == null || this == v) return;
        if (manualSelect) {
            v.setSelected(true);
        }
        // The position may be RecyclerView.NO_POSITION if the row is no longer bound.
        itemListener.onItemClicked(this, v, getChildAdapterPosition(v));
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // onRequestFocusInDescendants calls this with the list itself, and that call is ignored
        // here.
        if (v == null || v == this) return;
        if (hasFocus) {
            // Focus returning to the same row does not notify the listener again.
            if (v != focusedChild) {
                if (focusedChild != null && !manualSelect) {
                    focusedChild.setSelected(false);
                }
                focusedChild = v;
                if (!manualSelect) {
                    focusedChild.setSelected(true);
                }
                selectedPosition = getChildAdapterPosition(v);
                if (itemListener != null) {
                    itemListener.onItemFocused(this, v, selectedPosition);
                }
            }
        } else if (!keepFocus && focusedChild != null && !manualSelect) {
            focusedChild.setSelected(false);
        }
    }


    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Gaining focus switches to FOCUS_AFTER_DESCENDANTS so rows can take focus, then passes it
        // on in the same direction to the remembered row or the first focusable one.
        if (gainFocus) {
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
            if (focusedChild == null) {
                if (getLayoutManager() != null) {
                    focusedChild = findFirstFocusable();
                }
            }
            if (focusedChild != null) {
                focusedChild.requestFocus(direction);
            }
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (UIUtils.isChildView((View) this, newFocus)) {
            if (!globalFocusFlag) {
                globalFocusFlag = true;
            }
        } else if (globalFocusFlag) {
            globalFocusFlag = false;
            setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
            if (!keepFocus) {
                focusedChild = null;
            }
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        int flag = directionFlag(direction);
        // Only direction 0 skips this branch. For example, FOCUS_UP is 33 and maps to flag 4;
        // since 4 & 33 = 0, which differs from 33, the branch runs. The same holds for every other
        // non-zero direction.
        if ((flag & direction) != direction) {
            View v = focusedChild;
            if (focusedChild == null) {
                v = findFirstFocusable();
            }
            if (v != null) {
                if (getOnFocusChangeListener() != null) {
                    // The list's own focus listener hears that the list gained focus before the
                    // row is asked to take it.
                    getOnFocusChangeListener().onFocusChange(this, true);
                }
                return v.requestFocus(direction, previouslyFocusedRect);
            }
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    public void setKeepFocus(boolean keepFocus) {
        this.keepFocus = keepFocus;
        setDescendantFocusability(keepFocus ? FOCUS_BEFORE_DESCENDANTS : FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * Takes directionFlag bits, for example 12 to lock up (4) and down (8).
     */
    public void setLockDirection(int lock) {
        this.lockDirection = lock;
    }

    public void setManualSelect(boolean manualSelect) {
        this.manualSelect = manualSelect;
    }

    public void setOnItemListener(OnItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface OnItemListener {
        void onItemClicked(RecyclerView parent, View view, int position);

        void onItemFocused(RecyclerView parent, View view, int position);

        void onEdgeReached(int direction);
    }

    public void setPlayController(IPlayController playController) {
        this.playController = playController;
    }

    @Override
    public void setVisibility(int visibility) {
        // The listener runs after the change and gets true only for VISIBLE; INVISIBLE and GONE
        // both give false.
        super.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility == VISIBLE);
        }
    }

    public void setVisibilityListener(OnVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public final void init() {
        // Enabling child drawing order makes the view call getChildDrawingOrder.
        setChildrenDrawingOrderEnabled(true);
        setFocusEnable(true);
        setHasFixedSize(true);
        // lock up (4) and down (8), see directionFlag
        setLockDirection(12);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        // Every row gets d_5dp above and below, so two neighbouring rows are twice that apart.
        final int spacing = getResources().getDimensionPixelSize(R.dimen.d_5dp);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = spacing;
                outRect.bottom = spacing;
            }
        });
        // selectPosition uses this manager directly to find row views.
        linearManager = new GravityLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        linearManager.setGravity(Gravity.CENTER);
        setLayoutManager(linearManager);
    }
}
