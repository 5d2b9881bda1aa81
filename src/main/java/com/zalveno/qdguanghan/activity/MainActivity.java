/*
 * Runs the home screen of a TV app. It lays out a paged menu UI and gets menu data either from
 * HomeDataKeeper's cache or from a server request chain, then reacts to remote-control keys and
 * EventBus events. Startup goes onCreate, initialize, initUI: cached root menus are used when
 * present, and otherwise a handler loop keeps probing connectivity until a host answers. The
 * server chain runs registration, then token, then login, each step started from onProtocolSucceed
 * of the step before; after login it sends the ads, batch-update, black/white-list, app-update and
 * menu requests. Shared fields (menus, pagesMode, currentPageIndex) tie page selection, edge tips,
 * background images and focus together, and a pager position is used directly as an index into
 * menus.
 */
package com.zalveno.qdguanghan.activity;

import android.annotation.SuppressLint;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.bmtv.app.TimeHelper;
import com.zalveno.appbase.prj.bmtv.model.BatchCheckUpdateData;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.model.GetAppBlackWhiteListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.model.TVGetTokenData;
import com.zalveno.appbase.prj.bmtv.model.TVLoginData;
import com.zalveno.appbase.prj.bmtv.model.TVRegistrationData;
import com.zalveno.appbase.prj.bmtv.protocol.BatchCheckUpdate;
import com.zalveno.appbase.prj.bmtv.protocol.GetADs;
import com.zalveno.appbase.prj.bmtv.protocol.GetAppBlackWhiteList;
import com.zalveno.appbase.prj.bmtv.protocol.GetMenu;
import com.zalveno.appbase.prj.bmtv.protocol.TVGetToken;
import com.zalveno.appbase.prj.bmtv.protocol.TVLogin;
import com.zalveno.appbase.prj.bmtv.protocol.TVRegistration;
import com.zalveno.appbase.prj.update.protocol.CheckUpdate;
import com.zalveno.appbase.prj.update.protocol.IProtocolConfig;
import com.zalveno.appbase.update.AppBaseUpdate;
import com.zalveno.appbase.update.IUpdateModel;
import com.zalveno.appbase.utils.Log;
import com.zalveno.appbase.utils.NetUtils;
import com.zalveno.appbase.volley.VolleyClient;
import com.zalveno.cocos.CocosImageCache;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.adapter.UiPagerAdapter;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.page.PageFactory;
import com.zalveno.qdguanghan.page.PageIndicator;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.qdguanghan.player.ZalvenoPlayerActivity;
import com.zalveno.qdguanghan.ui.ExitView;
import com.zalveno.qdguanghan.ui.MainTopBar;
import com.zalveno.qdguanghan.ui.UpdateDialog;
import com.zalveno.tools.anim.MarginAnimHelper;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tools.volley.FileStreamRequest;
import com.zalveno.tvui.CustomDialog;
import com.zalveno.utils.AppUtils;
import com.zalveno.utils.EventEnum;
import com.zalveno.utils.LoginInfoUtil;
import com.zalveno.widget.NetworkDialog;
import com.zalveno.widget.Win8ViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.wellenia.tools.DateAndTimeTools;
import net.wellenia.tools.HostContactTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * This activity is handed to AppBaseHandler's constructor and to HomeDataKeeper.setCallback as the
 * IAppBaseCallback, so protocol outcomes come back through onProtocolSucceed, onProtocolFailed and
 * onHttpFailed. It also listens to its own ViewPager for page selection.
 */
public class MainActivity extends ActivityBase implements ViewPager.OnPageChangeListener, IAppBaseCallback {
    //公用
    private AppBaseHandler appBaseHandler;
    /**
     * A new dialog is assigned each time a newer version is found. The dialog's listeners dismiss
     * through this field, so they always act on the most recently created dialog.
     */
    private UpdateDialog updateDialog;
    private CustomDialog customDialog;
    /**
     * Started on the first Menu press of a sequence; after 2000 ms it resets menuKeyCount to 0, so
     * the presses that reveal the version must come within that window.
     */
    private Timer menuKeyTimer;
    /**
     * Started with the first Back press on the indicator; after 2000 ms it clears exitPending, so
     * only a second Back inside that window finishes the activity.
     */
    private Timer backExitTimer;

    private ImageView backgroundView;
    /**
     * URL of the background last requested. updateBackground skips a repeat of this value, and
     * resetBackground sets it to null so the same URL can be loaded again later.
     */
    private String currentBackgroundUrl;

    private LinearLayout progressLayout;
    private Win8ViewPager viewPager;
    private UiPagerAdapter pagerAdapter;
    private PageIndicator pageIndicator;

    /**
     * Of the enum values, this file only ever assigns ONLINE, in showOnlinePages. Once it is set,
     * showOnlinePages returns at once, so the pages are built a single time.
     */
    private PagesMode pagesMode = PagesMode.UNKNOWN;
    /**
     * Root-level menus (parent id "0"). After showOnlinePages inserts the personal page at index
     * 0, pager position n and menus.get(n) refer to the same page.
     */
    private List<GetMenuData.Menu> menus = null;
    /**
     * Set and cleared by the player full-screen events; while true, up/down focus moves and
     * left/right edge events are suppressed.
     */
    private boolean playerFullScreen = false;
    /**
     * Set when a channel menu is found while building the pages; it makes showOnlinePages launch
     * the live player shortly afterwards.
     */
    private boolean liveChannelSelected = false;
    /**
     * Position selected before the current change. onPageSelected compares it with the new
     * position to decide which edge tip to hide, and EVENT_SELECT_TAB uses it to step one page
     * right.
     */
    private int currentPageIndex = 0;

