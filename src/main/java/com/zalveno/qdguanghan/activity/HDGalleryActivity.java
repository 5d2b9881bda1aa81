/*
 * Plays a Cocos2d-x slideshow of one menu's contents, with an Android list overlay
 * (HDGalleryLayout) on top of the GL surface. onCreate reads the menu id and requests up to 100
 * contents; on success it fills the adapter, writes config.json and hands the file directories to
 * CocosJni. Cocos reports which slide is shown through ImageShowListener, and onShow sets the
 * shared currentPosition and enables key handling. All delayed actions (autoplay, selection
 * update, image-ready notice, config load, idle hide) go through messageHandler as messages 10 to
 * 15. Each message can be cancelled and rescheduled, and position-bearing messages are dropped
 * when their position is no longer current. Key events move the slide, open the list, open a shop
 * detail screen, or leave after a second Back press.
 */
package com.zalveno.qdguanghan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.cocos.CocosImageCache;
import com.zalveno.cocos.CocosJni;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.adapter.HDGalleryAdapter;
import com.zalveno.qdguanghan.ui.HDGalleryLayout;
import com.zalveno.tools.volley.FileStreamRequest;
import com.zalveno.utils.TongJi;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.wellenia.ui.MyToast;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.ResizeLayout;
import org.json.JSONArray;
import org.json.JSONObject;

