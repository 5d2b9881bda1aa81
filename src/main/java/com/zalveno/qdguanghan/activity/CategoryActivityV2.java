/*
 * Builds a D-pad category screen with two panes: a left navigation list of sibling menus and a
 * vertical pager with one CategoryPage per menu. The current menu is rebuilt from a saved Bundle
 * or the launching intent. Its siblings under parentId come from the HomeDataKeeper cache or from
 * a GetMenu request, and bindMenus then feeds both adapters and selects the current item. Only one
 * pane lets its children take focus at a time (switchFocus). Nav selection, page selection and
 * edge moves keep the two panes pointing at the same index. The loading flag, shared with the
 * protocol callbacks, decides how a GetMenu success is handled.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetMenu;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.adapter.LeftNavAdapter;
import com.zalveno.qdguanghan.adapter.UiPagerAdapter;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.page.CategoryPage;
import com.zalveno.qdguanghan.page.IPage;
import com.zalveno.qdguanghan.ui.LeftNavView;
import com.zalveno.qdguanghan.ui.VerticalViewPager;
import com.zalveno.utils.TongJi;

import java.util.List;

public class CategoryActivityV2 extends ActivityBase implements ViewPager.OnPageChangeListener, IAppBaseCallback,
        CategoryPage.OnChangeInfoListener, LeftNavView.LeftNavListener {

    private VerticalViewPager pager;
    private UiPagerAdapter pagerAdapter;
    private LeftNavAdapter leftNavAdapter;
    private TextView productCountView;
    private LeftNavView leftNavView;

    private GetMenuData.Menu currentMenu;// 当前的二级栏目信息
    private String parentId;// 当前二级栏目的parentID
    /**
     * The same list is given to both adapters, so a nav position and a pager position always refer
     * to the same menu.
     */
    List<GetMenuData.Menu> menus;
    private GetMenuData menuData;

    private HomeDataKeeper dataKeeper;

    private AppBaseHandler handler;
    /**
     * True only from fetchMenu until that request succeeds or fails.
     */
    private boolean loading = false;

    @Override
    protected String getPageName() {
        return "CategoryActivityV2";
    }

    @Override
    public void onFocusRight() {
        // Switch focusability first, so that the pager's children can take the focus requested
        // next.
        switchFocus(false);
        pager.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_v2);
        handler = new AppBaseHandler(this);
        dataKeeper = HomeDataKeeper.getInstance(getApplicationContext());

        initViews();
        // savedInstanceState is null on a first launch, which sends restoreState down the intent
        // path.
        restoreState(savedInstanceState);

        TongJi.onEvent(this, "openCatalog");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果当前焦点不在左侧栏目列表，按向左键时，将焦点切换到左侧栏目列表
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                && !leftNavView.hasFocus()) {
            switchFocus(true);
            leftNavView.requestFocus();
            // Returning true consumes the key, so the default focus search does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent must be stored before restoreState(null), because loadMenuFromIntent
        // reads extras from getIntent().
        setIntent(intent);
        restoreState(null);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate has already restored from the same bundle, so the menus are
        // resolved a second time.
        restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 将当前二级栏目信息保存到Bundle
        outState.putString("com.zalveno.qdguanghan.activity.MENU.ID", currentMenu.getId());
        outState.putString("com.zalveno.qdguanghan.activity.MENU.PARENTID", currentMenu.getParentId());
        outState.putString("com.zalveno.qdguanghan.activity.MENU.TITLE", currentMenu.getTitle());
    }

    /**
     * 恢复优先级
     * Bundle>Intent
     *
     * @param bundle 保存的状态，可为null
     */
    private void restoreState(Bundle bundle) {
        // A fresh Menu each time, so fields from an earlier intent are not kept; if nothing below
        // sets them they stay unset.
        currentMenu = new GetMenuData.Menu();
        // A saved Bundle wins over the intent; its menus come from the cache or the network.
        if (bundle != null) {
            currentMenu.setId(bundle.getString("com.zalveno.qdguanghan.activity.MENU.ID"));
            currentMenu.setParentId(bundle.getString("com.zalveno.qdguanghan.activity.MENU.PARENTID"));
            currentMenu.setTitle(bundle.getString("com.zalveno.qdguanghan.activity.MENU.TITLE"));
            parentId = currentMenu.getParentId();
            menuData = dataKeeper.getMenuData();
            menus = menuData == null ? null : menuData.getMenus(parentId);
            // A missing or empty sibling list triggers a fetch; bindMenus then runs from
            // onProtocolSucceed.
            if (menus == null || menus.isEmpty()) {
                fetchMenu(parentId);
            } else {
                bindMenus();
            }
            return;
        }

        // 尝试读取缓存的栏目列表数据
        menuData = dataKeeper.getMenuData();
        // The no-argument getMenus() being empty means the cache was never filled. The keeper's
        // reply arrives in onProtocolSucceed with loading false, which then calls
        // loadMenuFromIntent.
        if (menuData == null || menuData.getMenus().isEmpty()) {
            // 缓存中没有，加载
            dataKeeper.setCallback(this);
            dataKeeper.requestMenu();
        } else {
            // 缓存中已加载过
            loadMenuFromIntent();
        }
    }

    /**
     * 尝试拉取Menu
     *
     * @param parentId Menu父id
     */
    private void fetchMenu(String parentId) {
        // Marks the next GetMenu success as this request's own reply, so its menus are bound
        // directly instead of being re-read from the cache.
        loading = true;
        new GetMenu(getBaseContext(), Config.getInstance()).setMenuId(parentId).execute(handler);
    }

    /**
     * Focusability is changed but focus is not moved, so callers follow this with requestFocus on
     * the pane they enabled.
     */
    private void switchFocus(boolean focusOnXLNV) {
        if (focusOnXLNV) {
            pager.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            leftNavView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        } else {
            pager.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            leftNavView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    private void initViews() {
        productCountView = (TextView) findViewById(R.id.category_product_count);

        initLeftNav();
        initPager();

        // 默认左侧栏目列表获得焦点
        switchFocus(true);
    }

    private void initLeftNav() {
        leftNavView = (LeftNavView) findViewById(R.id.leftNav);
        leftNavView.setLeftNavListener(this);
        // The nav selection drives the pager, which only moves when the index actually differs.
        leftNavView.setOnNavItemSelectListener(position -> {
            if (position != pager.getCurrentItem()) {
                pager.setCurrentItem(position);
            }
        });

        leftNavAdapter = new LeftNavAdapter();
        leftNavView.setAdapter(leftNavAdapter);
    }

    private void initPager() {
        pager = (VerticalViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(this);

        pagerAdapter = new UiPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
    }

    private void loadMenuFromIntent() {
        // A recommendation launch supplies only a menu id. The parent id is taken from the cached
        // menu, and if the id is not found, currentMenu and parentId are not set here.
        if (getIntent().getBooleanExtra("startByRecommend", false)) {
            // 由推荐位启动
            String menuID = getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.ID");
            if (menuData != null) {
                // 有缓存数据
                GetMenuData.Menu bubbleMenu = menuData.getMenu(menuID);
                if (bubbleMenu != null) {
                    parentId = bubbleMenu.getParentId();
                    currentMenu.setId(menuID);
                    currentMenu.setParentId(parentId);
                    currentMenu.setTitle(getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.TITLE"));
                }
            }
        } else {
            parentId = getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.PARENTID");
            currentMenu.setId(getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.ID"));
            currentMenu.setParentId(getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.PARENTID"));
            currentMenu.setTitle(getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.TITLE"));
        }

        // Without a parent no sibling list can be found: for example an intent with no PARENTID
        // extra shows the error toast and closes the screen.
        if (TextUtils.isEmpty(parentId)) {
            Toast.makeText(this, R.string.normal_data_error_tips, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 设置左侧栏目数据
        if (menuData != null) {
            menus = menuData.getMenus(parentId);
        }

        // An empty sibling list in the cache falls back to requesting the children of parentId
        // from the network.
        if (menus.isEmpty()) {
            // 本地没有子栏目缓存，尝试从网络拉取
            fetchMenu(parentId);
        } else {
            // 栏目相应数据都已获取到，UI展示
            bindMenus();
        }
    }

    /**
     * 更新页面，绑定栏目数据，选中对应栏目
     */
    private void bindMenus() {
        // With no menus both adapters are left untouched and nothing is selected.
        if (menus.isEmpty())
            return;

        leftNavAdapter.setModels(menus);
        leftNavAdapter.notifyDataSetChanged();

        int size = menus.size();

        for (int i = 0; i < size; i++) {
            // Every menu is tagged CATEGORY before the list reaches the pager adapter.
            menus.get(i).setActType(GetMenuData.Menu.ActType.CATEGORY);
        }

        // Each CategoryPage the adapter creates gets this activity as its info listener, which is
        // how the product count reaches onFocusChanged.
        pagerAdapter.setOnPageChangeListener(new UiPagerAdapter.OnPageChangeListener() {
            @Override
            public void onPageCreated(IPage iPage) {
                if (iPage instanceof CategoryPage) {
                    ((CategoryPage) iPage).setOnChangeInfoListener(CategoryActivityV2.this);
                }
            }

            @Override
            public void onPageRemoved(IPage iPage) {

            }
        });
        pagerAdapter.setMenus(menus);

        selectCurrentNavItem();
    }

    private void selectCurrentNavItem() {
        // The id match runs on the nav view's queue after 500 ms rather than at once. If no menu
        // id equals currentMenu's id, no item is selected.
        leftNavView.postDelayed(() -> {
            for (int i = 0; i < menus.size(); i++) {
                if (menus.get(i).getId().equals(currentMenu.getId())) {
                    leftNavView.selectPosition(i, true);
                    break;
                }
            }
        }, 500);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * A page calls this when focus would leave its top or bottom edge, passing the focused column.
     * Up from page 0 or down from the last page does nothing. Otherwise, for example, up from page
     * 2 moves the pager to page 1.
     */
    @Override
    public void onEdgeMove(int keyCode, int column) {
        int current = pager.getCurrentItem();

        switch (keyCode) {
            case View.FOCUS_UP: {
                if (--current < 0) {
                    return;
                }

                pager.setCurrentItem(current);
                final int target = current;
                // After 200 ms, if the pager is still on the target, the new page focuses the same
                // column from the matching edge and the nav follows. A later move within that
                // delay makes this callback return early.
                pager.postDelayed(() -> {
                    if (target != pager.getCurrentItem())
                        return;

                    ((CategoryPage) pagerAdapter.getCurrentPage()).focusItem(View.FOCUS_UP, column);
                    leftNavView.selectPosition(target, false);
                }, 200);
                break;
            }

            case View.FOCUS_DOWN: {
                if (++current >= pagerAdapter.getCount()) {
                    return;
                }

                pager.setCurrentItem(current);
                final int target = current;
                // Same as the up case, mirrored: the new page takes focus from its top edge and
                // the nav follows.
                pager.postDelayed(() -> {
                    if (target != pager.getCurrentItem())
                        return;

                    ((CategoryPage) pagerAdapter.getCurrentPage()).focusItem(View.FOCUS_DOWN, column);
                    leftNavView.selectPosition(target, false);
                }, 200);
                break;
            }
        }
    }

    @Override
    public void onProtocolSucceed(IProtocol iProtocol) {
        // Only GetMenu results are handled. With loading true the response is this activity's own
        // fetch; otherwise the cache has just been filled.
        if (iProtocol instanceof GetMenu) {
            if (loading) {
                // 从请求的数据加载
                menuData = (GetMenuData) iProtocol.getData();
                // The request was made with setMenuId(parentId), so the response's whole list is
                // taken as the sibling list.
                menus = menuData.getMenus();
                loading = false;

                bindMenus();
            } else {
                // 从缓存的数据加载
                menuData = dataKeeper.getMenuData();
                loadMenuFromIntent();
            }
        }
    }

    @Override
    public void onFocusChanged(CategoryPage page, int focused, int total) {
        if (page.equals(pagerAdapter.getCurrentPage())) {
            // Counts are shown only for the current page: a page reporting focused 3 of total 12
            // shows "3/12".
            productCountView.setText(new StringBuilder().append(focused).append("/").append(total));
        }
    }

    @Override
    public void onPageSelected(int position) {
        // When the nav has focus it is the source of the change, so it is only updated while the
        // pager holds focus.
        if (pager.hasFocus()) {
            leftNavView.selectPosition(position, false);
        }

        ((CategoryPage) pagerAdapter.getCurrentPage()).notifyInfoChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onFocusUp(int position) {

    }

    @Override
    public void onProtocolFailed(IProtocol iProtocol) {
        if (iProtocol instanceof GetMenu) {
            // A failure only clears the flag; menus and views keep whatever they held before.
            loading = false;
        }
    }

    @Override
    public void onHttpFailed(IProtocol iProtocol) {
        if (iProtocol instanceof GetMenu) {
            // An HTTP failure is treated the same as a protocol failure.
            loading = false;
        }
    }
}
