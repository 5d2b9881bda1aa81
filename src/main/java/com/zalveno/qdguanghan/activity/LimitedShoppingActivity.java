/*
 * Runs a limited-time shopping screen for a menu whose id, parent id, title and background URL
 * arrive as intent extras. The child menus come from HomeDataKeeper's menu data when it has
 * entries for this id; otherwise a GetMenu request fetches them and the result arrives in
 * onProtocolSucceed. Either way, showMenus gives the same list to the label strip and to the
 * content container. Listeners keep the two in step: moving along the labels selects the matching
 * content page, and selection inside the content selects the matching label. The labels view also
 * drives a countdown overlay, and pendingMenu and lastFocus record what to restore when the
 * overlay closes.
 */
package com.zalveno.qdguanghan.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetMenu;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.ui.LimitedShoppingContainerView;
import com.zalveno.qdguanghan.ui.LimitedShoppingLabelsView;
import com.zalveno.qdguanghan.ui.LimitedShoppingRecyclerView;
import com.zalveno.qdguanghan.ui.RoundProgressBar;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;

import java.util.List;

public class LimitedShoppingActivity extends ActivityBase implements
        IAppBaseCallback {

    private LimitedShoppingContainerView contentView;
    private LimitedShoppingLabelsView labelsView;
    private LinearLayout frameLayout;

    /**
     * Holds only the fields built from intent extras. Its id selects the child menus and its
     * background URL feeds loadBackground.
     */
    private GetMenuData.Menu menu;

    private AppBaseHandler handler;
    // 倒计时
    private RelativeLayout fullLayout;
    private TextView countdownTitle;
    private RoundProgressBar progressBar;
    private Button countdownButton;
    /**
     * Set when the countdown overlay opens and cleared when it closes, so non-null means the
     * overlay is up. lastFocus holds the view that had focus at the moment it opened.
     */
    private GetMenuData.Menu pendingMenu;
    private View lastFocus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menu = new GetMenuData.Menu();
        menu.setId(getIntent().getStringExtra(
                "com.zalveno.qdguanghan.activity.MENU.ID"));
        menu.setParentId(getIntent().getStringExtra(
                "com.zalveno.qdguanghan.activity.MENU.PARENTID"));
        menu.setTitle(getIntent().getStringExtra(
                "com.zalveno.qdguanghan.activity.MENU.TITLE"));
        menu.setBackground(getIntent().getStringExtra(
                "com.zalveno.qdguanghan.activity.MENU.BACKGROUND"));
        // initViews calls setContentView itself, so it must run before loadBackground and
        // showMenus touch frameLayout and the custom views.
        initViews();
        // 加载背景
        loadBackground();
        // Wraps this activity as the callback target for fetchMenus. onDestroy releases it.
        handler = new AppBaseHandler(this);
        HomeDataKeeper keeper = HomeDataKeeper
                .getInstance(getApplicationContext());
        GetMenuData getMenuData = keeper.getMenuData();
        if (getMenuData != null) {
            List<GetMenuData.Menu> menus = getMenuData
                    .getMenus(menu.getId());
            // The stored data is used only when it has at least one child for this menu id. An
            // empty list falls through to a network fetch instead of closing the screen.
            if (!menus.isEmpty()) {
                showMenus(menus);
                return;
            }
        }
        fetchMenus();
    }

    /**
     * An empty list shows a toast and closes the activity. Otherwise the container and the labels
     * receive the same list, so label indexes and page indexes refer to the same menu.
     */
    private void showMenus(List<GetMenuData.Menu> menus) {
        if (menus.isEmpty()) {
            Toast.makeText(this, "没用可显示数据", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        contentView.setMenus(menus);
        labelsView.updateView(menus);
    }

    private void fetchMenus() {
        GetMenu getMenu = new GetMenu(this, Config.getInstance());
        getMenu.setMenuId(menu.getId());
        // Turns off the protocol's cache for this request, which runs only when the local copy had
        // nothing for this id.
        getMenu.setUseCache(false);
        getMenu.execute(handler);
    }

    private void initViews() {
        setContentView(R.layout.activity_limited_shopping);
        frameLayout = (LinearLayout) findViewById(R.id.limited_shopping_frame);

        labelsView = (LimitedShoppingLabelsView) findViewById(R.id.limited_shopping_label);
        labelsView
                .setOnEventListener(new LimitedShoppingLabelsView.OnEventListener() {

                    @Override
                    public void onItemSelected(int index,
                                               int direction) {
                        contentView.setCurrentItem(index);
                        contentView.setItemState(index,
                                direction);

                    }

                    // Leaving the labels downward gives focus to the current content page, but
                    // only when that page is a LimitedShoppingRecyclerView. The whole frame then
                    // slides up by the d_197dp dimension over 300 ms. The upward case in the
                    // content listener slides it back to 0.
                    @Override
                    public void onFocusLeave(int index,
                                             int direction) {
                        if (View.FOCUS_DOWN == direction) {
                            View view = contentView.getCurrentFocusView();
                            if (view != null
                                    && view instanceof LimitedShoppingRecyclerView) {
                                ((LimitedShoppingRecyclerView) view)
                                        .requestFocus();
                                int height = getResources()
                                        .getDimensionPixelOffset(R.dimen.d_197dp);
                                frameLayout.animate()
                                        .translationY(-height)
                                        .setDuration(300).start();

                            }
                        }
                    }
                });
        labelsView
                .setOnItemStateListener(new LimitedShoppingLabelsView.OnItemStateListener() {

                    @Override
                    public void onItemState(int index,
                                            int action) {
                        contentView.setItemState(index, action);
                    }
                });
        labelsView
                .setOnCountdownListener(new LimitedShoppingLabelsView.OnCountdownListener() {

                    @Override
                    public void onCountdown(int action,
                                            int remain,
                                            GetMenuData.Menu menu) {
                        // The labels view reports countdown events by action code. Action 3 opens
                        // the overlay for the given menu, saving the focused view first. Action 5
                        // closes the overlay. Any other code passes remain straight to the
                        // progress ring, whose maximum is set to 10 in initCountdown.
                        if (3 == action) {
                            // action=3 弹出倒计时
                            lastFocus = getWindow()
                                    .getDecorView().findFocus();
                            pendingMenu = menu;
                            countdownTitle.setText(menu.getTitle());
                            fullLayout.setVisibility(View.VISIBLE);
                            countdownButton.requestFocus();
                        } else if (5 == action) {
                            // action=5 取消倒计时
                            hideCountdown();
                        } else {
                            progressBar.setProgress(remain);
                        }
                    }

                });

        contentView = (LimitedShoppingContainerView) findViewById(R.id.limited_shopping_content);
        contentView
                .setOnEventListener(new LimitedShoppingLabelsView.OnEventListener() {

                    // A selection change inside the content is mirrored onto the label strip at
                    // the same index.
                    @Override
                    public void onItemSelected(int index,
                                               int direction) {
                        labelsView.setItemSelect(index);
                    }

                    @Override
                    public void onFocusLeave(int index,
                                             int direction) {
                        // Leaving the content upward gives focus back to the label at the same
                        // index and returns the frame to its original position.
                        if (View.FOCUS_UP == direction) {
                            // 向上恢复Lables背景、焦点
                            labelsView.setFocusItem(index);
                            frameLayout.animate().translationY(0)
                                    .setDuration(300).start();
                        }
                    }

                });
        initCountdown();
    }

    private void initCountdown() {
        fullLayout = (RelativeLayout) findViewById(R.id.limited_shopping_full_layout);
        countdownTitle = (TextView) findViewById(R.id.limited_shopping_countdown_title);
        progressBar = (RoundProgressBar) findViewById(R.id.limited_shopping_progress);
        progressBar.setTextColor(0xffffffff);
        progressBar.setCricleColor(0x55000000);
        progressBar.setCricleProgressColor(0xffffffff);
        progressBar.setRoundProgressWidth(getResources().getDimension(
                R.dimen.d_10dp));
        progressBar.setTextSize(getResources().getDimensionPixelOffset(
                R.dimen.d_23sp));
        progressBar.setMax(10);
        countdownButton = (Button) findViewById(R.id.limited_shopping_countdown_button);
        // The countdown button consumes every key except DPAD_CENTER, which passes through so the
        // click listener fires. BACK on key-down closes the overlay and restores the earlier
        // focus. Every other key returns true, so focus cannot move off the button while the
        // overlay is showing.
        countdownButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode) {
                    return false;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN
                        && KeyEvent.KEYCODE_BACK == keyCode) {
                    hideCountdown();
                }
                return true;

            }

        });
        // Confirming hides the overlay and moves focus to the label of the pending menu, instead
        // of going back to the saved lastFocus.
        countdownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fullLayout.setVisibility(View.GONE);
                if (pendingMenu != null) {
                    // 返回重新加此焦点
                    labelsView.setFocusItem(pendingMenu);
                    pendingMenu = null;
                }
            }

        });

    }

    /**
     * Loads the background image from the menu's URL. On success the bitmap becomes frameLayout's
     * background and the window background is cleared, so only the image is drawn. A null drawable
     * is ignored, and a load error keeps the existing background.
     */
    private void loadBackground() {
        ImageReq.load(this, menu.getBackground(),
                new ForceCachedImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onResponse(
                            ForceCachedImageLoader.ImageContainer response,
                            boolean isImmediate) {
                        BitmapDrawable response2 = response.getDrawable();
                        if (response2 == null)
                            return;
                        frameLayout.setBackgroundDrawable(response2);
                        getWindow().setBackgroundDrawable(null);
                    }
                });
    }

    /**
     * Does nothing unless the overlay is open, meaning pendingMenu is set, so repeated BACK
     * presses or a later action 5 have no effect. When it is open, focus goes back to the view
     * saved at open time, then the state is cleared and the overlay hidden.
     */
    private void hideCountdown() {
        if (pendingMenu != null) {
            // 返回重新加焦点
            if (lastFocus != null) {
                lastFocus.requestFocus();
                lastFocus = null;
            }
            pendingMenu = null;
            fullLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only GetMenu responses are handled, and their menus go to showMenus, which closes the
     * activity when the list is empty. Both failure callbacks do nothing, so the screen stays
     * without menus.
     */
    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if (protocol instanceof GetMenu) {
            GetMenuData data = (GetMenuData) protocol
                    .getData();
            showMenus(data.getMenus());
        }
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {

    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {

    }

    /**
     * Releases the handler used by fetchMenus and stops the labels view, which is the source of
     * the countdown callbacks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.release();
        labelsView.stop();
    }

    @Override
    protected String getPageName() {
        return "LimitedShoppingActivity";
    }

}