public class HDGalleryActivity extends Cocos2dxActivity implements IAppBaseCallback {
    private AppBaseHandler appHandler;
    private String menuId;
    private GetContentListData contentData;
    private RequestQueue requestQueue;
    private HDGalleryLayout galleryLayout;
    /**
     * Index of the current item, written by onShow, the list's select listener and D-pad presses.
     * Messages 11 and 12 and onFileReady compare their position against it to discard stale work.
     */
    private int currentPosition = 0;
    private HDGalleryAdapter adapter;
    /**
     * Set when the list is opened with D-pad down, and consumed by the next notifyCocosPosition,
     * which then skips one notification.
     */
    private boolean suppressUpdate = false;
    /**
     * Turned on by the first onShow and never turned off. Until then, only Back gets special
     * handling in dispatchKeyEvent.
     */
    private boolean slideShowing = false;
    /**
     * True for 2 seconds after a first Back press; a second press inside that window finishes the
     * activity.
     */
    private boolean exitPending = false;
    /**
     * Lets onResume tell a return from pause apart from the first start.
     */
    private boolean wasPaused = false;
    private Timer exitTimer;
    private Random random = new Random();

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("HDGalleryActivity", "on cocos message:" + msg.what);
            switch (msg.what) {
                // Message 10 comes from scheduleAutoPlay.
                case 10:
                    CocosJni.invokeAction(5, "");
                    break;
                case 11:
                    // Message 11 comes from scheduleSelectUpdate. If selecting 4 is pending and
                    // onShow reports 5 first, the message for 4 is skipped.
                    if (currentPosition == msg.arg1) {
                        notifyCocosPosition(currentPosition);
                        preloadImage(currentPosition);
                        galleryLayout.setSelectedPosition(currentPosition);
                    } else {
                        Log.i("HDGalleryActivity", "skip position:" + msg.arg1);
                    }
                    break;
                case 12:
                    // Message 12 comes from onFileReady and carries the downloaded file path in
                    // obj. It is forwarded only if its position is still current.
                    if (currentPosition == msg.arg1) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("name", msg.obj);
                            json.put("position", msg.arg1);
                            CocosJni.invokeAction(6, json.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 13:
                    // Message 13 is sent 20 ms after buildCocosJson has written config.json.
                    CocosJni.invokeAction(0, "config.json");
                    break;
                case 14:
                    break;
                case 15:
                    // Message 15 fires after 4 seconds without key input (see resetIdleTimer). It
                    // hides an open list and restarts autoplay after 3 seconds.
                    if (galleryLayout.isListLayoutVisible()) {
                        galleryLayout.setListLayoutVisible(View.INVISIBLE);
                        scheduleAutoPlay(3);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    private void initLayout() {
        // The gallery overlay is added full-size to the GL surface's parent. The adapter and Cocos
        // listener are set up afterwards because both use galleryLayout.
        ResizeLayout resizeLayout = (ResizeLayout) getGLSurfaceView().getParent();
        galleryLayout = new HDGalleryLayout(this);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        resizeLayout.addView(galleryLayout, param);
        initAdapter();
        initCocosListener();
    }

    private void onItemClicked(int position) {
        // Pending autoplay is cancelled before the detail screen opens.
        messageHandler.removeMessages(10);
        CocosJni.invokeAction(3, "");
        openShopDetail(position);
    }

    private void initCocosListener() {
        CocosJni.setShowListener(new CocosJni.ImageShowListener() {
            @Override
            public String getPicFileName(int position) {
                GetContentListData.Content content = adapter.getItemAt(position);
                String url = content.getImageUrl();
                String backUrl = content.getBackImageUrl();
                String ret;
                CocosImageCache imageCache = CocosImageCache.getInstance();
                if (imageCache.isImageFileValid(url)) {
                    ret = CocosImageCache.getFileName(url);
                } else if (imageCache.isImageFileValid(backUrl)) {
                    ret = CocosImageCache.getFileName(backUrl) + ".cocos_blur";
                } else {
                    ret = "cocos_default.jpg.cocos_blur";
                }
                Log.i("HDGalleryActivity", "getPicFileName:" + ret + " position:" + position);
                return ret;
            }

            @Override
            public void onShow(String position) {
                Log.i("HDGalleryActivity", "position:" + position);
                slideShowing = true;
                // The position arrives as text, and a non-numeric value makes parseInt throw.
                // View.post runs the list selection on the UI thread, whichever thread delivers
                // this callback.
                currentPosition = Integer.parseInt(position);
                preloadImage(currentPosition);
                galleryLayout.post(() -> galleryLayout.setSelectedPosition(currentPosition));
            }
        });
    }

    private void openShopDetail(int position) {
        GetContentListData.Content it = adapter.getItemAt(position);
        Intent intent = new Intent();
        intent.setClass(HDGalleryActivity.this, ShopDetailActivityV2.class);
        // The detail screen receives only the item's content id, under the extra "contentid".
        intent.putExtra("contentid", it.getContentId());
        HDGalleryActivity.this.startActivity(intent);
    }

    private void initAdapter() {

        adapter = new HDGalleryAdapter();
        galleryLayout.setAdapter(adapter);
        adapter.setOnItemClickListener((View view, int pos) -> {
            onItemClicked(pos);
        });
        adapter.setOnItemSelectListener((View view, int pos) -> {
            Log.i("HDGalleryActivity", "select position:" + pos);
            // List selection updates currentPosition at once but sends it to Cocos only through
            // the 300 ms debounced message 11.
            currentPosition = pos;
            scheduleSelectUpdate(pos);
        });
    }

    private void preloadImage(int position) {
        GetContentListData.Content content = adapter.getItemAt(position);
        CocosImageCache cache = CocosImageCache.getInstance();
        String filePath = content.getImageUrl();
        // Nothing is downloaded when the main image file is already valid in the cache.
        if (cache.isImageFileValid(filePath)) {
            Log.i("HDGalleryActivity", "already exist :" + filePath);
            return;
        }

        // The position travels as the request's user data, so when the file is ready it can be
        // checked against currentPosition. A newer ready file replaces any pending message 12.
        FileStreamRequest request = new FileStreamRequest(content.getImageUrl(), position + "", new FileStreamRequest.ListenerEx() {
            @Override
            public void onFileReady(String filePath, String userData) {
                int position = Integer.parseInt(userData);
                if (currentPosition == position) {
                    messageHandler.removeMessages(12);
                    Message msg = messageHandler.obtainMessage(12);
                    msg.arg1 = position;
                    msg.obj = filePath;
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
        requestQueue.add(request);
    }

    private void requestContentList() {
        Log.i("HDGalleryActivity", "onCreate");
        // The list is fetched without cache with a page size of 100. Results come back through
        // appHandler to onProtocolSucceed or one of the failure callbacks.
        new GetContentList(getContext(), Config.getInstance())
                .setMenuId(menuId)
                .setUseCache(false)
                .setPageSize(100)
                .execute(appHandler);
    }

    private void notifyCocosPosition(int position) {
        // One suppressed call returns early and clears the flag, so only the first notification
        // after opening the list is skipped.
        if (suppressUpdate) {
            suppressUpdate = false;
            return;
        }

        try {
            // Any exception, including from building the JSON, is printed and the notification is
            // dropped.
            GetContentListData.Content content = adapter.getItemAt(position);
            JSONObject json = new JSONObject();
            json.put("name", CocosImageCache.getFileName(content.getBackImageUrl()));
            json.put("position", position);
            CocosJni.invokeAction(8, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildCocosJson() {
        Log.i("HDGalleryActivity", "buildCocosJson");
        // One "pics" entry is written per content, in list order, each with a 5-second duration.
        // "anim" is |nextInt() % 30|, which lies in 0 to 29; for example, -47 % 30 = -17 gives 17.
        JSONObject json = new JSONObject();
        try {
            json.put("mode", 1);
            json.put("trans", 1.8f);
            json.put("delay", 10f);
            json.put("blurRadius", 10f);
            json.put("blurSimple", 20f);
            JSONArray pics = new JSONArray();
            List<GetContentListData.Content> items = contentData.getContents();
            for (int i = 0; i < items.size(); ++i) {
                JSONObject obj = new JSONObject();
                GetContentListData.Content item = items.get(i);
                obj.put("name", CocosImageCache.getFileName(item.getBackImageUrl()));
                obj.put("duration", 5.0f);
                obj.put("anim", Math.abs(random.nextInt() % 30));
                pics.put(obj);
            }
            json.put("pics", pics);
            try {
                // The config is written to filesDir/config.json, replacing any earlier file, and
                // it is this name that message 13 later passes to Cocos.
                String fileName = getFilesDir().getAbsolutePath() + "/" + "config.json";
                File jsonFile = new File(fileName);
                jsonFile.createNewFile();
                FileWriter fileWriter = new FileWriter(jsonFile);
                fileWriter.write(json.toString());
                fileWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            CocosJni.invokeAction(1, getFilesDir().getAbsolutePath());
            CocosJni.invokeAction(1, getFilesDir().getAbsolutePath() + "/cocos");
            // The progress view is hidden 3 seconds later, and loading of config.json is triggered
            // 20 ms later through message 13.
            galleryLayout.postDelayed(() -> galleryLayout.setProgressVisiable(View.INVISIBLE), 3000);
            messageHandler.sendEmptyMessageDelayed(13, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("HDGalleryActivity", "buildCocosJson...over");
    }

    private void cancelExitTimer() {
        // The timer is cancelled and cleared, so a new Back press always starts from a fresh
        // 2-second window.
        if (exitTimer != null) {
            exitTimer.cancel();
            exitTimer = null;
        }
    }

    void resetIdleTimer() {
        // Restarts the 4-second countdown to message 15; each key press while the slideshow runs
        // calls this.
        messageHandler.removeMessages(15);
        messageHandler.sendEmptyMessageDelayed(15, 4000);
    }

    void scheduleAutoPlay(int delaySec) {
        // Replaces any pending autoplay. A delaySec of 3 gives a 3000 ms delay.
        messageHandler.removeMessages(10);
        messageHandler.sendEmptyMessageDelayed(10, delaySec * 1000);
    }

    /// start of IAppBaseCallback
    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        Log.i("HDGalleryActivity", "onProtocolSucceed");
        if (protocol instanceof GetContentList) {
            // Other protocol types are ignored. A successful list replaces the adapter's items and
            // rebuilds the Cocos config.
            contentData = (GetContentListData) protocol.getData();
            adapter.setItems(contentData.getContents());
            adapter.notifyDataSetChanged();
            buildCocosJson();
        }
    }

    void scheduleSelectUpdate(int pos) {
        // Debounces selection updates: each call replaces the pending message 11 and waits 300 ms.
        messageHandler.removeMessages(11);
        Message message = messageHandler.obtainMessage(11);
        message.arg1 = pos;
        messageHandler.sendMessageDelayed(message, 300);
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        showToast("获取网络数据错误！");
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        showToast("网络错误！");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean send = event.getAction() == KeyEvent.ACTION_DOWN;
        boolean isUp = event.getAction() == KeyEvent.ACTION_UP;
        int keyCode = event.getKeyCode();
        // Center, A or Enter, on key up while the slideshow runs, opens the current item.
        if (isUp && slideShowing) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_BUTTON_A
                    || keyCode == KeyEvent.KEYCODE_ENTER) {
                onItemClicked(currentPosition);
                return true;
            }
        }

        // Back is always consumed on key down. It first closes an open list; otherwise the first
        // press shows a hint and starts a 2-second timer that clears exitPending, and a second
        // press in that window finishes.
        if (send && keyCode == KeyEvent.KEYCODE_BACK) {
            if (galleryLayout.isListLayoutVisible()) {
                galleryLayout.setListLayoutVisible(View.INVISIBLE);
                return true;
            } else if (exitPending) {
                finish();
                return true;
            } else {
                exitPending = true;
                new MyToast(this).show("再按一次退出播放");
                cancelExitTimer();
                exitTimer = new Timer();
                exitTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
            return true;
        }
        // Before the slideshow starts, and for every non-down event, keys go to the default
        // dispatch.
        if (!slideShowing || !send) {
            return super.dispatchKeyEvent(event);
        }
        resetIdleTimer();
        if (!galleryLayout.isListLayoutVisible()) {
            boolean consumed = false;
            int nextPos = currentPosition;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left and right are clamped to 0 through itemCount-1. At an edge, such as
                    // left at 0, the key is not consumed and falls through to super.
                    if (currentPosition > 0) {
                        nextPos = currentPosition - 1;
                        consumed = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (currentPosition < adapter.getItemCount() - 1) {
                        nextPos = currentPosition + 1;
                        consumed = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down opens the list with focus on the current item and pauses Cocos via
                    // action 3. The idle countdown is cancelled and started again.
                    suppressUpdate = true;
                    adapter.setFocusPosition(currentPosition);
                    messageHandler.removeMessages(15);
                    galleryLayout.setListLayoutVisible(View.VISIBLE);
                    CocosJni.invokeAction(3, "");
                    resetIdleTimer();
                    return true;
                default:
                    break;
            }

            if (consumed) {
                // A move schedules the debounced selection update and pushes autoplay back to 10
                // seconds.
                currentPosition = nextPos;
                scheduleSelectUpdate(currentPosition);
                scheduleAutoPlay(10);
                return true;
            }
        } else {
            // While the list is visible, every key down goes to the list view.
            return galleryLayout.getListView().dispatchKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // Stopping the queue ends image downloads once the screen closes.
        requestQueue.stop();
        CocosJni.invokeAction(3, "finish");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("HDGalleryActivity", "onCreate");
        appHandler = new AppBaseHandler(this);
        // The image cache is initialised and cleared each time the screen is created. The Volley
        // queue is started before initLayout, because preloadImage relies on it.
        CocosImageCache.getInstance().init(this);
        CocosImageCache.getInstance().clearLocalCache();
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.start();
        Intent givenData = getIntent();
        menuId = givenData.getStringExtra("com.zalveno.qdguanghan.activity.MENU.ID");
        initLayout();
        // A menu id of "0" closes the screen without requesting any content.
        if (menuId.equals("0")) {
            finish();
            return;
        }
        requestContentList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelExitTimer();
        // The exit timer is cancelled and appHandler released so neither outlives the activity.
        appHandler.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TongJi.onPause(this, "HDGalleryActivity");
        wasPaused = true;
        // Pausing the activity also pauses Cocos through action 3, and wasPaused marks that the
        // slideshow has to be restarted.
        CocosJni.invokeAction(3, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TongJi.onResume(this, "HDGalleryActivity");
        // Autoplay is restarted after 3 seconds only when resuming from a pause, not on the first
        // start.
        if (wasPaused) {
            scheduleAutoPlay(3);
        }
        wasPaused = false;
    }
}
