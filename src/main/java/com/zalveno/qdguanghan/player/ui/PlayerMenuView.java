/*
 * Bottom-anchored menu overlay of the player mask with three tabs: video quality, aspect ratio and
 * favorite. Each tab is a text view in menuList that carries the same string tag as its
 * MenuContentView in contentContainer, and selecting a tab makes only the matching content view
 * visible. showMenu rebuilds the quality and aspect menus, and the favorite menu when allowed,
 * from the play controller each time the menu opens. Item clicks act on the controller and hide
 * the mask. Key handling splits on smallScreen, which setMaskType sets for window masks, and most
 * navigation restarts the auto-hide timer.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.Settings;
import com.zalveno.qdguanghan.data.IFavorite;
import com.zalveno.qdguanghan.player.PlayViewV2;
import com.zalveno.qdguanghan.player.data.PlayInfoArrayBase;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.MainPagePlayerMask;
import com.zalveno.tvui.widget.FocusLinearLayout;
import com.zalveno.tvui.widget.ViewAnimatorEx;
import com.zalveno.utils.TongJi;

import java.util.List;

public class PlayerMenuView extends PlayMaskChildBase {

    /**
     * Row of tab labels. addMenuTab appends them in the order quality, aspect, favorite, so
     * showMenu can find the favorite tab at child index 2.
     */
    private FocusLinearLayout menuList;
    /**
     * Holds all three content views stacked in one frame. The tab selection listener hides two of
     * them and shows the third.
     */
    private FrameLayout contentContainer;

    private MenuContentView rateMenu;
    private MenuContentView ratioSizeMenu;
    private MenuContentView favoriteMenu;

    /**
     * The tab last selected in menuList. The focus listener keeps it marked with the accent text
     * color after focus leaves the tab row.
     */
    private View focusedView;

    /**
     * Last playback time reported by onTimeChanged, reset to -1 by onPreparing. A quality click
     * passes it to setCurrentRate; for example, after onTimeChanged(125000, ...) a click calls
     * setCurrentRate(125000).
     */
    private int lastPlayIndex = -1;

    private Settings settings = null;

    private boolean upKeyEnabled = true;

    /**
     * True when the mask type is a window, as set by setMaskType. It switches onKeyDown2 and
     * dispatchKeyEvent to their small-screen branches.
     */
    private boolean smallScreen = false;//小屏

    public PlayerMenuView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating first lets the findViewById calls below resolve menu_list and menu_content.
        LayoutInflater.from(context).inflate(R.layout.layout_player_menu, this);
        settings = new Settings(context);
        // Must run before addMenuTab, which adds each tab label to menuList.
        initMenuList();

        contentContainer = (FrameLayout) findViewById(R.id.menu_content);
        // build menus
        rateMenu = new MenuContentView(getContext());
        // The build call sets the menu title. Both the title and the tag must be set before
        // addMenuTab, because the tab label copies both of them.
        rateMenu = buildRateMenu(rateMenu);
        rateMenu.setTag(rateMenuTag);
        // The order of the three addMenuTab calls fixes tab positions 0, 1 and 2, and showMenu
        // relies on that order.
        addMenuTab(rateMenu);

        ratioSizeMenu = new MenuContentView(getContext());
        ratioSizeMenu = buildRatioSizeMenu(ratioSizeMenu);
        ratioSizeMenu.setTag(ratioSizeMenuTag);
        addMenuTab(ratioSizeMenu);

        favoriteMenu = new MenuContentView(getContext());
        favoriteMenu = buildFavoriteMenu(favoriteMenu);
        favoriteMenu.setTag(favoriteMenuTag);
        addMenuTab(favoriteMenu);
    }

    /**
     * Adds the content view to the stacked container and appends a focusable, centered tab label.
     * The label takes the content view's title as its text and its tag, and the selection listener
     * uses that tag to pair the two.
     */
    private void addMenuTab(MenuContentView contentView) {
        contentContainer.addView(contentView);
        Resources res = getContext().getResources();
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.d_160dp),
                res.getDimensionPixelSize(R.dimen.d_54dp));
        llLp.setMargins(0, 0, res.getDimensionPixelSize(R.dimen.d_32dp), 0);
        textView.setText(contentView.getTitle());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, res.getInteger(R.integer.i_27));
        textView.setTextColor(Color.WHITE);
        textView.setFocusable(true);
        textView.setGravity(Gravity.CENTER);
        textView.setTag(contentView.getTag());
        menuList.addView(textView, llLp);
    }

    /**
     * These fields are final with literal initializers, which makes them compile-time constants.
     * The switch in initMenuList needs constants for its case labels, so they must keep that form.
     */
    private final String rateMenuTag = "tagRateMenu";
    private final String ratioSizeMenuTag = "ratioSizeMenu";
    private final String favoriteMenuTag = "favoriteMenu";

    private void initMenuList() {
        menuList = (FocusLinearLayout) findViewById(R.id.menu_list);
        menuList.setFocusHighlightDrawable(0);
        menuList.setFocusScale(1.05f, 1.05f);
        // On selection, the listener records the tab, shows only the tagged content view and gives
        // the tab the highlight background. A deselected tab goes back to a transparent
        // background.
        menuList.setOnChildViewSelectedListener((view, isSelected) -> {
            TextView textView = (TextView) view;
            if (isSelected) {
                focusedView = view;
                // Every child added by addMenuTab carries a String tag. A child with any other tag
                // type would fail this cast.
                switch ((String) view.getTag()) {
                    case rateMenuTag:
                        favoriteMenu.setVisibility(GONE);
                        ratioSizeMenu.setVisibility(GONE);
                        rateMenu.setVisibility(VISIBLE);
                        rateMenu.onShown();
                        break;
                    case ratioSizeMenuTag:
                        rateMenu.setVisibility(GONE);
                        favoriteMenu.setVisibility(GONE);
                        ratioSizeMenu.setVisibility(VISIBLE);
                        ratioSizeMenu.onShown();
                        break;
                    case favoriteMenuTag:
                        ratioSizeMenu.setVisibility(GONE);
                        rateMenu.setVisibility(GONE);
                        favoriteMenu.setVisibility(VISIBLE);
                        favoriteMenu.onShown();
                        break;
                }
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundColor(getResources().getColor(R.color.player_control_selected));
            } else {
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
        // When the tab row gains focus, the selected tab gets the highlight background. When focus
        // leaves the row, for example moving down into a content view, it keeps only the accent
        // text color on a transparent background, so the open tab stays visible.
        menuList.setOnFocusChangeListener((v, hasFocus) -> {
            for (int i = 0; i < menuList.getChildCount(); i++) {
                View childView = menuList.getChildAt(i);
                if (childView instanceof TextView) {
                    if (childView == focusedView) {
                        ((TextView) childView).setTextColor(getResources().getColor(
                                hasFocus ? R.color.white : R.color.player_control_selected));
                        ((TextView) childView).setBackgroundColor(getResources().getColor(
                                hasFocus ? R.color.player_control_selected : R.color.transparent));
                    } else {
                        ((TextView) childView).setTextColor(getResources().getColor(R.color.white));
                        ((TextView) childView).setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                }
            }
        });
    }

    /**
     * Sends one analytics event per MENU press. The event name depends on isVip of the current
     * play info, and no event is sent when there is no play info.
     */
    private void reportMenuKeyClick() {
        IPlayInfo playInfo = getPlayController().getPlayInfo();
        if (playInfo == null) {
            return;
        }
        if (playInfo.isVip()) {
            TongJi.onEvent(getContext(), "clickMenuKeyFromLive");
        } else {
            TongJi.onEvent(getContext(), "clickMenuKeyFromPlayer");
        }
    }

    /**
     * Refills the quality list from the next play info, one item per rate. It checks the item
     * whose code equals the current rate's code. Visibility is only ever set to VISIBLE here, and
     * only when the rate list is non-empty.
     */
    public MenuContentView buildRateMenu(MenuContentView menu) {
        menu.clearItems();
        menu.setTitle(R.string.video_quality);
        if (getPlayController() != null) {
            IPlayInfo nextPlayInfo = getPlayController().getNextPlayInfo();
            if (nextPlayInfo != null) {
                final List<IPlayInfo.Rate> rates = nextPlayInfo.getRates();
                for (int i = 0; rates != null && i < rates.size(); i++) {
                    IPlayInfo.Rate r = rates.get(i);
                    menu.addTextItem(r.name, v -> {
                        if (getPlayController() != null) {
                            IPlayInfo playInfo = getPlayController().getPlayInfo();
                            // The rate is applied to the current play info, while the list itself
                            // was built from the next play info.
                            playInfo.selectRate(r);
                            playInfo.setCurrentRate(lastPlayIndex);
                            // A PlayInfoArrayBase restarts through play(true). Any other play info
                            // is handed back to the controller with setPlayInfo.
                            if (playInfo instanceof PlayInfoArrayBase) {
                                getPlayController().play(true);
                            } else {
                                getPlayController().setPlayInfo(playInfo, true);
                            }
                            getPlayMask().hide(getId());
                            // Stores the chosen rate code in settings once playback has been
                            // restarted.
                            settings.setTagRate(r.code);
                        }
                    });
                    if (nextPlayInfo.getCurrentRate() != null) {
                        if (nextPlayInfo.getCurrentRate().code == rates.get(i).code) {
                            menu.setSelectedMenuIndex(i);
                        }
                    }
                }
                if (nextPlayInfo.getRates() != null && !nextPlayInfo.getRates().isEmpty()) {
                    menu.setVisibility(VISIBLE);
                }
            }
        }
        return menu;
    }

    @Override
    public void onTimeChanged(int time, int bufferPercent, int speed) {
        super.onTimeChanged(time, bufferPercent, speed);
        // Records the latest position for a later quality switch.
        lastPlayIndex = time;
    }

    @Override
    public void onPreparing(MediaPlayer mp, boolean playing) {
        super.onPreparing(mp, playing);
        // A new source is preparing, so any position saved from the previous one no longer
        // applies.
        lastPlayIndex = -1;
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as handled.
        return true;
    }

    @Override
    public boolean onKeyDown2(KeyEvent event) {
        // In small-screen mode MENU only logs the press and is consumed. Opening and closing
        // happen in dispatchKeyEvent instead.
        if (smallScreen) {
            if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
                reportMenuKeyClick();
                return true;
            }
        } else {
            if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
                // The first MENU press opens the menu, focuses the tab row, selects the first tab
                // (quality) and logs the press.
                if (getVisibility() != VISIBLE) {
                    showMenu();
                    menuList.requestFocus();
                    menuList.setSelectedViewIndex(0);
                    reportMenuKeyClick();
                    return true;
                } else {
                    // MENU while visible closes the menu, but the method still returns false, so
                    // the event is not consumed here.
                    cancelTimer();
                    getPlayMask().hide(getId());
                }
            }
        }
        return false;
    }

    /**
     * Items are added in the order original, 4:3, 16:9, and their click values 0, 1, 2 equal their
     * positions. The current aspect mode can therefore be used directly as the index to check; for
     * example, mode 2 checks the 16:9 item.
     */
    public MenuContentView buildRatioSizeMenu(MenuContentView menu) {
        menu.clearItems();
        menu.setTitle(R.string.video_scale);
        // 添加 3个菜单项
        menu.addTextItem(getContext().getString(R.string.origin_video_scale),
                v -> getPlayController().setAspectMode(0));

        menu.addTextItem("4：3",
                v -> getPlayController().setAspectMode(1));

        menu.addTextItem("16：9",
                v -> getPlayController().setAspectMode(2));

        if (getPlayController() != null) {
            menu.setSelectedMenuIndex(getPlayController().getAspectMode());
        }

        return menu;
    }

    @Override
    public void onShow() {

    }

    @Override
    public boolean onKeyUp2(KeyEvent event) {
        // Any key-up restarts the hide timer, so the menu stays open while the user navigates.
        // Confirm and direction keys are consumed, BACK closes the menu, and other keys return
        // false.
        startHideTimer();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
                return true;
            case KeyEvent.KEYCODE_BACK:
                cancelTimer();
                getPlayMask().hide(getId());
                return true;
        }
        return false;
    }

    /**
     * Adds a single toggle item, but only when the next play info implements IFavorite; otherwise
     * the menu is left empty. The item title and checked flag mirror isFavorite.
     */
    public MenuContentView buildFavoriteMenu(MenuContentView menu) {
        menu.clearItems();
        menu.setTitle(R.string.my_collection);
        if (getPlayController() != null) {
            IPlayInfo nextPlayInfo = getPlayController().getNextPlayInfo();
            if (nextPlayInfo instanceof IFavorite) {
                final IFavorite favorite = (IFavorite) nextPlayInfo;
                // Each click flips the favorite state through IFavorite, updates the item's title
                // and checked flag to match, and shows a toast.
                MenuItemView item = menu.addItem(v -> {
                    MenuItemView menuItemView = (MenuItemView) v;
                    if (favorite.isFavorite()) {
                        favorite.removeFavorite();
                        menuItemView.setTitle(R.string.add_to_favorite);
                        menuItemView.setChecked(false);
                        Toast.makeText(getContext(), R.string.remove_from_favorite, Toast.LENGTH_SHORT).show();
                    } else {
                        favorite.addFavorite();
                        menuItemView.setTitle(R.string.already_in_favorite);
                        menuItemView.setChecked(true);
                        Toast.makeText(getContext(), R.string.already_in_favorite, Toast.LENGTH_SHORT).show();
                    }
                });
                if (favorite.isFavorite()) {
                    item.setTitle(R.string.already_in_favorite);
                    item.setChecked(true);
                } else {
                    item.setTitle(R.string.add_to_favorite);
                    item.setChecked(false);
                }

            }
        }
        // Selects the first item without changing any checked flag, then re-renders each item.
        menu.updateSelection(0, false);
        return menu;
    }

    @Override
    public void onHide() {

    }

    /**
     * Key handling before children see the event. Small-screen mode acts on key-down, while
     * full-screen mode acts on key-up. A shared key-down block then handles BACK and MENU when the
     * mask is a MainPagePlayerMask.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (smallScreen) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        startHideTimer();
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        // While hidden, small-screen MENU returns false without calling super, so
                        // no child receives it.
                        if (getVisibility() != View.VISIBLE) {
                            return false;
                        }
                        cancelTimer();
                        getPlayMask().hide(getId());
                        ((PlayViewV2) ((MainPagePlayerMask) getPlayMask()).playView).requestFocus();
                        // Closing returns focus to the play view of the MainPagePlayerMask. The
                        // cast assumes that mask type in small-screen mode.
                        return true;
                    case KeyEvent.KEYCODE_BACK:
                        getPlayMask().hide(getId());
                        ((PlayViewV2) ((MainPagePlayerMask) getPlayMask()).playView).requestFocus();
                        return true;
                }
            }
        } else {
            // In full-screen mode a confirm key-up closes the menu. The hide is requested before
            // super dispatches this key-up below, so the focused item still receives it.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int keyCode = event.getKeyCode();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_BUTTON_A:
                        cancelTimer();
                        getPlayMask().hide(getId());
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_UP:
                        startHideTimer();
                        break;
                }
            }
        }
        // Reached in both modes whenever the small-screen switch did not return. BACK is consumed
        // only for a MainPagePlayerMask. MENU is consumed whenever the menu is visible, but the
        // mask is hidden only for a MainPagePlayerMask.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            IPlayMask playMask = getPlayMask();
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (playMask instanceof MainPagePlayerMask) {
                        playMask.hide(getId());
                        ((PlayViewV2) ((MainPagePlayerMask) playMask).playView).requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    if (getVisibility() == View.VISIBLE) {
                        cancelTimer();
                        if (playMask instanceof MainPagePlayerMask) {
                            playMask.hide(getId());
                            ((PlayViewV2) ((MainPagePlayerMask) playMask).playView).requestFocus();
                        }
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onAutoHide() {
        super.onAutoHide();
        // After an automatic hide in small-screen mode, focus goes back to the play view so the
        // window keeps receiving keys.
        if(smallScreen){
            ((PlayViewV2)((MainPagePlayerMask) getPlayMask()).playView).requestFocus();
        }
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.UP;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Rebuilds the menus on every open, since the next play info may have changed. The favorite
     * tab and its content are hidden only when the play info is an IFavorite that reports no
     * support. A play info that is not an IFavorite keeps the tab, and buildFavoriteMenu then
     * leaves it empty. The hide timer starts last.
     */
    public void showMenu() {
        buildRatioSizeMenu(ratioSizeMenu);
        buildRateMenu(rateMenu);
        // 不支持收藏时隐藏收藏项
        IPlayInfo playInfo = getPlayController().getNextPlayInfo();
        // Index 2 is the favorite tab because of the addMenuTab order in initView.
        View favoriteView = menuList.getChildAt(2);
        if (playInfo instanceof IFavorite) {
            if (((IFavorite) playInfo).isFavoriteSupported()) {
                favoriteView.setVisibility(View.VISIBLE);
                favoriteMenu.setVisibility(View.VISIBLE);
                buildFavoriteMenu(favoriteMenu);
            } else {
                favoriteView.setVisibility(View.GONE);
                favoriteMenu.setVisibility(View.GONE);
            }
        } else {
            favoriteView.setVisibility(View.VISIBLE);
            favoriteMenu.setVisibility(View.VISIBLE);
            buildFavoriteMenu(favoriteMenu);
        }
        startHideTimer();
    }

    public void setEnableUpKey(boolean enabled) {
        upKeyEnabled = enabled;
    }

    /**
     * One menu entry with a title and a check icon. refreshState derives its colors and icon from
     * the checked flag, the selected state and whether the parent list has focus.
     */
    public static class MenuItemView extends LinearLayout {
        private boolean checked;

        private TextView titleView;

        private ImageView checkIcon;

        public MenuItemView(Context context) {
            super(context);

            initView(context);
        }

        private void initView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.layout_player_menu_item, this);

            titleView = (TextView) findViewById(R.id.textView);
            checkIcon = (ImageView) findViewById(R.id.imageView);

            setFocusable(true);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER);
        }

        public void setTitle(int resId) {
            titleView.setText(resId);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        /**
         * Only stores the flag. The look changes on the next refreshState, which setSelected and
         * MenuContentView.updateSelection both call.
         */
        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * Assumes the parent is a LinearLayout; any other parent type would fail the cast. An item
         * without a parent counts as unfocused.
         */
        private boolean hasParentFocus() {
            LinearLayout parent = (LinearLayout) getParent();
            if (parent != null) {
                return parent.hasFocus();
            }

            return false;
        }

        /**
         * A checked item in an unfocused list shows the selected icon with accent text. A checked
         * item in a focused list shows the unselected icon with white text. An unchecked item
         * hides the icon.
         */
        public void refreshState() {
            if (checked) {
                if (!hasParentFocus()) {
                    checkIcon.setVisibility(View.VISIBLE);
                    checkIcon.setImageResource(R.drawable.player_item_selected);
                    titleView.setTextColor(getResources().getColor(R.color.player_control_selected));
                } else {
                    checkIcon.setVisibility(View.VISIBLE);
                    checkIcon.setImageResource(R.drawable.player_item_unselected);
                    titleView.setTextColor(getResources().getColor(R.color.white));
                }
            } else {
                checkIcon.setVisibility(View.GONE);
                checkIcon.setImageResource(0);
                titleView.setTextColor(getResources().getColor(R.color.white));
            }

            // Only the selected item in the focused list gets the highlight background; every
            // other case gets gray.
            if (isSelected() && hasParentFocus()) {
                setBackgroundColor(getResources().getColor(R.color.player_control_selected));
            } else {
                setBackgroundColor(getResources().getColor(R.color.player_control_gray));
            }
        }

        /**
         * Every selection change re-renders the item at once.
         */
        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            refreshState();
        }
    }

    /**
     * Focusable row of MenuItemView entries for one tab. It keeps the title that the tab label
     * shows, and its selection state drives each item's look.
     */
    public static class MenuContentView extends FocusLinearLayout {
        private String title;

        public MenuContentView(Context context) {
            super(context);

            initFocus();
        }

        private void initFocus() {
            setFocusHighlightDrawable(0);
            setFocusScale(1.02f, 1.02f);
            // Items re-render whenever the list gains or loses focus, because refreshState depends
            // on parent focus. The loop casts each child, so every child must be a MenuItemView,
            // as addItem and addTextItem add.
            setOnFocusChangeListener((view, hasFocus) -> {
                for (int i = 0; i < getChildCount(); i++) {
                    MenuItemView item = (MenuItemView) getChildAt(i);
                    item.refreshState();
                }
            });
        }

        /**
         * Same size and margins as addTextItem but with no title. It returns the item so the
         * caller can set the title and checked state.
         */
        public MenuItemView addItem(View.OnClickListener listener) {
            MenuItemView child = new MenuItemView(getContext());
            Resources res = getContext().getResources();
            LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.d_214dp),
                    res.getDimensionPixelSize(R.dimen.d_67dp));
            llLp.setMargins(0, 0, res.getDimensionPixelSize(R.dimen.d_7dp), 0);
            child.setGravity(Gravity.CENTER);
            child.setOnClickListener(listener);
            addView(child, llLp);

            return child;
        }

        public void clearItems() {
            removeAllViews();
        }

        /**
         * 更新选中项
         *
         * @param index 选中项索引
         * @param flag  是否打勾
         */
        public void updateSelection(int index, boolean flag) {
            // Moves the list selection first. The loop then sets checks and re-renders every item.
            setSelectedViewIndex(index);

            // With flag true, only the item at index is checked; for example, index 1 over three
            // items gives false, true, false. With flag false, the checks stay as they are and
            // each item is only re-rendered.
            for (int i = 0; i < getChildCount(); i++) {
                MenuItemView childView = (MenuItemView) getChildAt(i);
                if (flag) {
                    if (i == index) {
                        childView.setChecked(true);
                    } else {
                        childView.setChecked(false);
                    }
                }

                childView.refreshState();
            }
        }

        public void setTitle(int resId) {
            title = getResources().getString(resId);
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void addTextItem(String title, View.OnClickListener listener) {
            MenuItemView item = new MenuItemView(getContext());
            Resources res = getContext().getResources();
            LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.d_214dp),
                    res.getDimensionPixelSize(R.dimen.d_67dp));
            llLp.setMargins(0, 0, res.getDimensionPixelSize(R.dimen.d_7dp), 0);
            item.setGravity(Gravity.CENTER);
            item.setTitle(title);
            item.setOnClickListener(listener);
            addView(item, llLp);
        }

        /**
         * Called by the tab selection listener each time this menu is shown. It currently does
         * nothing.
         */
        public void onShown() {

        }

        public String getTitle() {
            return title;
        }

        /**
         * Selects the item and makes it the only checked one.
         */
        public void setSelectedMenuIndex(int index) {
            updateSelection(index, true);
        }
    }

    @Override
    public void setMaskType(IPlayMask.MaskType maskType) {
        super.setMaskType(maskType);
        // Window masks put the menu in small-screen mode; every other mask type clears it.
        setSmallScreen(IPlayMask.MaskType.MASK_TYPE_WINDOW == maskType);
    }

    /**
     * Switching into small-screen mode while the menu is visible hides it through the mask. No
     * hide happens when the mask is not yet set.
     */
    public void setSmallScreen(boolean b){
        smallScreen = b;
        IPlayMask playMask = getPlayMask();
        if(smallScreen && getVisibility() == View.VISIBLE && playMask != null) {
            playMask.hide(getId());
        }
    }
}
