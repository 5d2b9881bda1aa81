/*
 * A row of LimitedShoppingLabelItemView tabs, inflated from a layout and bound in order to a menu
 * list by updateView. It listens to every tab. Tab state reports keep items, the list of
 * not-started tabs, together with nextCountdownItem, the one with the earliest start. A
 * java.util.Timer calls checkStartSoon on those tabs every second. State and countdown reports are
 * passed on with the menu's index. A tab that gains focus becomes the selected tab, is drawn on
 * top and is reported through onItemSelected. D-pad down that no child handles is reported as
 * onFocusLeave(FOCUS_DOWN). stop cancels the timer.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData.Menu;
import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LimitedShoppingLabelsView extends RelativeLayout implements LimitedShoppingLabelItemView.OnEventListener {
    public interface OnCountdownListener {
        void onCountdown(int eventType, int seconds, Menu menu);
    }

    public interface OnEventListener {
        void onItemSelected(int index, int state);

        void onFocusLeave(int index, int direction);
    }

    public interface OnItemStateListener {
        void onItemState(int index, int state);
    }

    private OnItemStateListener   itemStateListener;
    private OnCountdownListener   countdownListener;
    private OnEventListener       eventListener;
    private List<LimitedShoppingLabelItemView> items = new ArrayList<LimitedShoppingLabelItemView>();
    /**
     * Guards items and nextCountdownItem, which are shared between the Timer thread and the UI
     * thread.
     */
    private Object                lock             = new Object();

    private Timer                 timer;
    /**
     * The not-started tab with the earliest start. The timer task does nothing while this is null.
     */
    private LimitedShoppingLabelItemView nextCountdownItem;
    private List<Menu>            menus;
    private LimitedShoppingLabelItemView selectedItem;
    private int       menuCount;
    /**
     * Raised before the selected tab is raised, so the selected tab draws above this shadow and
     * the other tabs draw below it.
     */
    private View neckShadow;
    /**
     * Child views in their original layout order, kept apart from the drawing order that
     * bringToFront changes.
     */
    private final List<View> childOrder = new ArrayList<View>();

    public LimitedShoppingLabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LimitedShoppingLabelsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public LimitedShoppingLabelsView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Matches against the first menuCount menus. A menu that is not found gives 0, the same as the
     * first menu.
     */
    private int indexOfMenu(Menu menu) {
        int count = menuCount;
        for (int index = 0; index < count; index++) {
            if (menu.equals(menus.get(index))) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Searches the current children by bound menu. Their order changes as bringToFront moves
     * selected tabs.
     */
    private LimitedShoppingLabelItemView findItemView(Menu menu) {
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View view = getChildAt(index);
            if (view instanceof LimitedShoppingLabelItemView) {
                LimitedShoppingLabelItemView item = (LimitedShoppingLabelItemView) view;
                if (item.isMenu(menu)) {
                    return item;
                }
            }
        }
        return null;
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_limited_shopping_label, this);
        neckShadow = findViewById(R.id.limited_shopping_neck_shadow);
        // Records the layout order right after inflating, before any bringToFront can change it.
        for (int index = 0; index < getChildCount(); index++) {
            childOrder.add(getChildAt(index));
        }

    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Always replaces the existing timer. A new one is started only if a not-started tab exists.
     * The task runs at once and then every 1000 ms on the Timer thread.
     */
    private void startTimer() {
        cancelTimer();
        if (timer == null && nextCountdownItem != null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (nextCountdownItem == null) {
                            return;
                        }
                        for (LimitedShoppingLabelItemView item : items) {
                            item.checkStartSoon();
                        }
                    }
                }
            }, 0, 1000);
        }
    }

    private void setItemSelect(LimitedShoppingLabelItemView item) {
        // The shadow is raised first and the item second, so the selected item ends up above the
        // shadow.
        neckShadow.bringToFront();
        if (selectedItem != null&&!selectedItem.equals(item)) {
            selectedItem.setSelected(false);
        }
        selectedItem = item;
        selectedItem.bringToFront();
        selectedItem.setSelected(true);
    }

    public void stop() {
        cancelTimer();
    }

    @Override
    public void onCountdown(LimitedShoppingLabelItemView source, int eventType, long millisecond) {
        Log.d("LimitedShoppingLabelsView"," onCountdown label :" +source +"  state :" +eventType+"  count:"+millisecond);
        
        if (countdownListener != null) {
            countdownListener.onCountdown(eventType, (int) (millisecond / 1000), source.getMenu());
        }
    }

    /**
     * State 0 (ended) removes the tab from items, 2 (not started) adds it, and 1 (running) makes
     * it the selected tab if none is selected yet. Afterwards, an empty list cancels the timer.
     * Otherwise nextCountdownItem is recomputed as the earliest start, and on a tie the first tab
     * in the list is kept. The timer is only created by startTimer, never here.
     */
    @Override
    public void onStateChanged(LimitedShoppingLabelItemView source, Menu menu, int state) {
        synchronized (lock) {
            switch (state) {
            case 0:
                if (items.contains(source)) {
                    items.remove(source);
                }
                break;
            case 1:
                if(selectedItem==null){
                    selectedItem = source;
                }
                break;
            case 2:
                if (!items.contains(source)) {
                    items.add(source);
                }
                break;
            }
            if (items.isEmpty()) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } else {
                nextCountdownItem = null;
                long endTime = Long.MAX_VALUE;
                for (LimitedShoppingLabelItemView item : items) {
                    if (item.getStartTime() < endTime) {
                        endTime = item.getStartTime();
                        nextCountdownItem = item;
                    }
                }
            }
        }
        // The listener is called outside the lock.
        if (itemStateListener != null) {
            int index =indexOfMenu(menu);
            itemStateListener.onItemState(index, state);
        }
    }

    @Override
    public void onFocusChanged(LimitedShoppingLabelItemView source, Menu menu, boolean hasFocus) {
        // Losing focus is ignored here, because the newly focused tab unselects the old one.
        if (hasFocus) {
            setItemSelect(source);
            if (eventListener != null) {
                eventListener.onItemSelected(indexOfMenu(menu), source.getState());
            }
            requestLayout();
            invalidate();
        }
        
    }

    /**
     * Null or empty lists are ignored. Menu i is bound to the i-th child in layout order, if that
     * child is a label tab. Menus beyond the children, and children of other types, are skipped.
     * Each bindMenu reports its state at once, so items and nextCountdownItem are ready before
     * startTimer runs.
     */
    public void updateView(List<Menu> menus) {
        if (menus == null || menus.isEmpty()) {
            return;
        }
        this.menus = menus;
        menuCount = this.menus.size();
        for (int index = 0; index < menuCount; index++) {
            Menu menuNode = this.menus.get(index);
            View itemView = index < childOrder.size() ? childOrder.get(index) : null;
            if (itemView instanceof LimitedShoppingLabelItemView) {
                LimitedShoppingLabelItemView node = (LimitedShoppingLabelItemView) itemView;
                node.setOnEventListener(this);
                node.bindMenu(menuNode);
                if (index + 1 == menuCount) {
                    // Pointing the last tab's right focus at itself keeps D-pad right from leaving
                    // the row.
                    node.setNextFocusRightId(node.getId());
                }
            }
        }
        if(selectedItem==null){
            // If no running tab was reported, the first child in layout order is chosen, and it
            // must be a label tab.
            selectedItem = (LimitedShoppingLabelItemView) childOrder.get(0);
        }
        selectedItem.getFocus();
        Log.d("LimitedShoppingLabelsView","updateView() requestFocus ");
        startTimer();
    }

    public boolean handleDownKey(KeyEvent event){
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            // Alt+Down is left alone. Only a plain down press with a listener and a selected tab
            // is consumed.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && !(event.isAltPressed())) {
                if(eventListener!=null&&selectedItem!=null){
                    Menu menu=selectedItem.getMenu();
                    eventListener.onFocusLeave(indexOfMenu(menu), View.FOCUS_DOWN);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Children handle the key first. Only a key they do not consume is checked for leaving
        // downward.
        return super.dispatchKeyEvent(event) || handleDownKey(event);
    }

    public void setFocusItem(int index) {
        // Does nothing before updateView has set menus, or when the index is past the end.
        if (menus == null) {
            return;
        }
        if (index >= menus.size()) {
            return;
        }
        Menu menu = menus.get(index);
        LimitedShoppingLabelItemView item = findItemView(menu);
        if (item != null) {
            item.requestFocus();
            Log.d("LimitedShoppingLabelsView","setFocusItem() requestFocus ");
        }
    }

    public void setFocusItem(Menu menu) {
        // A menu that is not found maps to index 0, so the first tab is focused.
        int index = indexOfMenu(menu);
        setFocusItem(index);
    }

    /**
     * Selects and raises the tab without moving focus or notifying any listener.
     */
    public void setItemSelect(int index) {
        Menu menu = menus.get(index);
        LimitedShoppingLabelItemView item = findItemView(menu);
        if (item != null) {
            setItemSelect(item);
        }
    }

    public void setOnCountdownListener(OnCountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    public void setOnEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setOnItemStateListener(OnItemStateListener itemStateListener) {
        this.itemStateListener = itemStateListener;
    }
}