    private View topLayout;
    private MainTopBar topBar;
    /**
     * True between the start and end callbacks of the top-bar margin animation. While true,
     * onKeyDown swallows all keys and animateTopBar ignores new requests.
     */
    private boolean animatingTopBar = false;

    private View leftTipsLayout;
    private TextView leftTipsText;
    private ImageView leftArrowImage;

    private View rightTipsLayout;
    private TextView rightTipsText;
    private ImageView rightArrowImage;

    //数据相关
    HomeDataKeeper homeDataKeeper;
    /**
     * Each chain request is kept in its field so that starting a new one first cancels any request
     * still outstanding, leaving at most one per step.
     */
    private TVRegistration registrationRequest;
    private TVGetToken tokenRequest;
    private TVLogin loginRequest;
    /**
     * Guards showOnlinePages from restarting the registration chain while one started there is
     * still running. Every success or failure callback that ends the chain clears it.
     */
    private boolean menuRequesting = false;

    /**
     * The network dialog is shown only when HomeDataKeeper asks for it. Data loading itself starts
     * inside initUI either way.
     */
    private void initialize() {
        initUI();
        if (homeDataKeeper.shouldShowNetworkDialog()) {
            showNetworkDialog();
        }
    }

    private void initUI() {
        // The background view must be found before resetBackground, which writes to it.
        backgroundView = (ImageView) findViewById(R.id.bg_view);

        resetBackground();

        progressLayout = (LinearLayout) findViewById(R.id.main_progress_LinLay);
        progressLayout.setVisibility(View.GONE);
        viewPager = (Win8ViewPager) findViewById(R.id.view_pager);
        // The activity is the page listener, so swipes and setCurrentItem calls both reach
        // onPageSelected.
        viewPager.addOnPageChangeListener(this);
        // Keeps two pages on each side of the current one alive, so nearby pages are not rebuilt
        // on every move.
        viewPager.setOffscreenPageLimit(2);
        // initPageIndicator binds to viewPager, so it has to run after the pager is found.
        initPageIndicator();

        initTopBar();
        initTipsViews();

        // Restores the last saved black/white list from the local table. Only the first row is
        // used, and it is published in DataManager under the data class name before any network
        // reply can replace it.
        List whiteList = Wellenia.getInstance().getDlbDb().getTable("AppWhiteBlackList").queryAll();
        if (whiteList != null && !whiteList.isEmpty()) {
            DataManager.getInstance().put(GetAppBlackWhiteListData.class.getName(), whiteList.get(0));
        }
        // If HomeDataKeeper is already loading menus, for example from an earlier start, the
        // callback is attached so that its result still reaches this activity.
        if (homeDataKeeper.isLoading()) {
            homeDataKeeper.setCallback((IAppBaseCallback) this);
        }

        Log.d("MainActivity", "getRootMenus...");
        // With cached root menus, pages can be built at once. Otherwise the connectivity loop in
        // the handler runs until a host is reachable and then calls checkProtocolData.
        if (loadRootMenus()) {
            checkProtocolData();
        } else {
            handler.sendMessage(Message.obtain(handler, MSG_CHECK_NETWORK_CONNECTIVITY));
        }

        Log.d("MainActivity", "initUI...over");
    }

    private void initTopBar() {
        topLayout = findViewById(R.id.top_layout);
        topBar = (MainTopBar) findViewById(R.id.top_bar);
        // Kept unfocusable so initial focus lands on the page indicator. moveFocusUp turns focus
        // on only when the user presses up from the indicator.
        topBar.setFocusable(false);
        DateAndTimeTools.bindClockViews(null, (TextView) findViewById(R.id.time), null);
    }

    private void initTipsViews() {
        leftTipsLayout = findViewById(R.id.left_tips_layout);
        leftTipsText = (TextView) findViewById(R.id.left_tips_text);
        leftArrowImage = (ImageView) findViewById(R.id.left_arrow_image);
        rightTipsLayout = findViewById(R.id.right_tips_layout);
        rightTipsText = (TextView) findViewById(R.id.right_tips_text);
        rightArrowImage = (ImageView) findViewById(R.id.right_arrow_image);
    }

    /**
     * Moves focus from the page indicator up to the top bar. It returns true only in that case, so
     * other up presses fall through to the default handling in onKeyDown.
     */
    private boolean moveFocusUp() {
        if (playerFullScreen) {
            return false;
        }

        boolean handled = false;
        if (pageIndicator.hasFocus()) {
            topBar.setFocusable(true);
            if (!topBar.hasFocus()) {
                topBar.requestFocus();
            }

            handled = true;
        }

        return handled;
    }

    /**
     * Down from the top bar puts focus back on the indicator and consumes the key. Down from the
     * indicator posts EVENT_HIDE_TOP, which onEvent turns into a hide animation, and returns false
     * so normal focus search still moves into the page.
     */
    private boolean moveFocusDown() {
        if (playerFullScreen) {
            return false;
        }

        if (topBar.hasFocus()) {
            topBar.clearFocus();
            pageIndicator.setFocusable(true);
            // Focus is requested in a posted runnable (1 ms) so it happens after the current key
            // event has been processed.
            pageIndicator.postDelayed(() -> {
                if (!pageIndicator.hasFocus()) {
                    pageIndicator.requestFocus();
                }
            }, 1);

            return true;
        } else if (pageIndicator.hasFocus()) {
            EventBus.getDefault().post(EventEnum.EVENT_HIDE_TOP);
        }
        return false;
    }

    /**
     * Succeeds only when cached menu data has a non-empty list of menus under parent id "0"; a
     * null data object or an empty list both give false.
     */
    private boolean loadRootMenus() {
        GetMenuData data = homeDataKeeper.getMenuData();
        if (data != null) {
            menus = data.getMenus("0");
            if (menus != null && !menus.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * When no menus are loaded, this resumes the login chain at the first step whose result is
     * missing from DataManager, and each step's success starts the next. Only when all three
     * results exist does it ask HomeDataKeeper for menus. The early returns skip checkAppUpdate
     * here, because the login success path calls it instead.
     */
    private void checkProtocolData() {
        Log.d("MainActivity", "checkProtocolData...");
        if (menus == null || menus.isEmpty()) {
            if (DataManager.getInstance().get(TVRegistrationData.class.getName()) == null) {
                requestRegistration();
                return;
            }
            if (DataManager.getInstance().get(TVGetTokenData.class.getName()) == null) {
                requestToken();
                return;
            }
            if (DataManager.getInstance().get(TVLoginData.class.getName()) == null) {
                requestLogin();
                return;
            }

            // Skips a second menu request while one is already running, but still attaches this
            // activity as the callback so the running request reports here.
            if (!homeDataKeeper.isLoading())
                homeDataKeeper.requestMenu();
            homeDataKeeper.setCallback((IAppBaseCallback) this);
        } else {
            // Menus are already present, so the pages are built straight from them and any pending
            // menu-request guard is released.
            showOnlinePages();
            menuRequesting = false;
        }
        checkAppUpdate(this);
    }

    private void cancelRegistration() {
        if (registrationRequest != null) {
            registrationRequest.cancel();
            registrationRequest = null;
        }
    }

    private void requestRegistration() {
        cancelRegistration();
        // Every chain request gets the base context and the shared Config, and reports through
        // appBaseHandler.
        registrationRequest = new TVRegistration(getBaseContext(), Config.getInstance());
        registrationRequest.execute(appBaseHandler);
    }

    private void cancelGetToken() {
        if (tokenRequest != null) {
            tokenRequest.cancel();
            tokenRequest = null;
        }
    }

    private void requestToken() {
        cancelGetToken();
        tokenRequest = new TVGetToken(getBaseContext(), Config.getInstance());
        tokenRequest.execute(appBaseHandler);
    }

    private void cancelLogin() {
        if (loginRequest != null) {
            loginRequest.cancel();
            loginRequest = null;
        }
    }

    private void requestLogin() {
        cancelLogin();
        loginRequest = new TVLogin(getBaseContext(), Config.getInstance());
        loginRequest.execute(appBaseHandler);
    }

    /**
     * Called after login succeeds. The GetMenu result comes back to onProtocolSucceed, which
     * builds the pages.
     */
    private void requestHomeData() {
        if (homeDataKeeper != null) {
            homeDataKeeper.setCallback((IAppBaseCallback) this);
            homeDataKeeper.requestMenu();
        }
    }

    /**
     * Fire-and-forget requests: they are not stored, so they cannot be cancelled. Their results
     * are stored in onProtocolSucceed.
     */
    private void requestADs() {
        GetADs getADs = new GetADs(getBaseContext(), Config.getInstance());
        getADs.execute(appBaseHandler);
    }

    private void requestBatchCheckUpdate() {
        BatchCheckUpdate batchCheckUpdate = new BatchCheckUpdate(getBaseContext(), Config.getInstance());
        batchCheckUpdate.execute(appBaseHandler);
    }

    private void requestAppBlackWhiteList() {
        GetAppBlackWhiteList getAppBlackWhiteList = new GetAppBlackWhiteList(getBaseContext(), Config.getInstance());
        getAppBlackWhiteList.execute(appBaseHandler);
    }

    private void dismissNetworkDialog() {
        if (networkDialog != null) {
            if (networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
        }
    }

    private NetworkDialog networkDialog;

    /**
     * Creates the dialog once and reuses it. OK opens the system network settings, and Cancel
     * closes the dialog and finishes the activity.
     */
    private void showNetworkDialog() {
        if (networkDialog != null && networkDialog.isShowing()) {
            return;
        }

        if (networkDialog == null) {
            networkDialog = new NetworkDialog(this);
            networkDialog.getOkButton().setOnClickListener((v) -> {
                Config.getInstance().openNetworkSettings(this);
                networkDialog.dismiss();
            });
            networkDialog.getCancelButton().setOnClickListener((v) -> {
                networkDialog.dismiss();
                finish();
            });
            // Initial focus is put on Cancel.
            networkDialog.getCancelButton().requestFocus();
        }
        // Showing is skipped while the activity is finishing, so no dialog is attached to a window
        // that is going away.
        if (isFinishing() || networkDialog.isShowing()) return;
        networkDialog.show();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Result of probing the host. On success the login/menu flow starts. On failure the
        // network dialog is shown only when no cached menus exist, and the probe is retried after
        // 1000 ms, so the loop ends only on success.
        private HostContactTask.IContactHostCallback contactCallback = isOK -> {
            Log.d("HostContactTask", "onContactResult:" + isOK);
            if (isOK) {
                checkProtocolData();
            } else {
                if (homeDataKeeper.getMenuData() == null) {
                    showNetworkDialog();
                }
                sendMessageDelayed(Message.obtain(MainActivity.this.handler, MSG_CHECK_NETWORK_CONNECTIVITY), 1000);
            }
        };

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // With no network at all, the host is not probed. The same dialog and 1000 ms
                // retry are used as for a failed probe.
                case MSG_CHECK_NETWORK_CONNECTIVITY: {
                    Log.d("MainActivity", "MSG_CHECK_NETWORK_CONNECTIVITY");
                    if (NetUtils.isNetworkAvailable(MainActivity.this)) {
                        // The fixed probe URL goes through Config.passThrough before use, so the
                        // address actually contacted depends on Config.
                        String url = Config.getInstance().passThrough("http://tv.portal.example/null.html");
                        Log.v("MainActivity", "dataHandler url" + url);
                        new HostContactTask(contactCallback).execute(url);
                    } else {
                        if (homeDataKeeper.getMenuData() == null) {
                            showNetworkDialog();
                        }
                        sendMessageDelayed(Message.obtain(handler, MSG_CHECK_NETWORK_CONNECTIVITY), 1000);
                    }
                    break;
                }
                // Sent by onHttpFailed after a delay; the whole chain starts again from
                // registration.
                case MSG_LOAD_DATA_NEED_REFRESH: {
                    requestRegistration();
                    break;
                }
                // Tip show/hide messages are posted from onEvent so that a newer request can
                // replace a pending one through removeMessages.
                case MSG_SHOW_RIGHT_TIPS_TEXT: {
                    setRightTipVisible(true);
                    break;
                }
                case MSG_HIDE_RIGHT_TIPS_TEXT: {
                    setRightTipVisible(false);
                    break;
                }
                case MSG_SHOW_LEFT_TIPS_TEXT: {
                    setLeftTipVisible(true);
                    break;
                }
                case MSG_HIDE_LEFT_TIPS_TEXT: {
                    setLeftTipVisible(false);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Shows the previous page's title with a blinking arrow. On page 0, or when menus are missing,
     * the text keeps whatever it last held. Hiding uses INVISIBLE, so the layout keeps its space.
     */
    private void setLeftTipVisible(boolean visible) {
        if (visible) {
            if (menus != null && !menus.isEmpty() && viewPager.getCurrentItem() > 0) {
                String text = menus.get(viewPager.getCurrentItem() - 1).getTitle();
                leftTipsText.setText(text);
            }
            leftTipsLayout.setVisibility(View.VISIBLE);
            leftArrowImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
        } else {
            leftTipsLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mirror of setLeftTipVisible using the next page's title. The bound comes from the adapter
     * count, so with 5 pages the text changes only for positions 0 to 3.
     */
    private void setRightTipVisible(boolean visible) {
        if (visible) {
            if (menus != null) {
                if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
                    String text = menus.get(viewPager.getCurrentItem() + 1).getTitle();
                    rightTipsText.setText(text);
                }
            }
            rightTipsLayout.setVisibility(View.VISIBLE);
            rightArrowImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
        } else {
            rightTipsLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a CheckUpdate in mode 0 against the configured server. The app name is the configured
     * name, the package name and, when Config.isEnabled(), the channel code, joined by "_". For
     * example, name "A", package "p" and code "c" give "A_p_c". Automatic checking is on and
     * downloads are left to AppBaseUpdate, since handleDownload returns false.
     */
    private void checkAppUpdate(Context context) {
        IProtocolConfig config = new IProtocolConfig() {
            @Override
            public String getServerUrl() {
                return Config.getInstance().getServerUrl();
            }

            @Override
            public int getMode() {
                return 0;
            }
        };

        CheckUpdate checkUpdate = new CheckUpdate(context, config);
        checkUpdate.setChannel(Config.getInstance().getChannel());
        checkUpdate.setAppName(Config.getInstance().getAppName() + "_" + context.getPackageName() +
                (Config.getInstance().isEnabled() ? "_" + Config.getInstance().getChannelCode() : ""));
        AppBaseUpdate appUpdate = new AppBaseUpdate(context, checkUpdate);
        appUpdate.setOperation(new AppBaseUpdate.OnAppBaseUpdateOperation() {
            @Override
            public void onUpdateChecked(IUpdateModel model) {
                if (appUpdate.hasNewVersion()) {
                    updateDialog = new UpdateDialog.Builder(MainActivity.this)
                            .setTitle(MainActivity.this.getString(R.string.is_update))
                            .setIcon(MainActivity.this.getResources().getDrawable(R.drawable.update_dialog_icon))
                            .setMessage(model.getDescription().replace("\\n", "\n"))
                            .setOnKeyListener((di, i, event) -> {
                                // Back dismisses the dialog. For a forced update it also finishes
                                // the activity, so the user cannot skip a forced update by
                                // pressing Back.
                                if (i == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                    if (model.isForceUpdate()) {
                                        updateDialog.dismiss();
                                        finish();
                                    } else {
                                        updateDialog.dismiss();
                                    }
                                }
                                return false;
                            })
                            .setPositiveButton(MainActivity.this.getString(R.string.update_dialog_confirm_button_text), (di, i) -> {
                                // The update is started before deciding what to do with the
                                // dialog. A forced update then finishes the activity without
                                // dismissing the dialog.
                                appUpdate.startUpdate();
                                if (model.isForceUpdate()) {
                                    MainActivity.this.finish();
                                    return;
                                }
                                updateDialog.dismiss();
                            })
                            .setNegativeButton(R.string.wait_moment, (di, i) -> {
                                // "Wait a moment" only postpones optional updates; for a forced
                                // update it ends the activity.
                                if (model.isForceUpdate()) {
                                    MainActivity.this.finish();
                                    return;
                                }
                                updateDialog.dismiss();
                            })
                            .create();
                    // The check returns later, so the dialog is shown only if the activity has not
                    // started finishing in the meantime.
                    if (!MainActivity.this.isFinishing()) {
                        updateDialog.show();
                    }
                }
            }

            @Override
            public boolean isAutoCheck() {
                return true;
            }

            @Override
            public boolean handleDownload(String s, String s1) {
                return false;
            }
        });
        appUpdate.check();
    }

    public void refreshLoginStatus() {
        // Login status is refreshed only for the CHANNEL_BFGW channel, and this runs on every
        // onResume.
        if (Config.getInstance().getChannelEnum() == ChannelEnum.CHANNEL_BFGW) {
            LoginInfoUtil.refreshBfgwLoginStatus(this);
        }
    }

    private void initPageIndicator() {
        pageIndicator = (PageIndicator) findViewById(R.id.page_indicator);
        pageIndicator.setPager(viewPager);
        pageIndicator.setFocusable(true);
        // The indicator starts focused, which is why topBar is made unfocusable in initTopBar.
        pageIndicator.requestFocus();
        pageIndicator.setOnItemClickListener(((view, index) -> {
            // The index is checked against menus.size() first. Clicking a channel menu opens the
            // full-screen live player, and other menus only change the page.
            if (index < menus.size()) {
                GetMenuData.Menu menu = menus.get(index);
                if (homeDataKeeper.isChannelMenu(menu)) {
                    startLivePlayer();
                }
            }
        }));
    }

    /**
     * Restores the default background in one of three variants, chosen by AppUtils.isHuan() and
     * then by the configured channel. It clears currentBackgroundUrl so a later updateBackground
     * is not skipped as a duplicate.
     */
    private void resetBackground() {
        currentBackgroundUrl = null;
        backgroundView.setVisibility(View.VISIBLE);
        if (AppUtils.isHuan()) {
            backgroundView.setBackgroundResource(R.color.detail_page_bg_color);
        } else if (Config.getInstance().getChannelEnum() == ChannelEnum.CHANNEL_SKYWORTH) {
            backgroundView.setImageBitmap(null);
            backgroundView.setBackgroundResource(R.drawable.newui_background_grey);
        } else {
            backgroundView.setImageBitmap(null);
            backgroundView.setBackgroundResource(R.drawable.newui_background_main);
        }
    }

    /**
     * Slides the top layout by animating its top margin: to 0 when showing, or to minus its
     * measured height when hiding (a 120-pixel layout goes to -120). A request is ignored while an
     * animation runs or when the visibility already matches.
     */
    private void animateTopBar(boolean show) {
        boolean isTop = topLayout.getVisibility() == View.VISIBLE;
        if (animatingTopBar) {
            return;
        }
        if (isTop == show) {
            return;
        }

        int toY = show ? 0 : -topLayout.getMeasuredHeight();
        if (show) {
            // The layout must be visible before it slides in. When hiding, it becomes GONE only in
            // onAnimationEnd so the slide-out stays visible.
            topLayout.setVisibility(View.VISIBLE);
        }

        MarginAnimHelper animHelper = new MarginAnimHelper();
        animHelper.setListener(new MarginAnimHelper.AnimatorListener() {
            @Override
            public void onAnimationStart() {
                animatingTopBar = true;
                // Other components hear about the scroll through EVENT_SCROLL_START and
                // EVENT_SCROLL_IDLE, sent at the start and end of the slide.
                EventBus.getDefault().post(EventEnum.EVENT_SCROLL_START);
            }

            @Override
            public void onAnimationEnd() {
                animatingTopBar = false;
                EventBus.getDefault().post(EventEnum.EVENT_SCROLL_IDLE);
                if (!show) {
                    topLayout.setVisibility(View.GONE);
                }
            }
        });
        animHelper.setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .addItem(
                        topLayout,
                        MarginAnimHelper.Direction.TOP,
                        toY
                )
                .start();
    }

    /**
     * what codes used by the handler. Only MSG_CHECK_NETWORK_CONNECTIVITY and
     * MSG_LOAD_DATA_NEED_REFRESH trigger network work; the other four toggle the edge tips.
     */
    private final static int MSG_CHECK_NETWORK_CONNECTIVITY = 10000;
    private final static int MSG_LOAD_DATA_NEED_REFRESH = 100;
    private final static int MSG_SHOW_LEFT_TIPS_TEXT = 10;
    private final static int MSG_HIDE_LEFT_TIPS_TEXT = 11;
    private final static int MSG_SHOW_RIGHT_TIPS_TEXT = 12;
    private final static int MSG_HIDE_RIGHT_TIPS_TEXT = 13;

    @Override
    protected boolean shouldHandleHomeKey() {
        return true;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the activity started with request code 100 returns OK with the "main" extra,
        // EVENT_SELECT_TAB is posted 300 ms later, which moves one page to the right.
        if(requestCode == 100 && resultCode == RESULT_OK){
            if(data.getBooleanExtra("main",false)){
                pageIndicator.postDelayed(() -> EventBus.getDefault().post(EventEnum.EVENT_SELECT_TAB),300);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The version string is logged through android.util.Log directly, not through the app's
        // Log wrapper.
        android.util.Log.i(TAG, "onCreate..." + getVersionInfo());

        net.wellenia.superutils.NetUtils.init(this);
        setContentView(R.layout.activity_main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // homeDataKeeper has to be set before initialize, since initUI and checkProtocolData read
        // it right away.
        homeDataKeeper = HomeDataKeeper.getInstance(getApplicationContext());

        // Page and image caches from a previous run are reset before any page is built.
        PageFactory.getInstance().reset();

        CocosImageCache.getInstance().init(this);
        CocosImageCache.getInstance().clearLocalCache();

        // Created before initialize, because initUI can reach checkProtocolData, which executes
        // requests on this handler.
        appBaseHandler = new AppBaseHandler(this);

        initialize();

        TimeHelper.getInstance().setContext(getBaseContext());
        TimeHelper.getInstance().setConfig(Config.getInstance());
        // TimeHelper needs its context and config before requestServerTime; onDestroy stops it.
        TimeHelper.getInstance().requestServerTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("MainActivity", "onDestroy...");
        net.wellenia.superutils.NetUtils.stopListening();

        // Teardown undoes what onCreate and showOnlinePages set up: pages, indicator menus, shared
        // DataManager entries, timers, the data keeper and the Volley client. It ends with
        // AppUtils.exitApp, so destroying this activity ends the app.
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
        if (pagerAdapter != null) {
            pagerAdapter.clear();
        }
        if (pageIndicator != null) {
            pageIndicator.clearMenus();
        }
        DataManager.getInstance().reset();
        PageItemFactory.getInstance().resetEmbedded();

        TimeHelper.getInstance().stop();
        DateAndTimeTools.unbindClockViews(null, (TextView) findViewById(R.id.time), null);

        cancelBackExitTimer();
        cancelMenuKeyTimer();

        HomeDataKeeper.getInstance(getApplicationContext()).release();
        VolleyClient.getInstance().shutdown();

        MobclickAgent.onKillProcess(this);
        AppUtils.exitApp(this);
    }

    /**
     * Starts the player in full-screen live-channel mode without a transition animation. The
     * extras tell the player to start by enlarging and to show a toast on exit.
     */
    private void startLivePlayer() {
        Intent intent = new Intent(this, ZalvenoPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("smallToLarge", true);
        intent.putExtra("showToastOnExit", true);
        intent.putExtra("liveChannel", true);
        this.startActivity(intent);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    private void cancelBackExitTimer() {
        if (backExitTimer != null) {
            backExitTimer.cancel();
            backExitTimer = null;
        }
    }

    private void cancelMenuKeyTimer() {
        if (menuKeyTimer != null) {
            menuKeyTimer.cancel();
            menuKeyTimer = null;
        }
    }

    private String getVersionInfo() {
        // The text is the version_info string, the app's version name and a fixed suffix. It is
        // logged in onCreate and shown by the Menu-key sequence.
        return getString(R.string.version_info) + AppUtils.getVersionName(this) + "_201909161457";
    }

    /**
     * The tip is shown for 1000 ms, while exitPending stays set for 2000 ms, so a second Back
     * within two seconds of the first one exits.
     */
    private void showExitTips() {
        ExitView.makeText(this, R.string.press_back_key_to_exit, 1000).show();
        cancelBackExitTimer();
        backExitTimer = new Timer();
        backExitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the indicator in step with the pager and hides tips while the indicator has focus.
     * openMenuItem then loads the new page's background. Moving left (for example from 3 to 2)
     * hides the left tip, and moving right hides the right tip.
     */
    @Override
    public void onPageSelected(int position) {
        if (pageIndicator != null) {
            pageIndicator.setActiveIndicatorIndex(position);
            if (pageIndicator.hasFocus()) {
                if (rightTipsText.getVisibility() == View.VISIBLE) {
                    setRightTipVisible(false);
                }
                if (leftTipsLayout.getVisibility() == View.VISIBLE) {
                    setLeftTipVisible(false);
                }
            }
        }
        openMenuItem(position);
        if (currentPageIndex > position) {
            setLeftTipVisible(false);
        } else if (currentPageIndex < position) {
            setRightTipVisible(false);
        }
        currentPageIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All keys are consumed while the top bar is animating, so focus and page changes cannot
        // interrupt the slide.
        if (animatingTopBar) {
            return true;
        }
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // Counts Menu presses inside the 2000 ms timer window. Presses 1 to 3 raise the
                // count to 3. On the fourth press the version toast appears, the timer is
                // cancelled, and the count restarts at 0 and then becomes 1.
                if (menuKeyCount == 0) {
                    cancelMenuKeyTimer();
                    menuKeyTimer = new Timer();
                    menuKeyTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            menuKeyCount = 0;
                        }
                    }, 2000);
                } else if (menuKeyCount == 3) {
                    Toast.makeText(this, getVersionInfo(), Toast.LENGTH_LONG).show();
                    menuKeyCount = 0;
                    cancelMenuKeyTimer();
                }
                menuKeyCount++;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Horizontal keys post EVENT_AWAY_EDGE, which hides both edge tips, but they are
                // not consumed, so the pages still handle the movement.
                if (!playerFullScreen) {
                    EventBus.getDefault().post(EventEnum.EVENT_AWAY_EDGE);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!playerFullScreen) {
                    EventBus.getDefault().post(EventEnum.EVENT_AWAY_EDGE);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                handled = moveFocusDown();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                handled = moveFocusUp();
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back first brings focus home: while the indicator lacks focus, it shows the top
                // bar and focuses the indicator. Once the indicator has focus, a second Back
                // within the exit window, or any Back on CHANNEL_BFGW, finishes the activity.
                if (!pageIndicator.hasFocus()) {
                    EventBus.getDefault().post(EventEnum.EVENT_BACK_TOP);
                    animateTopBar(true);
                    pageIndicator.requestFocus();
                } else if (exitPending || Config.getInstance().getChannelEnum() == ChannelEnum.CHANNEL_BFGW) {
                    finish();
                } else {
                    exitPending = true;
                    showExitTips();
                }
                handled = true;
                break;
        }
        // Keys this method did not handle, such as down from the indicator, go to the superclass.
        return handled || super.onKeyDown(keyCode, event);
    }

    private int menuKeyCount = 0;
    private boolean exitPending = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.v("MainActivity", "QMSG:dispatchKeyEvent: " + event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Log.d("MainActivity", "onLowMemory...");

        // On low memory the Glide memory cache is cleared and trimmed at the strongest level.
        GlideApp.get(this).clearMemory();
        GlideApp.get(this).trimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
    }

    /**
     * Drives the chain forward: registration leads to token, token leads to login, and login
     * starts the parallel data requests and dismisses the network dialog. The menu result builds
     * the pages, and the other results are stored in DataManager and, where noted, in local
     * tables.
     */
    @Override
    public void onProtocolSucceed(IProtocol iProtocol) {
        Log.i(TAG, Thread.currentThread().getName());
        if (iProtocol instanceof TVRegistration) {
            requestToken();
        } else if (iProtocol instanceof TVGetToken) {
            requestLogin();
        } else if (iProtocol instanceof TVLogin) {
            requestADs();
            requestBatchCheckUpdate();
            requestAppBlackWhiteList();
            checkAppUpdate(this);
            requestHomeData();
            dismissNetworkDialog();
        } else if (iProtocol instanceof GetMenu) {
            // Menus are taken from the protocol's own data under parent id "0", replacing whatever
            // list was loaded before.
            menus = ((GetMenu) iProtocol).getMenuData().getMenus("0");
            showOnlinePages();
            menuRequesting = false;
        } else if (iProtocol instanceof GetADs) {
            DataManager.getInstance().put(GetADsData.class.getName(), iProtocol.getData());
        } else if (iProtocol instanceof BatchCheckUpdate) {
            BatchCheckUpdateData updateData = (BatchCheckUpdateData) iProtocol.getData();
            // The local table is cleared and refilled with the new list, so it matches the latest
            // server reply. The list is then handed to AppDownloadService.
            Table table = Wellenia.getInstance().getDlbDb().getTable("BatchCheckUpdate");
            table.clear();
            table.insertAll(updateData.getUpdateList());

            DataManager.getInstance().put(BatchCheckUpdateData.class.getName(), updateData);
            net.wellenia.service.AppDownloadService.downloadUpdates(this, updateData.getUpdateList());
        } else if (iProtocol instanceof GetAppBlackWhiteList) {
            GetAppBlackWhiteListData getAppBlackWhiteListData = (GetAppBlackWhiteListData) iProtocol.getData();
            // Holds a single row, which initUI reads back at the next start.
            Table table = Wellenia.getInstance().getDlbDb().getTable("AppWhiteBlackList");
            table.clear();
            table.insert(getAppBlackWhiteListData);

            DataManager.getInstance().put(GetAppBlackWhiteListData.class.getName(), getAppBlackWhiteListData);
        }
    }

    private static final String TAG = "MainActivity";

    @Override
    public void onProtocolFailed(IProtocol iProtocol) {
        // A login failure restarts the chain from registration; any other protocol failure only
        // shows a network error toast. Either way the menu-request guard is released.
        menuRequesting = false;
        if (iProtocol instanceof TVLogin) {
            requestRegistration();
        } else {
            Toast.makeText(this, R.string.network_error_tips, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onHttpFailed(IProtocol iProtocol) {
        menuRequesting = false;
        // Apart from ads, any HTTP failure schedules one chain restart after 5000 ms. Earlier
        // pending restarts are removed first, so several failures close together lead to a single
        // retry.
        if (!(iProtocol instanceof GetADs)) {
            handler.removeMessages(MSG_LOAD_DATA_NEED_REFRESH);
            handler.sendEmptyMessageDelayed(MSG_LOAD_DATA_NEED_REFRESH, 5000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // EventBus registration is tied to onResume/onPause, so onEvent only runs while the
        // activity is in the foreground.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        refreshLoginStatus();
    }

    @Override
    protected void onStop() {
        if (customDialog != null) {
            if (customDialog.isShowing()) {
                customDialog.dismiss();
                customDialog = null;
            }
        }

        // Glide memory is cleared when leaving the foreground. An exception there is only printed,
        // so onStop still reaches super.onStop.
        try {
            GlideApp.get(this).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Log.d("MainActivity", "onTrimMemory..." + level);

        // At the moderate running level the whole Glide memory cache is cleared. Every level is
        // then passed on to Glide's trimMemory.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
            try {
                GlideApp.get(this).clearMemory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        GlideApp.get(this).trimMemory(level);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onEvent(EventEnum event) {
        Log.d("MainActivity", "on event :" + event);
        switch (event) {
            case EVENT_TOP_EDGE: {
                // When a page reports it reached its top edge, the indicator is set to take focus
                // itself before its children.
                pageIndicator.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                break;
            }
            case EVENT_LEFT_EDGE: {
                // A left tip is only requested when a previous page exists, and a pending request
                // is replaced, not queued twice.
                if (viewPager.getCurrentItem() > 0) {
                    handler.removeMessages(MSG_SHOW_LEFT_TIPS_TEXT);
                    handler.sendEmptyMessage(MSG_SHOW_LEFT_TIPS_TEXT);
                }
                break;
            }
            case EVENT_RIGHT_EDGE: {
                // A right tip is only requested when a next page exists, judged by the adapter
                // count.
                if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
                    handler.removeMessages(MSG_SHOW_RIGHT_TIPS_TEXT);
                    handler.sendEmptyMessage(MSG_SHOW_RIGHT_TIPS_TEXT);
                }
                break;
            }
            case EVENT_AWAY_EDGE: {
                if (rightTipsText.getVisibility() == View.VISIBLE) {
                    setRightTipVisible(false);
                }
                if (leftTipsLayout.getVisibility() == View.VISIBLE) {
                    setLeftTipVisible(false);
                }
                break;
            }
            case EVENT_BOTTOM_EDGE: {
                break;
            }
            case EVENT_LOAD_END: {
                hideProgress();
                break;
            }
            case EVENT_PLAYER_SMALL_SCREEN: {
                playerFullScreen = false;
                break;
            }
            case EVENT_PLAYER_FULL_SCREEN: {
                playerFullScreen = true;
                break;
            }
            case EVENT_SHOW_TOP: {
                animateTopBar(true);
                break;
            }
            case EVENT_HIDE_TOP: {
                animateTopBar(false);
                break;
            }
            case EVENT_SELECT_TAB:{
                animateTopBar(true);
                // Moves to the page right of the one last selected. The indicator is updated
                // before setCurrentItem, and focus returns to the indicator.
                int whichDetailPage = currentPageIndex + 1;
                pageIndicator.setActiveIndicatorIndex(whichDetailPage);
                viewPager.setCurrentItem(whichDetailPage);
                pageIndicator.requestFocus();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds the pages once menu data exists. If data is missing, it starts the registration chain
     * (once, guarded by menuRequesting) and returns. Otherwise it inserts the personal page, picks
     * the first channel menu as the start page, fills the adapter and indicator, and, if a channel
     * menu was found, launches the live player 600 ms later.
     */
    public void showOnlinePages() {
        if (PagesMode.ONLINE == pagesMode) {
            return;
        }
        if (viewPager == null || pageIndicator == null) {
            return;
        }

        if (homeDataKeeper.getMenuData() == null || menus == null) {
            if (!menuRequesting) {
                menuRequesting = true;
                requestRegistration();
            }
            return;
        }

        //我的页面
        GetMenuData.Menu menu = new GetMenuData.Menu();
        menu.setTitle(getString(R.string.personal_page));
        menu.setActType(GetMenuData.Menu.ActType.MYSPACE);
        // Inserted at index 0, which shifts every server menu one position right so that pager
        // positions keep matching menus indices.
        menus.add(0, menu);

        int index = 0;
        // Only the first channel menu counts. Its id becomes HomeDataKeeper's channel filter, and
        // with no channel menu the start page is 0, the personal page.
        for (int i = 0; i < menus.size(); i++) {
            GetMenuData.Menu menu2 = menus.get(i);
            if (homeDataKeeper.isChannelMenu(menu2)) {
                index = i;
                liveChannelSelected = true;
                homeDataKeeper.setChannelFilter(menu2.getId());
                break;
            }
        }

        pagesMode = PagesMode.ONLINE;
        // Old pages and indicator entries are removed before a new adapter is set, so nothing from
        // an earlier layout remains.
        viewPager.removeAllViews();
        pageIndicator.clearMenus();
        pagerAdapter = new UiPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        for (GetMenuData.Menu menu2 : this.menus) {
            pageIndicator.addMenu(menu2);
        }
        hideProgress();
        if (!menus.isEmpty()) {
            pagerAdapter.setMenus(menus);
            viewPager.setCurrentItem(index);
            pageIndicator.setActiveIndicatorIndex(index);
            // openMenuItem is called directly because setCurrentItem on a freshly set adapter may
            // not fire onPageSelected for the start page.
            openMenuItem(index);
        }
        // Focus is requested after 500 ms so the new pages can lay out first. The live player is
        // started at 600 ms, after that focus request.
        pageIndicator.postDelayed(() -> pageIndicator.requestFocus(), 500);
        if (liveChannelSelected) {
            pageIndicator.postDelayed(() -> startLivePlayer(), 600);
        }
    }

    /**
     * Sets the background for the page at index. Nothing happens when AppUtils.getHeapSize() is
     * below 256, when menu data is missing, or when the index is out of range. A menu without a
     * background URL restores the default background.
     */
    private void openMenuItem(int index) {
        int es = AppUtils.getHeapSize();
        if (es < 256) {
            return;
        }

        if (homeDataKeeper.getMenuData() == null) {
            return;
        }
        if (menus == null || index >= menus.size()) {
            return;
        }
        GetMenuData.Menu menu = menus.get(index);
        if (TextUtils.isEmpty(menu.getBackgroundUrl())) {
            resetBackground();
            return;
        }

        String resPath = menu.getBackgroundUrl();
        updateBackground(resPath, index);
    }

    /**
     * A cached file is decoded through CocosImageCache and applied on the UI thread; otherwise the
     * file is downloaded with Volley. In both cases the bitmap is applied only if pageIndex is
     * still the current pager item, so a slow load for page 2 is discarded once the user is on
     * page 3.
     */
    private void updateBackground(String url, int pageIndex) {
        if (url.equals(currentBackgroundUrl)) {
            return;
        }
        currentBackgroundUrl = url;
        Log.d("MainActivity", "updateBackground:" + url);
        backgroundView.setVisibility(View.VISIBLE);
        if (CocosImageCache.getInstance().isImageFileValid(url)) {
            CocosImageCache.getInstance().loadLocalImageSync(url, bitmap -> {
                Log.d("MainActivity", "updateBackground:onCompleted");
                MainActivity.this.runOnUiThread(() -> {
                    Log.d("MainActivity", "updateBackground:" + pageIndex + " " + viewPager.getCurrentItem());
                    if (pageIndex == viewPager.getCurrentItem()) {
                        // The background resource is cleared so it does not draw behind the loaded
                        // image.
                        backgroundView.setBackgroundResource(0);
                        backgroundView.setImageBitmap(bitmap);
                    }
                });
            });
        } else {
            // The page index is passed as the request's string tag and parsed back in onFileReady
            // to detect stale results. Errors leave the current background unchanged.
            FileStreamRequest request = new FileStreamRequest(url, "" + pageIndex, new FileStreamRequest.ListenerEx() {
                @Override
                public void onError(VolleyError error) {
                }

                @Override
                public void onFileReady(String filePath, String s1) {
                    int pi = Integer.parseInt(s1);
                    if (pi == viewPager.getCurrentItem()) {
                        Bitmap bitmap = CocosImageCache.getInstance().loadLocalImage(filePath);
                        backgroundView.setBackgroundResource(0);
                        backgroundView.setImageBitmap(bitmap);
                    }
                }
            });

            VolleyClient.getInstance().getRequestQueue(this).add(request);
        }
    }

    private enum PagesMode {
        UNKNOWN,
        ONLINE,
        OFFLINE,
        REFRESH;
    }
}
